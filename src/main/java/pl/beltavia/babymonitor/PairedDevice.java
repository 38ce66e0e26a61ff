package pl.beltavia.babymonitor;

/**
 * Device paired with the current user
 */
class PairedDevice {
   public int deviceId;                    // ID of device on the Monitor's server
   public String deviceName;            // name of the device
   public long createDate;              // timestamp of device creation in ms
   public long updateDate;              // timestamp of last update in ms
   public String notificationToken;

   public PairedDevice(int deviceId, String deviceName, long createDate, long updateDate, String notificationToken) {
      this.deviceId = deviceId;
      this.deviceName = deviceName;
      this.createDate = createDate;
      this.updateDate = updateDate;
      this.notificationToken = notificationToken;
   }

   /**
    * Leaves deviceId 0 and the strings null.
    */
   public PairedDevice(){}
}
