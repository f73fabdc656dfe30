// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: Firebase Cloud
// Messaging needs Google Play services and Google's push servers, which no machine here has.
// Whoever delivers a message calls onMessageReceived; here that is a test acting as the push
// service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
