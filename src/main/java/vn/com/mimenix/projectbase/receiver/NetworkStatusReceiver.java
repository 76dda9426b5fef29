/*
 * Tracks connectivity in one shared static code: 0 for none, 1 for Wi-Fi, 2 for any other
 * connected type. Each broadcast refreshes it, and getNetworkType both returns and stores the
 * fresh value, so isNetworkConnected reflects only the most recent refresh.
 */
package vn.com.mimenix.projectbase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusReceiver extends BroadcastReceiver {

	public static int networkType = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// refresh the current connection state
		networkType = getNetworkType(context);
	}

	public static boolean isNetworkConnected() {
		return networkType != 0;
	}

	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as none, the same as having no
		// active network.
		if ((ni == null)) {
			// no connection
			networkType = 0;
		} else {
			if (ni.isConnected()) {
				if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
					// wifi connection
					networkType = 1;
				} else {
					// other connection type
					networkType = 2;
				}
			} else {
				// no connection
				networkType = 0;
			}
		}
		return networkType;
	}
}
