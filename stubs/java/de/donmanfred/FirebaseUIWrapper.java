// Stand-in for the sign-in UI library wrapper: the sign-in service is not available here, so
// building a sign-in intent always fails (callers treat that as "service unavailable").
package de.donmanfred;

public class FirebaseUIWrapper {
    public Object createSignInIntentBuilder() {
        throw new UnsupportedOperationException("The sign-in service is not available");
    }
}
