/*
 * Empty abstract Service base for subclasses to extend.
 */
package vn.com.mimenix.projectbase.gcm;

import android.app.Service;

public abstract class GcmService extends Service {

}
