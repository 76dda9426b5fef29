/*
 * Exposes one string key as a public, non-final static field.
 */
package vn.com.mimenix.projectbase.util;

public class AppKilledKeys {

	public static String appKilledKey = "is_app_killed";

}
