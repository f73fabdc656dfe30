// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: Firebase Cloud Messaging
// needs Google Play services and Google's push servers, which no machine here has.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
