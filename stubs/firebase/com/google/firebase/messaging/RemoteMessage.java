/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage. Firebase's messaging client
 * (com.google.firebase:firebase-messaging) is served, but push messages reach it only from
 * Firebase's servers through Google Play services, and neither runs here. This is a push message
 * carrying its data map, read from the extras of the intent that delivers it.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<String, String>();

    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
