/*
 * Keeps one process-wide AppState, created lazily under a class lock, whose public appKilled flag
 * starts false.
 */
package vn.com.mimenix.projectbase.util;

public class AppState {
	private static AppState instance;

	public boolean appKilled = false;

	private AppState() {
	}

	public static AppState getInstance() {
		if (instance == null) {
			synchronized (AppState.class) {
				if (instance == null) {
					instance = new AppState();
				}
			}
		}
		return instance;
	}
}
