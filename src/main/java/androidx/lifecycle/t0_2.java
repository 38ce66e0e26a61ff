package androidx.lifecycle;

/** ViewModel factory: c creates by class, x also takes creation extras. */
public interface t0_2 {
    ViewModel c(Class modelClass);

    ViewModel x(Class modelClass, viewmodel.ModelExtras extras);
}
