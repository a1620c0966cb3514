package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication, phone sign-in only: signInWithCredential succeeds when the
 * code is the one {@link PhoneAuthProvider} sent for that verification id, and then makes the
 * user of that phone number (same uid for the same number) the current user.
 * <p>
 * Host side (tests, runs): {@link #resetStandIn()} signs out and forgets every code sent;
 * {@link PhoneAuthProvider#getLastSmsCode(String)} reads the SMS sent to a number.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    /** Completes (listeners on the main looper) with a result, or with an invalid-credentials error. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.phoneNumberFor(credential);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "Le code de vérification est incorrect."));
        }
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(phoneNumber.getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", ""));
        return Tasks.forResult(new AuthResult());
    }

    /** Host side, not a Firebase API: signs out and forgets every verification and SMS sent. */
    public static void resetStandIn() {
        INSTANCE.currentUser = null;
        PhoneAuthProvider.reset();
    }
}
