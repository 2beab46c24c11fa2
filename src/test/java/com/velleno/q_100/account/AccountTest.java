package com.velleno.q_100.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.velleno.q_100.R;
import com.velleno.q_100.activity.ForgetPasswordByEmailActivity;
import com.velleno.q_100.activity.RegisterByEmaliActivity;
import com.velleno.q_100.servers.AccountServer;
import com.velleno.q_100.util.DoubleClickAble;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs against the account server stand-in (English locale: the overseas hosts). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AccountServer server;
    private Application app;
    private SharedPreferences session;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        app = RuntimeEnvironment.getApplication();
        session = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void registerByEmailStoresTheAccountAndRefusesItTwice() throws Exception {
        shadowOf(app).clearBroadcastIntents();
        RegisterByEmaliActivity form = Robolectric.setupActivity(RegisterByEmaliActivity.class);
        type(form, R.id.email, "ann@mail.example");
        type(form, R.id.pwd, "secret1");
        type(form, R.id.confirm_pwd, "secret2");
        click(form, R.id.register);
        assertEquals(app.getString(R.string.differentpassword), ShadowToast.getTextOfLatestToast());

        type(form, R.id.confirm_pwd, "secret1");
        click(form, R.id.register);
        await(form::isFinishing);
        assertTrue(server.hasAccount("ann@mail.example"));
        assertEquals("ann@mail.example", session.getString("account", ""));
        assertEquals("RRGISTER_SUCCESS", shadowOf(app).getBroadcastIntents().get(0).getAction());

        RegisterByEmaliActivity again = Robolectric.setupActivity(RegisterByEmaliActivity.class);
        type(again, R.id.email, "ann@mail.example");
        type(again, R.id.pwd, "other12");
        type(again, R.id.confirm_pwd, "other12");
        click(again, R.id.register);
        awaitToast(R.string.email_used);
        assertFalse(again.isFinishing());
    }

    @Test
    public void recoverByEmailMailsANewPassword() throws Exception {
        registerByEmail("bob@mail.example", "first1");
        Intent start = new Intent(app, ForgetPasswordByEmailActivity.class).putExtra("account", "nobody@mail.example");
        ForgetPasswordByEmailActivity screen = Robolectric.buildActivity(ForgetPasswordByEmailActivity.class, start).setup().get();
        click(screen, R.id.btn_email_next);
        awaitToast(R.string.email_exist);

        type(screen, R.id.et_email_find, "bob@mail.example");
        click(screen, R.id.btn_email_next);
        await(screen::isFinishing);
        assertEquals(app.getString(R.string.email_sended), ShadowToast.getTextOfLatestToast());
        String mailed = server.lastSent("bob@mail.example");
        assertEquals(mailed, server.password("bob@mail.example"));
    }

    // ---- helpers ----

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
        assertTrue(a.findViewById(id).performClick());
    }

    /** Runs the main looper until done (requests run on other threads). */
    static void await(Callable<Boolean> done) throws Exception {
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
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
