/*
 * Supplies the RequestTags where queued request URLs are recorded; may return null.
 */
package vn.com.mimenix.projectbase.net.request;

public interface TagProvider {
    RequestTags getTags();
}
