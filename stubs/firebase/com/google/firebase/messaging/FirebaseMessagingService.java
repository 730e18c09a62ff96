/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. Firebase's messaging client
 * (com.google.firebase:firebase-messaging) is served, but push messages reach it only from
 * Firebase's servers through Google Play services, and neither runs here. Each intent delivered
 * to this service is one push message, whose extras are the message data, handed to
 * onMessageReceived on a background thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(new RemoteMessage(intent == null ? null : intent.getExtras()));
            }
        });
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
