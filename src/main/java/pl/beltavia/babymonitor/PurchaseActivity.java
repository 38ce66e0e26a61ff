/*
 * Builds the purchase screen in one onCreate pass: views are looked up into PurchaseView's fields,
 * click listeners and LiveData observers are attached, and only then is a store created and
 * connected, if the view model does not have one yet.
 */
package pl.beltavia.babymonitor;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import pl.beltavia.petmonitor.R;

/**
 * The purchase screen: binds PurchaseView to its views, connects the view model's store and
 * observes the connection state (branch 0), the products (branch 1) and the purchase state (2).
 */
public class PurchaseActivity extends AppCompatActivity {
    public PurchaseView purchaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BabyMonitorApp.applyLanguage(this);
        setContentView(R.layout.activity_purchase);
        // PurchaseView is created first because each lookup below goes through its findView and
        // fills one of its fields.
        purchaseView = new PurchaseView(this, this, new PurchaseCallbackHandler(14, this));
        purchaseView.continueButton = (Button) purchaseView.findView(R.id.continueButton);
        purchaseView.monthlyLayout = (LinearLayout) purchaseView.findView(R.id.monthlyLayout);
        purchaseView.yearlyLayout = (LinearLayout) purchaseView.findView(R.id.yearlyLayout);
        purchaseView.monthlyPrice = (TextView) purchaseView.findView(R.id.monthlyPrice);
        purchaseView.yearlyPrice = (TextView) purchaseView.findView(R.id.yearlyPrice);
        purchaseView.introPrice = (TextView) purchaseView.findView(R.id.introPrice);
        purchaseView.savingsText = (TextView) purchaseView.findView(R.id.savingsText);
        purchaseView.errorText = (TextView) purchaseView.findView(R.id.errorText);
        purchaseView.trialNote = (TextView) purchaseView.findView(R.id.trialNote);

        // ViewModelProvider hands back the same PurchaseViewModel when this activity is recreated,
        // so its billing field and LiveData outlive a rotation.
        PurchaseViewModel viewModel = new ViewModelProvider(this).get(PurchaseViewModel.class);
        purchaseView.viewModel = viewModel;
        // Both subscription rows share one listener class and are told apart only by 0 for monthly
        // and 1 for yearly.
        purchaseView.monthlyLayout.setOnClickListener(new SubscriptionClickListener(purchaseView, viewModel, 0));
        purchaseView.yearlyLayout.setOnClickListener(new SubscriptionClickListener(purchaseView, viewModel, 1));
        purchaseView.continueButton.setOnClickListener(new ActionClickListener(6, purchaseView));
        findViewById(R.id.backButton).setOnClickListener(new ActionClickListener(5, this));

        // The observers are registered before connect is called, so any state the connection posts
        // reaches them.
        viewModel.getConnectionState().observe(purchaseView, new PurchaseStateObserver(purchaseView, viewModel, 0));
        viewModel.getResult().observe(purchaseView, new PurchaseStateObserver(purchaseView, viewModel, 1));
        viewModel.getProgress().observe(purchaseView, new PurchaseStateObserver(purchaseView, viewModel, 2));
        // A view model kept across a configuration change is already connected.
        if (viewModel.billing == null) {
            viewModel.billing = new ProductStore();
            // State 1 is posted before connect starts, so it comes before any state the
            // PurchaseListener posts in reply.
            viewModel.getConnectionState().setValue(1);
            viewModel.billing.connect(this, new PurchaseListener(viewModel, 0));
        }
    }
}
