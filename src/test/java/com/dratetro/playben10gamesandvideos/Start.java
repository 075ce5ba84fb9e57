package com.dratetro.playben10gamesandvideos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: with the replacement server running, it launches MainActivity as the
 * launcher does, follows each screen that the app opens, and once the network settles prints the
 * screen that shows, its activity and its visible texts. Run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Host.server();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // Follows started screens until one starts nothing, settling each before asking it.
        for (Activity next = Host.next(screen); next != null; next = Host.next(screen)) {
            screen = next;
            Host.settle();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // An error can show only as a toast, so the latest one is printed too.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // A hidden view is skipped with all its children, so only what shows is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
