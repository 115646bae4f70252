/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), FirebaseInstanceIdService.
 * It only carries the members the app calls. Starting the service with any intent calls
 * onTokenRefresh() once on the main thread and then stops the service.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token may have changed. Does nothing here; subclasses override it. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
