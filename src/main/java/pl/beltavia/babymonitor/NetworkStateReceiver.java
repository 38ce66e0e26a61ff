/*
 * Tracks whether the device is connected, whether the link is Wi-Fi and, on Wi-Fi, its IPv4
 * address, and reports any change to BabyMonitorLib.networkStatus. Both broadcasts and a
 * registered network callback call updateNetworkState. That method compares a fresh reading with
 * the three stored fields.
 */
package pl.beltavia.babymonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetworkStateReceiver extends BroadcastReceiver {

  public final Context context;
  public boolean connected = false;
  public boolean onWifi = false;
  public String ipAddress = null;

  @Override
  public final void onReceive(Context context, Intent intent) {
    BabyMonitorLib.log(Log.DEBUG, "NetworkStateReceiver", "onReceive");
    this.updateNetworkState();
  }

  public final void updateNetworkState() {
    String ipAddress = null;
    boolean connected;
    boolean onWifi;

    ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    if (info != null) {
      connected = info.isConnected();
      if (connected) {
        // Type 1 is ConnectivityManager.TYPE_WIFI. Mobile and other links count as connected but
        // not as Wi-Fi, and they get no address.
        if (info.getType() == 1) {
          onWifi = true;
        } else {
          onWifi = false;
        }

        if (onWifi) {
          WifiManager manager = (WifiManager) this.context.getApplicationContext().getSystemService("wifi");
          int address = manager.getDhcpInfo().ipAddress;
          // The DHCP address holds the first octet in its low byte, and reversing the bytes moves
          // it first. For example, 0x0100A8C0 becomes 0xC0A80001, giving bytes C0 A8 00 01, which
          // read as 192.168.0.1.
          int bigEndianAddress = Integer.reverseBytes(address);
          byte[] bytes = BigInteger.valueOf((long) bigEndianAddress).toByteArray();
          // toByteArray returns the shortest two's-complement form. A value with leading zero
          // bytes can come out shorter than four bytes, and then ipAddress stays null.
          if (bytes.length == 4) {
            InetAddress inetAddress = null;

            try {
              inetAddress = InetAddress.getByAddress(bytes);
            } catch (UnknownHostException e) {
              e.printStackTrace();
            }

            ipAddress = inetAddress.getHostAddress();
          }
        }
      } else {
        onWifi = false;
      }
    } else {
      onWifi = false;
      connected = false;
    }

    // Reports only when the connection, Wi-Fi state or address has changed
    if ((connected != this.connected || onWifi != this.onWifi || ((ipAddress == null) != (this.ipAddress == null)) || (ipAddress != null && this.ipAddress != null && !ipAddress.equals(this.ipAddress)))) {
      this.connected = connected;
      this.onWifi = onWifi;
      this.ipAddress = ipAddress;

      BabyMonitorLib.log(Log.DEBUG, "NetworkStateReceiver", "Connected: " + connected + ", WiFi: " + onWifi + ", IP: " + ipAddress);
      BabyMonitorLib.networkStatus(connected, onWifi, ipAddress);
    }
  }

  public NetworkStateReceiver(Context context) {
    this.context = context;
    // Reading the state before the callback is registered fills the stored fields. If the device
    // is offline, the reading matches the defaults and nothing is reported.
    this.updateNetworkState();
    ConnectivityManager.NetworkCallback callback =
            new NetworkChangeCallback(this);
    NetworkRequest.Builder builder = new NetworkRequest.Builder();
    NetworkRequest request = builder.build();
    ((ConnectivityManager) this.context.getSystemService("connectivity")).registerNetworkCallback(request, callback);
  }
}
