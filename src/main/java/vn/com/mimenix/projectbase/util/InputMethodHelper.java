/*
 * Declares an empty class with no fields or methods.
 */
package vn.com.mimenix.projectbase.util;

public class InputMethodHelper {

}
