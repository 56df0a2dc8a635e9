/*
 * A start-up smoke run: it launches the main screen exactly as the tests do and prints its class,
 * toolbar title, title text, bottom-bar words and loaded page. It holds no assertions, so it fails
 * only if start-up or one of the lookups throws.
 */
package com.seltevio.dlfootball;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -B test -Dtest=StartApp): opens the app from its launcher entry under
 * Robolectric and prints what its main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = MainActivityTest.launch();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle() + " / title01: "
                + ((TextView) activity.findViewById(R.id.title01)).getText());
        ViewGroup appbar = activity.findViewById(R.id.appbar);
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < appbar.getChildCount(); i++) {
            // Every bar child is cast to TextView, so a child that is not text would stop the run
            // with a ClassCastException.
            words.append(' ').append(((TextView) appbar.getChildAt(i)).getText());
        }
        System.out.println("Bottom bar:" + words);
        System.out.println("Page: "
                + shadowOf(MainActivityTest.webView(activity)).getLastLoadedUrl());
    }
}
