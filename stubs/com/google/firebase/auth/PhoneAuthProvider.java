package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Firebase's PhoneAuthProvider. verifyPhoneNumber drops the spaces of a formatted
 * number, checks its form ("+" then digits), makes a verification id and a random 6-digit code and
 * "sends" the code: it goes to an outbox (keyed by the number without spaces) that the host reads
 * as a person reads the SMS ({@link #getLastSmsCode(String)}). Then, on the main looper:
 * onCodeSent, and onCodeAutoRetrievalTimeOut once the timeout has passed (there is no automatic
 * SMS retrieval, so onVerificationCompleted is never called). A badly formed number gets
 * onVerificationFailed. State is cleared by {@link FirebaseAuth#resetStandIn()}.
 */
public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Verification id -> {phone number, code sent}. */
    private static final Map<String, String[]> verifications = new HashMap<>();
    /** Phone number -> last code sent to it. */
    private static final Map<String, String> outbox = new HashMap<>();
    /** Raised by each reset, so callbacks posted before it are dropped. */
    private static int generation;

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        final int gen;
        phoneNumber = phoneNumber == null ? null : phoneNumber.replaceAll("\\s+", "");
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]+")) {
            synchronized (PhoneAuthProvider.class) {
                gen = generation;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (current(gen)) {
                        callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                                "Le format du numéro de téléphone est incorrect."));
                    }
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            gen = generation;
            verifications.put(verificationId, new String[]{phoneNumber, code});
            outbox.put(phoneNumber, code);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current(gen)) {
                    callbacks.onCodeSent(verificationId, new ForceResendingToken());
                }
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current(gen)) {
                    callbacks.onCodeAutoRetrievalTimeOut(verificationId);
                }
            }
        }, unit.toMillis(timeout));
    }

    /** Host side, not a Firebase API: the last code sent by SMS to the number, null if none. */
    public static synchronized String getLastSmsCode(String phoneNumber) {
        return outbox.get(phoneNumber);
    }

    /** The phone number the credential's code was sent to, or null when id or code don't match. */
    static synchronized String phoneNumberFor(PhoneAuthCredential credential) {
        String[] sent = verifications.get(credential.getVerificationId());
        return sent != null && sent[1].equals(credential.getSmsCode()) ? sent[0] : null;
    }

    static synchronized void reset() {
        verifications.clear();
        outbox.clear();
        generation++;
    }

    private static synchronized boolean current(int gen) {
        return gen == generation;
    }

    /** Stand-in for the token that would let a code be sent again; nothing reads it. */
    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    /** Verification events; the two optional ones do nothing unless overridden. */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
