/*
 * Declares no methods, so implementing it only adds the type.
 */
package vn.com.mimenix.projectbase.net;

public interface ResponseMarker {
}
