// Stand-in for the unserved firebase-auth: written from this app's callers; only the members they use.
package com.google.firebase.auth;

/**
 * The outcome of a successful sign-in. The app only checks that the task succeeded.
 */
public class AuthResult {

    AuthResult() {
    }
}
