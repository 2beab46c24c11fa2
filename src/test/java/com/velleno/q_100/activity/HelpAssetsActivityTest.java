package com.velleno.q_100.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.util.DoubleClickAble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The job "read a help topic": a row of the help list opens its bundled page in the app's language. */
@RunWith(RobolectricTestRunner.class)
public class HelpAssetsActivityTest {

    private String openLiveTopic() throws Exception {
        HelpAssetsActivity help = Robolectric.setupActivity(HelpAssetsActivity.class);
        // every test starts at the same clock: forget the last test's click
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        help.findViewById(R.id.live).performClick();
        Intent topic = shadowOf(help).getNextStartedActivity();
        assertEquals(3, topic.getIntExtra("position", -1));
        HelpInformation page = Robolectric.buildActivity(HelpInformation.class, topic).setup().get();
        assertEquals(help.getString(R.string.real_preview), ((TextView) page.findViewById(R.id.tv_top_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.activity_webview)).getLastLoadedUrl();
        // the page is bundled with the app
        page.getAssets().open(url.substring("file:///android_asset/".length())).close();
        return url;
    }

    @Test
    @Config(qualifiers = "en")
    public void topicOpensItsEnglishPage() throws Exception {
        assertEquals("file:///android_asset/html_en/live_en.html", openLiveTopic());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseUsesTheChinesePages() throws Exception {
        assertTrue(openLiveTopic().endsWith("/html_zh/live.html"));
    }
}
