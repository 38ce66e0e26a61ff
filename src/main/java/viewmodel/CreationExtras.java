package viewmodel;

/** Extras handed to a ViewModel factory. */
public class CreationExtras {
}
