// Stand-in for the Firebase Instance ID SDK's result type, which no registry here serves:
// it carries the token that FirebaseInstanceId made.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
