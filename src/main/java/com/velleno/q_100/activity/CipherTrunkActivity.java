/*
 * Gates entry to the login screen behind a device unlock, showing the stored account name while it
 * waits. On setup, and again when the image is tapped, it picks a path: a biometric prompt if one
 * is enabled, otherwise the system credential screen, or a dialog offering password login when no
 * secure lock exists. Each successful unlock starts LoginActivity, forwarding the noti_did and
 * noti_channel extras when noti_did is non-empty, then finishes with a fade. Password-login
 * choices first store autoLogin=false in the default shared preferences, while biometric success
 * and credential success leave that flag untouched. Request code 100 links
 * showAuthenticationScreen to onActivityResult.
 */
package com.velleno.q_100.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.Fingerprint.BiometricPromptManager;

/**
 * Implements View.OnClickListener itself, so the image and the login text share one onClick that
 * dispatches on the view id.
 */
public class CipherTrunkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * tv_name displays the saved account, tv_login is the direct password-login link, and tv
     * carries the unlock prompt text.
     */
    private TextView tv_name, tv_login, tv;
    private ImageView iv_cipher_trunk;
    private Dialog exitDialog;

    /**
     * Assigned in setUpView and read again in onClick, so any click handling relies on setUpView
     * having already run.
     */
    private BiometricPromptManager mManager;
    private SharedPreferences session;

    /**
     * Used for the fallback secure-lock check and to build the system credential-confirmation
     * intent.
     */
    private KeyguardManager mKeyguardManager;

    /**
     * Copied from the launching intent and may be null; every route to LoginActivity forwards both
     * only when notiDid is non-empty, even if notiChannel is null.
     */
    private String notiDid, notiChannel;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cipher_trunk);
    }

    @Override
    public void setUpView() {
        mManager = BiometricPromptManager.from(this);

        session = PreferenceManager.getDefaultSharedPreferences(this);

        notiDid = getIntent().getStringExtra("noti_did");
        notiChannel = getIntent().getStringExtra("noti_channel");

        // Falls back to an empty string when no account was saved, so the name field then shows
        // blank rather than failing.
        String account = session.getString("account", "");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv = findViewById(R.id.tv);
        iv_cipher_trunk = (ImageView) findViewById(R.id.iv_cipher_trunk);
        tv_name.setText(account);

        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // Three outcomes: secure lock with biometrics enabled prompts at once; secure lock without
        // biometrics falls to the credential screen; no secure lock shows a password-login dialog.
        if (mManager.isKeyguardSecure()) {
            if (mManager.isBiometricPromptEnable()) {
                // Text and icon are switched to the fingerprint look before the prompt opens, so
                // the screen behind it matches.
                tv.setText(getResources().getString(R.string.touchID_unlock));
                iv_cipher_trunk.setBackground(getResources().getDrawable(R.drawable.fingerprint));
                // onFailed, onError and onCancel are empty, so after any of them the user stays
                // here and can tap the image to retry.
                mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                    @Override
                    public void onUsePassword() {
                        // commit writes synchronously, so autoLogin=false is stored before
                        // LoginActivity starts.
                        session.edit().putBoolean("autoLogin", false).commit();
                        Intent intent = new Intent(CipherTrunkActivity.this, LoginActivity.class);
                        // For example, noti_did "" or null adds no extras, while "abc" adds
                        // noti_did and noti_channel together.
                        if (notiDid != null && notiDid.length() > 0) {
                            intent.putExtra("noti_did", notiDid);
                            intent.putExtra("noti_channel", notiChannel);
                        }
                        startActivity(intent);
                        finish();
                        // Called right after startActivity and finish so this switch uses a fade
                        // instead of the default animation.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    @Override
                    public void onSucceeded() {
                        // Unlike the password path, autoLogin is not cleared here, so a biometric
                        // success keeps whatever setting was stored.
                        Intent intent = new Intent(CipherTrunkActivity.this, LoginActivity.class);
                        if (notiDid != null && notiDid.length() > 0) {
                            intent.putExtra("noti_did", notiDid);
                            intent.putExtra("noti_channel", notiChannel);
                        }
                        startActivity(intent);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onError(int errorCode, String error) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Returns so the credential-screen fallback below never runs while a biometric
                // prompt is active.
                return;
            }
            // Reached when mManager reports a secure lock but no enabled biometric prompt; the
            // platform check must agree before the credential screen opens.
            if (mKeyguardManager.isKeyguardSecure()) {
                showAuthenticationScreen();
            }
        } else {
            // With no secure lock, the dialog only changes title and icon by whether fingerprint
            // hardware exists; the message and both buttons are identical.
            if (mManager.isHardwareDetected()) {
                new AlertDialog.Builder(CipherTrunkActivity.this)
                        .setTitle(R.string.unable_fingerprint)
                        .setIcon(getResources().getDrawable(R.drawable.fingerprint))
                        .setMessage(getResources().getString(R.string.confirm_fingerprint))
                        .setPositiveButton(R.string.pwd_login, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Choosing password login here turns off auto-login before moving
                                // on, matching the onUsePassword path.
                                session.edit().putBoolean("autoLogin", false).commit();
                                Intent intent = new Intent(CipherTrunkActivity.this, LoginActivity.class);
                                if (notiDid != null && notiDid.length() > 0) {
                                    intent.putExtra("noti_did", notiDid);
                                    intent.putExtra("noti_channel", notiChannel);
                                }
                                startActivity(intent);
                                finish();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        })
                        .setNegativeButton(R.string.btnCancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling only closes the dialog, leaving the user on
                                        // this screen with the image and login text still active.
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            } else {
                // Shown when there is neither a secure lock nor fingerprint hardware, using the
                // cipher-trunk title and icon.
                new AlertDialog.Builder(CipherTrunkActivity.this)
                        .setTitle(R.string.unable_cipher_trunk)
                        .setIcon(getResources().getDrawable(R.drawable.cipher_trunk_iv))
                        .setMessage(getResources().getString(R.string.confirm_fingerprint))
                        .setPositiveButton(R.string.pwd_login, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                session.edit().putBoolean("autoLogin", false).commit();
                                Intent intent = new Intent(CipherTrunkActivity.this, LoginActivity.class);
                                if (notiDid != null && notiDid.length() > 0) {
                                    intent.putExtra("noti_did", notiDid);
                                    intent.putExtra("noti_channel", notiChannel);
                                }
                                startActivity(intent);
                                finish();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        })
                        .setNegativeButton(R.string.btnCancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        }
    }

    @Override
    public void setUpListeners() {
        // Only these two views react; the name and prompt text are display-only.
        iv_cipher_trunk.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too quickly after the previous one, so a double tap cannot start
        // two prompts or two LoginActivity launches.
        if (DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            // Repeats the setup decision, which is how a user retries after a failed or cancelled
            // biometric prompt or a dismissed dialog.
            case R.id.iv_cipher_trunk:
                if (mManager.isKeyguardSecure()) {
                    if (mManager.isBiometricPromptEnable()) {
                        mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                            @Override
                            public void onUsePassword() {
                                session.edit().putBoolean("autoLogin", false).commit();
                                Intent intent = new Intent(CipherTrunkActivity.this, LoginActivity.class);
                                if (notiDid != null && notiDid.length() > 0) {
                                    intent.putExtra("noti_did", notiDid);
                                    intent.putExtra("noti_channel", notiChannel);
                                }
                                startActivity(intent);
                                finish();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }

                            @Override
                            public void onSucceeded() {
                                Intent intent = new Intent(CipherTrunkActivity.this, LoginActivity.class);
                                if (notiDid != null && notiDid.length() > 0) {
                                    intent.putExtra("noti_did", notiDid);
                                    intent.putExtra("noti_channel", notiChannel);
                                }
                                startActivity(intent);
                                finish();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }

                            @Override
                            public void onFailed() {

                            }

                            @Override
                            public void onError(int errorCode, String error) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        // Same early return as in setup, keeping the credential fallback from
                        // stacking on top of the biometric prompt.
                        return;
                    }
                    // As in setup, the credential screen opens only when the platform
                    // KeyguardManager also reports a secure lock.
                    if (mKeyguardManager.isKeyguardSecure()) {
                        showAuthenticationScreen();
                    }
                } else {
                    // Rebuilds the no-secure-lock dialog, since the one from setup may already
                    // have been dismissed.
                    if (mManager.isHardwareDetected()) {
                        new AlertDialog.Builder(CipherTrunkActivity.this)
                                .setTitle(R.string.unable_fingerprint)
                                .setIcon(getResources().getDrawable(R.drawable.fingerprint))
                                .setMessage(getResources().getString(R.string.confirm_fingerprint))
                                .setPositiveButton(R.string.pwd_login, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        session.edit().putBoolean("autoLogin", false).commit();
                                        Intent intent = new Intent(CipherTrunkActivity.this, LoginActivity.class);
                                        if (notiDid != null && notiDid.length() > 0) {
                                            intent.putExtra("noti_did", notiDid);
                                            intent.putExtra("noti_channel", notiChannel);
                                        }
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    }
                                })
                                .setNegativeButton(R.string.btnCancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .show();
                    } else {
                        new AlertDialog.Builder(CipherTrunkActivity.this)
                                .setTitle(R.string.unable_cipher_trunk)
                                .setIcon(getResources().getDrawable(R.drawable.cipher_trunk_iv))
                                .setMessage(getResources().getString(R.string.confirm_fingerprint))
                                .setPositiveButton(R.string.pwd_login, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        session.edit().putBoolean("autoLogin", false).commit();
                                        Intent intent = new Intent(CipherTrunkActivity.this, LoginActivity.class);
                                        if (notiDid != null && notiDid.length() > 0) {
                                            intent.putExtra("noti_did", notiDid);
                                            intent.putExtra("noti_channel", notiChannel);
                                        }
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    }
                                })
                                .setNegativeButton(R.string.btnCancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .show();
                    }
                }
                break;
            // Skips device unlock altogether: clears auto-login and goes straight to LoginActivity
            // with the same extra forwarding.
            case R.id.tv_login:
                session.edit().putBoolean("autoLogin", false).commit();
                Intent intent = new Intent(this, LoginActivity.class);
                if (notiDid != null && notiDid.length() > 0) {
                    intent.putExtra("noti_did", notiDid);
                    intent.putExtra("noti_channel", notiChannel);
                }
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Without this break, control would fall out of the switch, which has no further
                // cases anyway.
                break;
        }
    }

    /**
     * Passing null title and description lets the system screen use its own default wording.
     */
    private void showAuthenticationScreen() {
        // 创建一个需要确认设备凭据的意图。
        Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent(null, null);
        // createConfirmDeviceCredentialIntent returns null when no secure lock is set, and then
        // nothing opens and the user stays here.
        if (intent != null) {
            // Request code 100 must match the check in onActivityResult, or a successful unlock
            // would never lead to LoginActivity.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 is handled; any result other than RESULT_OK, such as backing out of the
        // lock screen, leaves this activity showing.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // A confirmed device credential counts as an unlock, so autoLogin is left
                // unchanged, as on biometric success.
                Intent intent = new Intent(this, LoginActivity.class);
                if (notiDid != null && notiDid.length() > 0) {
                    intent.putExtra("noti_did", notiDid);
                    intent.putExtra("noti_channel", notiChannel);
                }
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

}
