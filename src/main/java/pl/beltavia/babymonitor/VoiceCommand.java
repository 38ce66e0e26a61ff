package pl.beltavia.babymonitor;

/**
 * One recorded voice command: its id (creation time), name, recording file and the device that
 * recorded it. fileAvailable tells whether the recording is present on this device.
 */
public final class VoiceCommand {
   public final long id;
   public String name;
   public final String fileName;
   public final int deviceId;
   public boolean fileAvailable;

   public VoiceCommand(long id, String name, String fileName, int deviceId, boolean fileAvailable) {
      this.id = id;
      this.name = name;
      this.fileName = fileName;
      this.deviceId = deviceId;
      this.fileAvailable = fileAvailable;
   }
}
