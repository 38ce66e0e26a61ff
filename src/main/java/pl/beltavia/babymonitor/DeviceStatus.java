/*
 * Holds a device's user id, pairing and sign-in flags, name and mode.
 */
package pl.beltavia.babymonitor;

public final class DeviceStatus {
    public int userId;
    public boolean paired;
    public boolean signedIn;
    public String name;
    public int appMode;
}
