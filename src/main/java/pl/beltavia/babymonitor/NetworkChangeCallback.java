/*
 * Passes system network gains and losses to the receiver. The receiver re-reads the whole
 * connection state and reports it only if something changed.
 */
package pl.beltavia.babymonitor;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

  public final NetworkStateReceiver receiver;

  @Override
  public final void onAvailable(Network network) {
    this.receiver.updateNetworkState();
  }

  @Override
  public final void onLost(Network network) {
    this.receiver.updateNetworkState();
  }

  public NetworkChangeCallback(NetworkStateReceiver receiver) {
    this.receiver = receiver;
  }
}
