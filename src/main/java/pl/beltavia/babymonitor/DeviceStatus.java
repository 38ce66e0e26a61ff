package pl.beltavia.babymonitor;

public final class DeviceStatus {
    public int code;
    public boolean isActive;
    public boolean isPaired;
    public String name;
    public int pairCode;
}
