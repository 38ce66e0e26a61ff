/*
 * ViewModel with one raw MutableLiveData field, devices, kept across activity recreation by
 * rotation.
 */
package pl.beltavia.babymonitor;

public final class PairedDevicesViewModel extends androidx.lifecycle.ViewModel {
    public androidx.lifecycle.MutableLiveData devices;
}
