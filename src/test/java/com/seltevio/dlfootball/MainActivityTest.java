package com.seltevio.dlfootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final int[] TABS = {R.id.id_indicator_one, R.id.id_indicator_two,
            R.id.id_indicator_three, R.id.id_indicator_four, R.id.id_indicator_five};

    /** Starts the activity that the package's launcher entry names, as the launcher does. */
    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.seltevio.dlfootball");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static WebView webView(MainActivity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.contentwebView01)).getChildAt(0);
    }

    static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    @Test
    public void startShowsToolbarTabsMoreAndTheBundledPage() throws Exception {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.findViewById(R.id.title01) instanceof TextView);
        ViewGroup appbar = activity.findViewById(R.id.appbar);
        assertEquals(6, appbar.getChildCount());
        assertEquals("file:///android_asset/ccc.html", shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(read(activity.getAssets().open("ccc.html")).contains("<title>"));
    }

    @Test
    public void eachTabLightsOnlyItselfSetsItsTitleAndLoadsItsPage() {
        MainActivity activity = launch();
        int[] names = {R.string.name01, R.string.name02, R.string.name03, R.string.name04,
                R.string.name05};
        String[] pages = {"http://www.scores.example/hot", "http://www.scores.example/follow",
                "file:///android_asset/ccc.html", "http://www.scores.example/league",
                "http://www.scores.example/video"};
        int normal = activity.getResources().getColor(R.color.tab_normal);
        int lit = activity.getResources().getColor(R.color.tab_lit);
        assertTrue(normal != lit);
        for (int i = 0; i < TABS.length; i++) {
            webView(activity).loadUrl("about:blank");
            activity.findViewById(TABS[i]).performClick();
            for (int j = 0; j < TABS.length; j++) {
                int color = ((TextView) activity.findViewById(TABS[j])).getCurrentTextColor();
                assertEquals("tab " + j + " after clicking " + i, i == j ? lit : normal, color);
            }
            assertEquals(activity.getString(names[i]),
                    ((TextView) activity.findViewById(R.id.title01)).getText().toString());
            assertEquals(pages[i], shadowOf(webView(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void moreOpensTheBrowserWithTheCurrentAddress() {
        MainActivity activity = launch();
        activity.findViewById(R.id.id_indicator_four).performClick();
        ((ViewGroup) activity.findViewById(R.id.appbar)).getChildAt(5).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.scores.example/league", started.getStringExtra("urls"));
    }
}
