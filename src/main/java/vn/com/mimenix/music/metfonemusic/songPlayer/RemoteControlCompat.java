/*
 * Registers a remote control client with an AudioManager through reflection, so the class still
 * loads where the client class or the AudioManager methods cannot be found; the static block
 * resolves the methods once and sets available only when every lookup succeeds.
 */
package vn.com.mimenix.music.metfonemusic.songPlayer;

import android.media.AudioManager;

import java.lang.reflect.Method;

public class RemoteControlCompat {

	private static Method registerMethod;
	private static Method unregisterMethod;
	/**
	 * Stays false if any lookup throws, which turns registerClient into a no-op.
	 */
	private static boolean available = false;

	// The remote control methods are looked up by reflection; they may be missing on this platform.
	static {
		try {
			Class<?> clientClass = RemoteClientWrapper.getRemoteControlClientClass(RemoteControlCompat.class
					.getClassLoader());
			registerMethod = AudioManager.class.getMethod(
					"registerRemoteControlClient",
					clientClass);
			unregisterMethod = AudioManager.class.getMethod(
					"unregisterRemoteControlClient",
					clientClass);

			available = true;
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		}
	}

	public static void registerClient(AudioManager am, RemoteClientWrapper rcc) {
		if (available) {
			try {
				// Any exception from invoke is caught and dropped, so the caller gets no sign of a
				// failed registration.
				registerMethod.invoke(am, rcc.getRemoteControlClient());
			} catch (Exception e) {
			}
		}
	}

}
