/*
 * Plain row object for one recorded event. Every constructor funnels through assign(), whose
 * parameter order differs from theirs. eventId is never set here, so it stays 0 until a caller
 * assigns it.
 */
package app.db;

public final class Event {
   public int deviceId;
   public long eventId;
   public int eventType;
   public boolean image;
   public boolean recording;
   public long sessionId;
   public long timestamp;

   public Event() {
   }

   /**
    * Arguments arrive as type, device, session and time, and are reordered for assign().
    */
   public Event(int eventType, int deviceId, long sessionId, long timestamp) {
      super();
      this.assign(sessionId, eventType, timestamp, deviceId, false, false);
   }

   public Event(long sessionId, int eventType, long timestamp, int deviceId, boolean image, boolean recording) {
      super();
      this.assign(sessionId, eventType, timestamp, deviceId, image, recording);
   }

   /**
    * Gives type 1 on device 0, with neither image nor recording.
    */
   public Event(long sessionId, long timestamp) {
      super();
      this.assign(sessionId, 1, timestamp, 0, false, false);
   }

   /**
    * Gives type 2 on device 0, stamped with the time of construction.
    */
   public Event(long sessionId) {
      super();
      this.assign(sessionId, 2, pl.beltavia.babymonitor.Utils.now(), 0, false, false);
   }

   public final void assign(long sessionId, int eventType, long timestamp, int deviceId, boolean image, boolean recording) {
      this.sessionId = sessionId;
      this.eventType = eventType;
      this.timestamp = timestamp;
      this.deviceId = deviceId;
      this.image = image;
      this.recording = recording;
   }
}
