package vn.com.mimenix.music.metfonemusic.songPlayer;

import android.app.PendingIntent;

/**
 * Holds an android.media.RemoteControlClient made by reflection, for {@link RemoteControlCompat}.
 */
public class RemoteClientWrapper {

	private Object remoteControlClient;

	public static Class<?> getRemoteControlClientClass(ClassLoader classLoader) throws ClassNotFoundException {
		// The class is looked up by name at run time, so a platform without it only fails in the
		// constructor.
		return classLoader.loadClass("android.media.RemoteControlClient");
	}

	public RemoteClientWrapper(PendingIntent mediaButtonIntent) {
		try {
			Class<?> clientClass = getRemoteControlClientClass(RemoteClientWrapper.class.getClassLoader());
			// On any failure the field stays null, and getRemoteControlClient returns null.
			remoteControlClient = clientClass.getConstructor(PendingIntent.class).newInstance(mediaButtonIntent);
		} catch (Exception e) {
			// No remote control client on this platform
		}
	}

	public Object getRemoteControlClient() {
		return remoteControlClient;
	}
}
