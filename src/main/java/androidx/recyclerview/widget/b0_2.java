package androidx.recyclerview.widget;

import pl.beltavia.babymonitor.StateViewModel;

/**
 * The app's baby-side pairing request (kept under this name): the pairing view model, this
 * device's user and device id and the code being paired. d() reports a failed pairing.
 */
public final class b0_2 {
   public final Object d;
   public final int a;
   public final int b;
   public final int c;

   public b0_2(StateViewModel viewModel, int userId, int deviceId, int code) {
      this.d = viewModel;
      this.a = userId;
      this.b = deviceId;
      this.c = code;
   }

   /** Pairing failed: state 8. */
   public final void d() {
      ((StateViewModel) d).liveData.setValue(8);
   }
}
