// Stand-in for Firebase Instance ID (a sign-in-like service, not rebuilt); see FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
