/*
 * Stand-in for the Firebase Cloud Messaging client: the service that push messages are handed to.
 * The push service is not rebuilt, so nothing is ever handed to it here.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
