package pl.beltavia.babymonitor;

/**
 * The app's baby-side pairing request: the pairing view model, this
 * device's user and device id and the code being paired. pairingFailed() reports a failed pairing.
 */
public final class PairingRequest {
   public final Object viewModel;
   public final int userId;
   public final int deviceId;
   public final int code;

   public PairingRequest(StateViewModel viewModel, int userId, int deviceId, int code) {
      this.viewModel = viewModel;
      this.userId = userId;
      this.deviceId = deviceId;
      this.code = code;
   }

   /** Pairing failed: state 8. */
   public final void pairingFailed() {
      ((StateViewModel) viewModel).pairingState.setValue(8);
   }
}
