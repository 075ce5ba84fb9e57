package com.dratetro.playben10gamesandvideos;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the app's screens: it gives each one its Ads, pauses and resumes them with the screen,
 * and holds the overflow menu whose Exit item leaves the app.
 */
public class Header extends AppCompatActivity {

    protected Ads ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Created in onCreate, so onPause and onResume here can always use it.
        ads = new Ads( this );
    }

    @Override
    protected void onPause() {
        // Ads pause before the activity does, and resume only after it has resumed.
        ads.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ads.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.header, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == R.id.exit ) {
            exit();
            return true;
        }
        // Items other than Exit, such as Up, get the default handling.
        return super.onOptionsItemSelected( item );
    }

    /**
     * Closes every screen of the app's task.
     */
    public void exit() {
        finishAffinity();
    }

}
