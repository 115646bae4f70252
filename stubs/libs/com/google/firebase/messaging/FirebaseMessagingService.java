/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging),
 * FirebaseMessagingService. It only carries the members the app calls. A push is delivered by
 * starting the service with an intent: its extras become a RemoteMessage, onMessageReceived runs
 * on the main thread, then the service stops.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each delivered message. Does nothing here; subclasses override it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
