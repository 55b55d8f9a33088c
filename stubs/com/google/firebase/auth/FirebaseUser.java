/*
 * Stand-in for Firebase Authentication's user, which is not served here: an anonymous user, of
 * whom the app reads nothing but that one is signed in.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
