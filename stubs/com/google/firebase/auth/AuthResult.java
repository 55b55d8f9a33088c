/*
 * Stand-in for Firebase Authentication's sign-in result, which is not served here: the app only
 * checks that the sign-in task succeeded.
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
