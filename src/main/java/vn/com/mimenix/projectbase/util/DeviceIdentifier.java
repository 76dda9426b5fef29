/*
 * Produces a device identifier by trying, in order, the telephony device ID, the SIM serial number
 * and the Settings ANDROID_ID. Any exception along that chain switches to the Wi-Fi interface's
 * MAC address instead.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceIdentifier {

	public static String getDeviceId(Context context) {
		String deviceId = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = telephonyManager.getSimSerialNumber();
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a security exception when telephony access is denied, ends
			// the chain here.
			deviceId = getMacAddress();
		}
		return deviceId;
	}

	public static String getMacAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces) {
				// Only the interface named wlan0 is read; if none exists, the loop ends and the
				// fixed fallback string is returned.
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder macAddress = new StringBuilder();
					for (byte b : macBytes) {
						// Masking with 0xFF stops sign extension, so a byte of -1 becomes 255 and
						// prints as "ff:".
						macAddress.append(String.format("%02x:", b & 0xFF));
					}

					if (macAddress.length() > 0) {
						// Drops the trailing colon, so bytes 0x0a, 0xff give "0a:ff".
						macAddress.deleteCharAt(macAddress.length() - 1);
					}
					return macAddress.toString();
				}
			}
		} catch (Exception ex) {

		}
		return "02:00:00:00:00:00";
	}
}
