/*
 * Reaches AudioManager's media button receiver registration by reflection, looking the methods up
 * once when the class loads so callers never link to them directly.
 */
package vn.com.mimenix.music.metfonemusic.songPlayer;

import android.content.ComponentName;
import android.media.AudioManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaButtonHelper {
static Method registerMethod;
    static Method unregisterMethod;

    static {
        initMethods();
    }

    /**
     * If the first lookup fails the second is never attempted, so both fields stay null and
     * registration silently does nothing.
     */
    static void initMethods() {
        try {
            registerMethod = AudioManager.class.getMethod("registerMediaButtonEventReceiver",
                    new Class[] { ComponentName.class });

            unregisterMethod = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver",
                    new Class[] { ComponentName.class });
        } catch (NoSuchMethodException x) {
            // Methods not available on this platform; registration is skipped.
        }
    }

    public static void registerMediaButtonReceiver(AudioManager audioManager, ComponentName mediaReceiver) {
        if (registerMethod == null)
            return;

        // Unwraps the reflective wrapper so callers see the method's own unchecked exception or
        // error; only a checked cause is rewrapped in a RuntimeException.
        try {
            registerMethod.invoke(audioManager, mediaReceiver);
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
        }
    }
}
