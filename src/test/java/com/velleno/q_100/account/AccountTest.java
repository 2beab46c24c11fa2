/*
 * Drives the account screens end to end against a local AccountServer. It checks what the screens
 * show and what the server and the default shared preferences hold afterwards. Each screen is
 * built from the intent the previous one started, read back with next() or awaitStart(). Requests
 * run off the main thread, so await() alternates idling the main looper with short sleeps until a
 * toast, a started screen or a finishing screen appears. Verification codes and mailed passwords
 * are read from server.lastSent, and accounts come from server.addAccount or from registering
 * through the screens.
 */
package com.velleno.q_100.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.CipherTrunkActivity;
import com.velleno.q_100.activity.ForgetPasswordActivity;
import com.velleno.q_100.activity.ForgetPasswordByEmailActivity;
import com.velleno.q_100.activity.LoginActivity;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.activity.ModifyPasswordActivity;
import com.velleno.q_100.activity.PhoneVerifyActivity;
import com.velleno.q_100.activity.RegisterActivity;
import com.velleno.q_100.activity.RegisterByEmaliActivity;
import com.velleno.q_100.activity.SplashActivity;
import com.velleno.q_100.activity.ThirdEnrollActivity;
import com.velleno.q_100.activity.UnbindActivity;
import com.velleno.q_100.servers.AccountServer;
import com.velleno.q_100.util.DoubleClickAble;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs against the account server stand-in (English locale: the overseas hosts). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AccountServer server;
    private Application app;
    /**
     * Default shared preferences, where the screens keep account, password, isLogin, autoLogin and
     * thirdPartyLogin.
     */
    private SharedPreferences session;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, so accounts and sent codes never carry over between tests.
        server = AccountServer.start();
        app = RuntimeEnvironment.getApplication();
        session = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void registerByPhoneWithTheTextedCode() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("logOut", true)).setup().get();
        click(login, R.id.tv_register);
        // The controller is kept because recreate below needs it, not just the Activity.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class, next(login, RegisterActivity.class)).setup();
        RegisterActivity register = screen.get();
        idle();
        // turned while the code is asked for: the answer finds its screen gone and is dropped
        List<Runnable> asked = new ArrayList<>();
        // AsyncTasks started from here are collected in asked instead of run, so the code request
        // is still pending when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(asked::add);
        type(register, R.id.account_name, "13800000001");
        click(register, R.id.next);
        // recreate destroys the screen and builds a new one; register now refers to the new
        // instance.
        register = screen.recreate().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the held request only after the normal executor is restored; its answer reaches the
        // destroyed first screen.
        asked.get(0).run();
        idle();
        // Typed again on the rebuilt screen, whose fields start empty.
        type(register, R.id.account_name, "13800000001");
        click(register, R.id.next);
        Intent verify = awaitStart(register, PhoneVerifyActivity.class);
        assertEquals("13800000001", verify.getStringExtra("phone"));

        PhoneVerifyActivity form = Robolectric.buildActivity(PhoneVerifyActivity.class, verify).setup().get();
        type(form, R.id.et_pwd, "secret1");
        type(form, R.id.et_confirm_pwd, "secret1");
        // A code the server never sent, so registering must fail and create no account.
        type(form, R.id.et_verify_code, "000000");
        click(form, R.id.btn_register);
        awaitToast(R.string.vfcode_error);
        assertFalse(server.hasAccount("13800000001"));

        // The code the server recorded as texted to this number.
        type(form, R.id.et_verify_code, server.lastSent("13800000001"));
        click(form, R.id.btn_register);
        assertTrue(awaitStart(form, LoginActivity.class).getBooleanExtra("logOut", false));
        assertEquals("secret1", server.password("13800000001"));
        // The register screen behind the form has been finished as well.
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerByEmailStoresTheAccountAndRefusesItTwice() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        click(register, R.id.ll_email);
        idle();
        // Page index 1 of the pager is the e-mail page.
        assertEquals(1, ((ViewPager) register.findViewById(R.id.viewPager)).getCurrentItem());
        click(register, R.id.btn_email_register);
        RegisterByEmaliActivity form = Robolectric.buildActivity(RegisterByEmaliActivity.class,
                next(register, RegisterByEmaliActivity.class)).setup().get();
        type(form, R.id.email, "ann@mail.example");
        type(form, R.id.pwd, "secret1");
        type(form, R.id.confirm_pwd, "secret2");
        click(form, R.id.register);
        // Checked without waiting, so the mismatch is reported before any request is made.
        assertEquals(app.getString(R.string.differentpassword), ShadowToast.getTextOfLatestToast());

        type(form, R.id.confirm_pwd, "secret1");
        click(form, R.id.register);
        await(form::isFinishing);
        assertTrue(server.hasAccount("ann@mail.example"));
        assertEquals("ann@mail.example", session.getString("account", ""));
        idle();
        // The register screen is finished only after the main looper has run once more.
        assertTrue(register.isFinishing());

        RegisterByEmaliActivity again = Robolectric.setupActivity(RegisterByEmaliActivity.class);
        type(again, R.id.email, "ann@mail.example");
        type(again, R.id.pwd, "other12");
        type(again, R.id.confirm_pwd, "other12");
        click(again, R.id.register);
        awaitToast(R.string.email_used);
        // The form stays open when the address is already taken.
        assertFalse(again.isFinishing());
    }

    @Test
    public void recoverByEmailMailsANewPassword() throws Exception {
        registerByEmail("bob@mail.example", "first1");
        // Starts with an address that has no account, then types a registered one.
        Intent start = new Intent(app, ForgetPasswordByEmailActivity.class).putExtra("account", "nobody@mail.example");
        ForgetPasswordByEmailActivity screen = Robolectric.buildActivity(ForgetPasswordByEmailActivity.class, start).setup().get();
        click(screen, R.id.btn_email_next);
        awaitToast(R.string.email_exist);

        type(screen, R.id.et_email_find, "bob@mail.example");
        click(screen, R.id.btn_email_next);
        await(screen::isFinishing);
        assertEquals(app.getString(R.string.email_sended), ShadowToast.getTextOfLatestToast());
        String mailed = server.lastSent("bob@mail.example");
        // The text mailed to the address is the same as the new password stored on the server.
        assertEquals(mailed, server.password("bob@mail.example"));
    }

    @Test
    public void logInRightAndWrong() throws Exception {
        server.addAccount("cid@mail.example", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("logOut", true).putExtra("noti_did", "DID1").putExtra("noti_channel", "2")).setup().get();
        type(login, R.id.et_account, "cid@mail.example");
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.btn_login);
        awaitToast(R.string.user_pwd_error);
        type(login, R.id.et_account, "dan@mail.example");
        click(login, R.id.btn_login);
        awaitToast(R.string.no_account_info);
        assertFalse(session.getBoolean("isLogin", false));

        // Cleared so that index 0 below is the first broadcast sent by this successful login.
        shadowOf(app).clearBroadcastIntents();
        type(login, R.id.et_account, "cid@mail.example");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.cb_auto_login);
        click(login, R.id.btn_login);
        Intent main = awaitStart(login, MainActivity.class);
        assertEquals("DID1", main.getStringExtra("noti_did"));
        assertEquals("2", main.getStringExtra("noti_channel"));
        assertEquals("LOGIN_SUCCESS", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(session.getBoolean("isLogin", false));
        assertTrue(session.getBoolean("autoLogin", false));
        assertEquals("secret1", session.getString("password", ""));
        assertEquals("China_Asia", session.getString("region", ""));
        assertEquals(2, session.getInt("serviceArea", 0));
        assertFalse(session.getBoolean("thirdPartyLogin", true));
    }

    @Test
    public void splashOpensLoginForANewUser() throws Exception {
        Intent next = splash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void autoLoginFromTheSplashThroughTheFingerprintUnlock() throws Exception {
        server.addAccount("eve@mail.example", "secret1");
        session.edit().putString("account", "eve@mail.example").putString("password", "secret1")
                .putBoolean("autoLogin", true).putBoolean("securityEnable", true).commit();
        // With a secure keyguard, biometrics available and securityEnable set, the splash is
        // expected to open CipherTrunkActivity.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);

        Intent unlock = splash();
        assertEquals(CipherTrunkActivity.class.getName(), unlock.getComponent().getClassName());
        CipherTrunkActivity cipher = Robolectric.buildActivity(CipherTrunkActivity.class, unlock).setup().get();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(cipher, LoginActivity.class)).setup().get();
        // DID7 comes from the splash intent's noti_did and is carried through the unlock and login
        // screens.
        assertEquals("DID7", awaitStart(login, MainActivity.class).getStringExtra("noti_did"));
        assertTrue(session.getBoolean("isLogin", false));
    }

    @Test
    public void recoverByPhoneWithTheTextedCode() throws Exception {
        server.addAccount("13800000002", "first1");
        Intent start = new Intent(app, ForgetPasswordActivity.class).putExtra("account", "13800000002").putExtra("isPhone", true);
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class, start).setup().get();
        // A code has to be requested before one can be entered.
        click(screen, R.id.btn_resend_code);
        awaitToast(R.string.get_verify_code_suc);
        type(screen, R.id.et_verify_code, "000000");
        click(screen, R.id.btn_phone_next);
        awaitToast(R.string.vfcode_error);

        type(screen, R.id.et_verify_code, server.lastSent("13800000002"));
        click(screen, R.id.btn_phone_next);
        // The auth extra is asserted only by its length.
        Intent verify = awaitStart(screen, PhoneVerifyActivity.class);
        assertEquals(36, verify.getStringExtra("auth").length());
        PhoneVerifyActivity form = Robolectric.buildActivity(PhoneVerifyActivity.class, verify).setup().get();
        type(form, R.id.et_pwd, "second2");
        type(form, R.id.et_confirm_pwd, "second2");
        click(form, R.id.btn_register);
        awaitStart(form, LoginActivity.class);
        assertEquals("second2", server.password("13800000002"));
    }

    @Test
    public void changePasswordThenLogOut() throws Exception {
        server.addAccount("fay@mail.example", "first1");
        session.edit().putString("account", "fay@mail.example").putString("password", "first1")
                .putBoolean("isLogin", true).putBoolean("autoLogin", true).commit();
        ModifyPasswordActivity modify = Robolectric.setupActivity(ModifyPasswordActivity.class);
        type(modify, R.id.old_pwd, "nope11");
        type(modify, R.id.new_pwd, "second2");
        type(modify, R.id.re_new_pwd, "second2");
        click(modify, R.id.btn_save);
        awaitToast(R.string.old_pwd_error);
        type(modify, R.id.old_pwd, "first1");
        click(modify, R.id.btn_save);
        assertTrue(awaitStart(modify, LoginActivity.class).getBooleanExtra("logOut", false));
        assertEquals("second2", server.password("fay@mail.example"));
        assertEquals("second2", session.getString("password", ""));

        // The token and the subscription file are created now, so logging out can be seen removing
        // them.
        app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).edit().putString("DPS_TOKEN", "t1").commit();
        java.io.File subs = new java.io.File(app.getFilesDir(), "SUBfay@mail.example.txt");
        assertTrue(subs.createNewFile());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // switchItem(0) shows the page holding the account manager button.
        main.switchItem(0);
        idle();
        click(main, R.id.btnAccountManager);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog runs the logout; idle lets its posted work finish.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(next(main, LoginActivity.class).getBooleanExtra("logOut", false));
        // All three session keys are removed, not just set false.
        assertFalse(session.contains("account") || session.contains("password") || session.contains("isLogin"));
        assertFalse(subs.exists() || app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).contains("DPS_TOKEN"));
    }

    @Test
    public void thirdPartyEnrolThenUnbind() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("logOut", true).putExtra("noti_did", "DID3")).setup().get();
        // Third-party login with no bound account opens the enrol screen.
        click(login, R.id.tv_qq);
        ThirdEnrollActivity enrol = Robolectric.buildActivity(ThirdEnrollActivity.class,
                awaitStart(login, ThirdEnrollActivity.class)).setup().get();
        type(enrol, R.id.et_login_name, "13800000003");
        click(enrol, R.id.login_code_tv);
        awaitToast(R.string.get_verify_code_suc);
        type(enrol, R.id.et_login_code, server.lastSent("13800000003"));
        click(enrol, R.id.register2_next);
        // DID3 given to the login screen reaches MainActivity through the enrol screen.
        assertEquals("DID3", awaitStart(enrol, MainActivity.class).getStringExtra("noti_did"));
        assertTrue(session.getBoolean("thirdPartyLogin", false));
        assertEquals("13800000003", session.getString("account", ""));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.switchItem(0);
        idle();
        assertEquals("QQ stand-in user", ((TextView) main.findViewById(R.id.account)).getText().toString());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("logOut", true)).setup().get();
        click(again, R.id.tv_qq);
        // A second third-party login for the now bound account goes straight to MainActivity, with
        // no enrol screen.
        awaitStart(again, MainActivity.class);

        click(main, R.id.layout_unbind);
        UnbindActivity unbind = Robolectric.buildActivity(UnbindActivity.class, next(main, UnbindActivity.class)).setup().get();
        // Token and subscription file are made just before unbinding, so their removal can be
        // checked.
        app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).edit().putString("DPS_TOKEN", "t3").commit();
        java.io.File subs = new java.io.File(app.getFilesDir(), "SUB13800000003.txt");
        assertTrue(subs.createNewFile());
        click(unbind, R.id.btn_unbind);
        assertTrue(awaitStart(unbind, LoginActivity.class).getBooleanExtra("logOut", false));
        assertFalse(session.getBoolean("isLogin", false));
        assertFalse(subs.exists() || app.getSharedPreferences("Q-100", Context.MODE_PRIVATE).contains("DPS_TOKEN"));
        // Unbinding also stops the push service, identified here by its start action.
        assertEquals("com.torbemex.ppcs_api.DPS_Service.START_SERVICE", shadowOf(app).getNextStoppedService().getAction());
        LoginActivity unbound = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("logOut", true)).setup().get();
        // After unbinding, the same third-party login asks to enrol again.
        click(unbound, R.id.tv_qq);
        // an e-mail address with '+' binds as it is written
        enrol = Robolectric.buildActivity(ThirdEnrollActivity.class, awaitStart(unbound, ThirdEnrollActivity.class)).setup().get();
        type(enrol, R.id.et_login_name, "ann+cam@mail.example");
        click(enrol, R.id.login_code_tv);
        // An e-mail address gets its own success toast, different from the one for a phone number.
        awaitToast(R.string.login_third_email_suc);
        type(enrol, R.id.et_login_code, server.lastSent("ann+cam@mail.example"));
        click(enrol, R.id.register2_next);
        awaitStart(enrol, MainActivity.class);
        // The server account is stored with the '+' kept.
        assertTrue(server.hasAccount("ann+cam@mail.example"));
    }

    // ---- helpers ----

    /** The start as the launcher makes it (permissions granted, a notification's device); the screen the splash opens. */
    private Intent splash() {
        // These permissions are granted before the splash starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("noti_did", "DID7")).setup().get();
        // 600 ms of main-looper time runs the splash's delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    static Intent next(Activity a, Class<?> expected) {
        // Takes the next start that is already queued; if none is queued the null causes a
        // NullPointerException rather than an assertion message.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent awaitStart(Activity a, Class<?> expected) throws Exception {
        Intent[] started = new Intent[1];
        // The lambda stores the start it finds in a one-element array so it can be returned after
        // the wait.
        await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    private void registerByEmail(String email, String pwd) throws Exception {
        RegisterByEmaliActivity form = Robolectric.setupActivity(RegisterByEmaliActivity.class);
        type(form, R.id.email, email);
        type(form, R.id.pwd, pwd);
        type(form, R.id.confirm_pwd, pwd);
        click(form, R.id.register);
        await(form::isFinishing);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap; the app's 500 ms double-tap guard is cleared first, as a user's taps are far apart. */
    static void click(Activity a, int id) {
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        a.findViewById(id).performClick();
    }

    /** Runs the main looper until done (requests run on other threads). */
    static void await(Callable<Boolean> done) throws Exception {
        // 500 rounds, each an idle followed by a 20 ms sleep, about 10 s in all, then fails with
        // "timed out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    void awaitToast(int resId) throws Exception {
        String text = app.getString(resId);
        // Only the latest toast is compared, so the awaited text must be the last toast shown.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
