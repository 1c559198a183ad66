// Stand-in for Firebase Cloud Messaging's service (not served here; the real one needs Google's
// servers). A message arrives as FCM hands it over: an Intent with the action
// "com.google.firebase.MESSAGING_EVENT" started at this service, whose extras are the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()) && intent.getExtras() != null) {
            // Called on the main thread here, while real FCM calls onMessageReceived on a
            // background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
