/*
 * Tests the in-app browser screen as More starts it from the main screen, with the hot address
 * handed over. Each test builds the main screen, clicks the hot tab and More, then runs the
 * browser through setup. The back, fullscreen and rotation checks come from MainActivityTest,
 * given this screen's own views. Go swaps in a new WebView, so the helpers look it up again from
 * contentwebView02 rather than keeping one.
 */
package com.seltevio.dlfootball;

import static com.seltevio.dlfootball.MainActivityTest.checkBack;
import static com.seltevio.dlfootball.MainActivityTest.checkFullscreen;
import static com.seltevio.dlfootball.MainActivityTest.checkRotation;
import static com.seltevio.dlfootball.MainActivityTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VMainActivityTest {

    /**
     * Shared with MainActivityTest, whose fake requests use it as their address.
     */
    static final String HOT = "http://www.scores.example/hot";

    /** The browser as the main screen's More starts it, after the hot tab was chosen. */
    static ActivityController<VMainActivity> browser() {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.id_indicator_one).performClick();
        // The intent comes from the main screen's real More click, so the urls extra is exactly
        // what that screen sends.
        return Robolectric.buildActivity(VMainActivity.class, MainActivityTest.more(main));
    }

    /** The WebView in contentwebView02, the one the screen now uses. */
    static WebView webView(VMainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.contentwebView02)).getChildAt(0);
    }

    static EditText field(VMainActivity activity) {
        return activity.findViewById(R.id.blackOutNumber);
    }

    static void touchUp(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Sends only an up event at height 1; x decides whether the touch lands on the field's
        // text or on its right-hand icon.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    static ListPopupWindow latestList() {
        // Robolectric records the last list popup created, so a different object here means a new
        // list was opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
    }

    @Test
    public void opensTheHandedAddressAndShowsIt() {
        VMainActivity activity = browser().setup().get();
        assertEquals(HOT, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(HOT, field(activity).getText().toString());
    }

    @Test
    public void goLoadsTheTypedAddress() {
        VMainActivity activity = browser().setup().get();
        // Kept because Go replaces it; the new WebView is looked up again below.
        WebView old = webView(activity);
        field(activity).setText("http://www.scores.example/follow");
        activity.findViewById(R.id.enters).performClick();
        assertEquals("http://www.scores.example/follow",
                shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(shadowOf(old).wasDestroyCalled());
        // One child left shows the old WebView was removed from the frame, not only destroyed.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.contentwebView02)).getChildCount());
    }

    @Test
    public void forwardGoesForward() {
        VMainActivity activity = browser().setup().get();
        WebView web = webView(activity);
        // Two history entries and a step back to the first leave one step forward for the button
        // to take.
        shadowOf(web).pushEntryToHistory(HOT);
        shadowOf(web).pushEntryToHistory("http://www.scores.example/video");
        web.goBack();
        assertEquals(HOT, web.getUrl());
        activity.findViewById(R.id.goforwards).performClick();
        assertEquals("http://www.scores.example/video", web.getUrl());
    }

    @Test
    public void focusOrTheIconOpensTheAddressListAndPickingFillsTheField() {
        VMainActivity activity = browser().setup().get();
        EditText field = field(activity);
        ListPopupWindow before = latestList();
        // The field has focus after start-up, and that focus alone already opened the list.
        assertTrue(field.hasFocus() && before.isShowing());
        before.dismiss();
        touchUp(field, 0);
        // A touch at the left edge opens nothing new, so the latest list is still the dismissed
        // one.
        assertSame(before, latestList());

        // The last pixel column counts as the icon, which opens a fresh list.
        touchUp(field, field.getWidth() - 1);
        ListPopupWindow list = latestList();
        assertTrue(list != before && list.isShowing());
        String[] addresses = activity.getResources().getStringArray(R.array.urlname);
        assertEquals(addresses.length, list.getListView().getAdapter().getCount());
        // Index 1 shows that the list keeps the array's order and that picking copies the entry's
        // text.
        assertEquals(addresses[1], list.getListView().getAdapter().getItem(1));
        list.performItemClick(1);
        assertEquals(addresses[1], field.getText().toString());
    }

    @Test
    public void backGoesBackElseLeavesFullscreenElseBlanksAndFinishes() {
        VMainActivity activity = browser().setup().get();
        checkBack(activity, webView(activity));
    }

    @Test
    public void fullscreenVideoTakesTheScreenOnceAndGivesItBackWithTheAddress() {
        VMainActivity activity = browser().setup().get();
        // Cleared first, so the assert after the check proves that hiding the video writes the
        // address back.
        field(activity).setText("");
        // Here the address field and the layoutmenus bar are hidden along with the WebView.
        checkFullscreen(activity, webView(activity), activity.findViewById(R.id.video_view2),
                webView(activity), activity.findViewById(R.id.layoutmenus), field(activity));
        assertEquals(HOT, field(activity).getText().toString());
    }

    @Test
    public void rotationSwitchesTheWindowsFullscreenFlags() {
        checkRotation(browser().setup());
    }

    @Test
    public void failureTitleLoadsTheBundledIndexPage() throws Exception {
        VMainActivity activity = browser().setup().get();
        WebView web = webView(activity);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "网页无法打开 ");
        // This screen falls back to index.html, not to the main screen's ccc.html.
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(read(activity.getAssets().open("index.html")).contains("<title>"));
    }

    @Test
    public void menuShowsSettingsAndConsumesIt() {
        VMainActivity activity = browser().setup().get();
        // The PopupMenu only supplies an empty Menu to inflate into; it is never shown.
        Menu menu = new PopupMenu(activity, field(activity)).getMenu();
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        assertEquals(activity.getString(R.string.action_settings),
                menu.findItem(R.id.action_settings).getTitle());
        // clickMenuItem returns true when the activity handles the settings item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }
}
