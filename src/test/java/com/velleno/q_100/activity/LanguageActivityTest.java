package com.velleno.q_100.activity;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LanguageTypeUtils;
import com.velleno.q_100.model.LanguageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The job "choose the app language" from the settings. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    private static boolean checked(ListView lv, int row) {
        return ((LanguageModel) lv.getAdapter().getItem(row)).isCheck();
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void choosingALanguageStoresItAppliesItAndMovesTheCheck() {
        LanguageActivity activity = Robolectric.setupActivity(LanguageActivity.class);
        ListView lv = (ListView) activity.findViewById(R.id.lv_language);
        Shadows.shadowOf(lv).populateItems();
        assertTrue(checked(lv, 2));

        // every test starts at the same clock: forget the last test's click
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        Shadows.shadowOf(lv).performItemClick(1);

        assertEquals("TW", activity.getSharedPreferences("P2PViewCam", Context.MODE_PRIVATE)
                .getString("local_language", null));
        assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().locale);
        assertTrue(checked(lv, 1));
        assertFalse(checked(lv, 2));
        // the page opened again shows the language now in use
        ListView again = (ListView) Robolectric.setupActivity(LanguageActivity.class).findViewById(R.id.lv_language);
        assertTrue(checked(again, 1));
        // the next start applies the stored choice to a device in another language
        android.content.res.Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
        configuration.locale = Locale.US;
        assertEquals(LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE,
                LanguageTypeUtils.initLanguageActivity(activity.getApplicationContext()));
        // the screens follow the choice: 繁體中文 at once, then 简体中文, and English again
        assertEquals("語言已切換", ShadowToast.getTextOfLatestToast());
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        Shadows.shadowOf(again).performItemClick(0);
        assertEquals("语言", ((TextView) Robolectric.setupActivity(LanguageActivity.class)
                .findViewById(R.id.tv_top_title)).getText().toString());
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        Shadows.shadowOf(again).performItemClick(2);
        assertEquals("Language changed", ShadowToast.getTextOfLatestToast());
        assertEquals("Language", ((TextView) Robolectric.setupActivity(LanguageActivity.class)
                .findViewById(R.id.tv_top_title)).getText().toString());
        // a language without texts of its own is stored too, and the next start applies it
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        Shadows.shadowOf(again).performItemClick(5);
        assertEquals("DE", activity.getSharedPreferences("P2PViewCam", Context.MODE_PRIVATE)
                .getString("local_language", null));
        configuration.locale = Locale.US;
        assertEquals(LanguageTypeUtils.LanguageType.GERMAN,
                LanguageTypeUtils.initLanguageActivity(activity.getApplicationContext()));
    }
}
