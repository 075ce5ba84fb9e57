package com.dratetro.playben10gamesandvideos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import replacement.ReplacementServer;

/**
 * Runs the app inside Robolectric as a phone would: with the replacement server, the main looper
 * turning while replies come in, and each screen that the app starts opened in turn.
 */
final class Host {

    private Host() { }

    /**
     * Every helper below goes through here, so one run after ReplacementServer.stop starts the
     * replacement again.
     */
    static ReplacementServer server() {
        try {
            return ReplacementServer.start();
        } catch (Exception e) {
            // Unchecked, so callers and lambdas need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** This app's config at the replacement, for a test to change before the launch. */
    static JSONObject config() {
        try {
            // Keyed by Utils.app(); a change counts only if it is made before the launch fetches
            // the config.
            return server().data().getJSONObject("configs").getJSONObject(Utils.app());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the main looper until the condition holds; fails after twenty seconds. */
    static void until(BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Wall-clock, so the deadline also counts time the app's background threads take.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            main.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("the app did not get there in twenty seconds");
            }
            try {
                // Gives the OkHttp threads and the replacement 20 ms of work between turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Turns the main looper until the network settles: no app call open (OkHttp names a thread
     * after the URL it is calling), no request open at the replacement, nothing left to run.
     */
    static void settle() {
        ReplacementServer server = server();
        // An array, so the lambda can change the count.
        int[] calm = {0};
        until(() -> {
            boolean calling = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(thread -> thread.getName().startsWith("OkHttp http"));
            boolean idle = !calling && server.idle() && shadowOf(Looper.getMainLooper()).isIdle();
            // Calm must hold on five checks in a row, at least four 20 ms sleeps apart, so a reply
            // whose handler posts more work is not taken for the end.
            calm[0] = idle ? calm[0] + 1 : 0;
            return calm[0] >= 5;
        });
    }

    /** Launches the app as the launcher does and returns the home page that it opens. */
    static MainPage home() {
        server();
        MainActivity launch = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settled twice: once for the launch screen's fetch, once for the home page's own loading.
        settle();
        MainPage home = next(launch);
        if (home == null) {
            fail("the launch screen opened no home page");
        }
        settle();
        return home;
    }

    /** The titles that a grid of tiles shows, in its order. */
    static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) tile(grid, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Taps the tile at the position, as bound by the grid's adapter. */
    static void tap(RecyclerView grid, int position) {
        tile(grid, position).performClick();
    }

    @SuppressWarnings("unchecked")
    private static View tile(RecyclerView grid, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        // Binds into a fresh holder rather than finding an on-screen child, so positions off
        // screen can still be read and tapped.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Opens the screen that the given one started last, as the system would, or returns null. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent, so each started screen is opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Built with the same intent, so the screen gets the extras it was started with.
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
