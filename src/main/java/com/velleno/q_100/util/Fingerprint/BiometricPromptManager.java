/*
 * Wraps the fingerprint checks and the prompt for one activity, which is created through from.
 * Callers test the phone with the is-methods and then call authenticate. Its outcome arrives on
 * the main thread through the five callback methods. Only one prompt is tracked at a time, and
 * starting a new one cancels the last.
 */
package com.velleno.q_100.util.Fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.velleno.q_100.R;

/**
 * Fingerprint unlock over the platform's biometric prompt (Android 9 and later) and the lock
 * screen state. The prompt's button chooses the password instead.
 */
public class BiometricPromptManager {

    private final Activity mActivity;
    /**
     * The cancellation handle of the prompt started last; it is replaced on each call to
     * authenticate.
     */
    private CancellationSignal mCancellationSignal;

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    private BiometricPromptManager(Activity activity) {
        mActivity = activity;
    }

    /** A PIN, pattern or password protects the lock screen. */
    public boolean isKeyguardSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /** The phone has a fingerprint sensor. */
    @SuppressWarnings("deprecation")
    public boolean isHardwareDetected() {
        // FingerprintManager exists only from Android 6, so earlier systems report no sensor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) mActivity.getSystemService(Context.FINGERPRINT_SERVICE);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    /** The biometric prompt can be shown: Android 9+, a secure lock screen and an enrolled biometric. */
    @SuppressWarnings("deprecation")
    public boolean isBiometricPromptEnable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !isKeyguardSecure()) {
            return false;
        }
        // Android 10 offers a single check that covers both the hardware and the enrolment of any
        // biometric.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = mActivity.getSystemService(BiometricManager.class);
            return biometricManager != null && biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        // On Android 9 only the fingerprint service can be asked, so both the hardware and an
        // enrolled finger are required.
        FingerprintManager fingerprintManager = (FingerprintManager) mActivity.getSystemService(Context.FINGERPRINT_SERVICE);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * BiometricPrompt exists only from Android 9, so this is meant to run only where
     * isBiometricPromptEnable returned true.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void authenticate(final OnBiometricIdentifyCallback callback) {
        if (mCancellationSignal != null) {
            // Cancelling the old signal ends that prompt before the new one is built.
            mCancellationSignal.cancel();
        }
        mCancellationSignal = new CancellationSignal();
        BiometricPrompt prompt = new BiometricPrompt.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.touchID_unlock))
                .setNegativeButton(mActivity.getString(R.string.pwd_login), mActivity.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing the password button reports onUsePassword and leaves
                                // the switch to a password screen to the caller.
                                callback.onUsePassword();
                            }
                        })
                .build();
        // Both listeners run on the activity's main executor, so the callbacks can touch views
        // directly.
        prompt.authenticate(mCancellationSignal, mActivity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                // Called for a finger that does not match; the prompt stays open for another try,
                // so this result is not final.
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A cancel by the system or by the user is reported as onCancel and kept apart
                // from real errors such as lockout, which go to onError with the code and the
                // message.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(errorCode, String.valueOf(errString));
                }
            }
        });
    }
}
