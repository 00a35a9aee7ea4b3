/* Stand-in for Firebase Instance ID: the result that FirebaseInstanceId.getInstanceId() completes with. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
