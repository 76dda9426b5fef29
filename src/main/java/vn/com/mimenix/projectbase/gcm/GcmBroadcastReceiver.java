/*
 * Empty abstract WakefulBroadcastReceiver base; subclasses supply all receiving logic.
 */
package vn.com.mimenix.projectbase.gcm;

import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

}
