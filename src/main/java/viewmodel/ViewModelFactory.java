package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** A ViewModel factory that may also be given creation extras. */
public interface ViewModelFactory extends ViewModelProvider.Factory {
    ViewModel create(Class modelClass, CreationExtras extras);
}
