/*
 * Per-caller list of request URLs; one cancelAll call passes each of them to
 * RequestManager.cancelByTag.
 */
package vn.com.mimenix.projectbase.net.request;

import java.util.ArrayList;

public class RequestTags {
    protected ArrayList<String> tags;

    public void addTag(String tag) {
        if (tags == null) {
            synchronized (RequestTags.class) {
                if (tags == null) {
                    tags = new ArrayList<String>();
                }
            }
        }
        // Duplicate URLs are kept, and cancelAll leaves the list in place after cancelling.
        tags.add(tag);
    }

    public void cancelAll() {
        if(tags==null){
            return;
        }

        for(String tag: tags){
            RequestManager.getInstance().cancelByTag(tag);
        }
    }
}
