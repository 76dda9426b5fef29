/*
 * Stand-in for Google Cloud Messaging (play-services-gcm), which no registry here serves.
 * Only the members the framework calls; there is no push service to register with, so it refuses.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /**
     * Always fails in this stub, unlike GCM, whose register returns a registration ID once the
     * service answers.
     */
    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
