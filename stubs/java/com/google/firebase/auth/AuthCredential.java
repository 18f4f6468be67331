// Stand-in for the unserved firebase-auth: written from this app's callers; only the members they use.
package com.google.firebase.auth;

/**
 * Proof of identity handed to FirebaseAuth.signInWithCredential.
 */
public abstract class AuthCredential {
}
