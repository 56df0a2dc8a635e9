/*
 * Drives the launcher's MainActivity under Robolectric and checks its toolbar, five tabs, More
 * button, WebView, keys, video, rotation and error handling. Static helpers here build and poke
 * the screen. They also hold the back, fullscreen and rotation checks that VMainActivityTest
 * reuses with the browser screen's own views. Most tests start from launch(), which runs the whole
 * start-up lifecycle; the pause and destroy test steps through the lifecycle instead. WebView
 * state is read through ShadowWebView, which records loaded addresses, history moves and the
 * clients the activity installed.
 */
package com.seltevio.dlfootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tab ids in bar order; the names and pages arrays in the tab test follow this same order.
     */
    static final int[] TABS = {R.id.id_indicator_one, R.id.id_indicator_two,
            R.id.id_indicator_three, R.id.id_indicator_four, R.id.id_indicator_five};

    /** The activity that the package's launcher entry names, built as the launcher starts it. */
    static ActivityController<MainActivity> launcher() {
        // Takes the launch intent from the package manager, so the test fails if the launcher
        // entry moves to another activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.seltevio.dlfootball");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    static MainActivity launch() {
        // setup runs create, start, postCreate and resume and makes the window visible, so the
        // returned screen is fully shown.
        return launcher().setup().get();
    }

    /** Clicks More (the bar's last control) and returns the intent it started. */
    static Intent more(MainActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.appbar)).getChildAt(5).performClick();
        // Returns the intent the shadow recorded and removes it from that record, so a second call
        // would not see it again.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Counts how often the WebView is told that its fullscreen view is gone. */
    static class Hidden implements WebChromeClient.CustomViewCallback {
        int calls;

        @Override
        public void onCustomViewHidden() {
            calls++;
        }
    }

    static WebView webView(MainActivity activity) {
        // Takes the WebView as the frame's first child; it fails with a cast error if something
        // else comes first.
        return (WebView) ((FrameLayout) activity.findViewById(R.id.contentwebView01)).getChildAt(0);
    }

    static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty asset would throw NoSuchElementException.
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
        // Six children: the five tabs plus More, which more() expects at index 5.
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
        // If the two colours matched, the per-tab colour checks below would pass whatever the tabs
        // did.
        assertTrue(normal != lit);
        for (int i = 0; i < TABS.length; i++) {
            // Resetting first matters for tab three, whose page is the start page itself: without
            // it, the check would pass even if the click loaded nothing.
            webView(activity).loadUrl("about:blank");
            activity.findViewById(TABS[i]).performClick();
            for (int j = 0; j < TABS.length; j++) {
                int color = ((TextView) activity.findViewById(TABS[j])).getCurrentTextColor();
                // Earlier clicks must be undone too: for example, after clicking index 1 and then
                // index 2, index 1 must be back to the normal colour.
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
        Intent started = more(activity);
        assertEquals(VMainActivity.class.getName(), started.getComponent().getClassName());
        // The urls extra carries the fourth tab's address, the page shown when More was clicked.
        assertEquals("http://www.scores.example/league", started.getStringExtra("urls"));
    }

    /**
     * Back: goes back with history; without, leaves fullscreen video; else blanks and finishes.
     * Other keys are left to the default handling.
     */
    static void checkBack(Activity activity, WebView webView) {
        // A false return lets the key go on to the default handling.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        ShadowWebView web = shadowOf(webView);
        // With history available, back may only call goBack and must leave the screen running.
        web.setCanGoBack(true);
        back(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        Hidden hidden = new Hidden();
        // Enters fullscreen through the installed chrome client with history now off, so the next
        // back has to take the second branch.
        web.getWebChromeClient().onShowCustomView(new View(activity), hidden);
        back(activity);
        // Leaving fullscreen tells the WebView exactly once, through the callback it gave.
        assertEquals(1, hidden.calls);
        assertFalse(activity.isFinishing());

        back(activity);
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    /**
     * A fullscreen request puts the video into videoView, hides the rest and asks for landscape; a
     * second is turned away; hiding gives all back and asks for portrait.
     */
    static void checkFullscreen(Activity activity, WebView web, View videoView, View... rest) {
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        View video = new View(activity);
        Hidden first = new Hidden();
        client.onShowCustomView(video, first);
        // The shown view must be attached to videoView itself, not merely placed somewhere on the
        // screen.
        assertSame(videoView, video.getParent());
        assertEquals(View.VISIBLE, videoView.getVisibility());
        for (View view : rest) {
            assertEquals(View.GONE, view.getVisibility());
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        Hidden turnedAway = new Hidden();
        // Refusal means the new request's callback runs at once, while the first video keeps its
        // place and its callback is untouched until hide.
        client.onShowCustomView(new View(activity), turnedAway);
        assertEquals(1, turnedAway.calls);
        assertSame(videoView, video.getParent());

        client.onHideCustomView();
        assertEquals(1, first.calls);
        assertNull(video.getParent());
        assertEquals(View.GONE, videoView.getVisibility());
        for (View view : rest) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The loading view is the same object on each call, so it is built once and kept.
        assertSame(client.getVideoLoadingProgressView(), client.getVideoLoadingProgressView());
    }

    /** Rotation reaches the screen, not a new one, and switches the window's fullscreen flags. */
    static void checkRotation(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        // Copies the current configuration so that only the orientation differs in the change that
        // is sent.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // The same instance afterwards means the screen handled the change itself instead of being
        // recreated.
        assertSame(activity, controller.get());
        int flags = activity.getWindow().getAttributes().flags;
        // Each orientation is checked on both flags, so a change that sets one flag without
        // clearing the other fails.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
    }

    @Test
    public void backGoesBackElseLeavesFullscreenElseBlanksAndFinishes() {
        MainActivity activity = launch();
        checkBack(activity, webView(activity));
    }

    @Test
    public void fullscreenVideoTakesTheScreenOnceAndGivesItBack() {
        MainActivity activity = launch();
        checkFullscreen(activity, webView(activity), activity.findViewById(R.id.video_view),
                webView(activity), activity.findViewById(R.id.l01),
                activity.findViewById(R.id.toolbar));
    }

    @Test
    public void rotationSwitchesTheWindowsFullscreenFlags() {
        // Passes the controller rather than the activity, because checkRotation needs it to send
        // configuration changes.
        checkRotation(launcher().setup());
    }

    @Test
    public void pageErrorOrFailureTitleLoadsTheBundledPage() {
        MainActivity activity = launch();
        WebView web = webView(activity);
        ShadowWebView shadow = shadowOf(web);
        web.loadUrl("about:blank");
        // An ordinary title leaves the page alone; only the failure title, with its trailing
        // space, loads the bundled page.
        shadow.getWebChromeClient().onReceivedTitle(web, "首页");
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onReceivedTitle(web, "网页无法打开 ");
        assertEquals("file:///android_asset/ccc.html", shadow.getLastLoadedUrl());

        web.loadUrl("about:blank");
        // An error on a sub-resource request is ignored, even with a null error object; only a
        // main-frame error replaces the page.
        shadow.getWebViewClient().onReceivedError(web, request(false), null);
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onReceivedError(web, request(true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals("file:///android_asset/ccc.html", shadow.getLastLoadedUrl());
    }

    /** A request for the hot page, for the main page or one of its parts. */
    static WebResourceRequest request(boolean mainFrame) {
        // A dynamic proxy answers getUrl with the hot address and every other call with mainFrame,
        // which fits isForMainFrame and any other boolean getter.
        return (WebResourceRequest) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getUrl") ? Uri.parse(VMainActivityTest.HOT)
                                : mainFrame);
    }

    @Test
    public void menuShowsSettingsAndConsumesIt() {
        MainActivity activity = launch();
        // Runs queued main-thread work first, so the toolbar menu has been built before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(activity.getString(R.string.action_settings),
                menu.findItem(R.id.action_settings).getTitle().toString());
        // True means the activity consumed the settings item.
        assertTrue(menu.performIdentifierAction(R.id.action_settings, 0));
    }

    @Test
    public void webViewPausesResumesAndIsDestroyedWithTheScreen() {
        // Stops short of resume, so the first assertion shows the WebView is not resumed before
        // the screen is.
        ActivityController<MainActivity> controller = launcher().create().start();
        ShadowWebView web = shadowOf(webView(controller.get()));
        assertFalse(web.wasOnResumeCalled());
        controller.resume();
        assertTrue(web.wasOnResumeCalled());
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(web.wasDestroyCalled());
    }
}
