// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: Firebase Cloud Messaging
// needs Google Play services and Google's push servers, which no machine here has. The token is
// made on this device once and kept for it; no push server knows it.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        final String value = token;
        return Tasks.forResult(() -> value);
    }
}
