/*
 * Launch screen that checks connectivity and Fandom.signed before fetching the app config. When
 * both pass, it posts the package details to a config endpoint, stores the returned settings
 * through Preference and moves on to MainPage. An offline or unsigned start only shows a toast and
 * stays on this screen. The window is kept in sticky immersive full screen, and the flags are
 * reapplied whenever focus returns.
 */
package com.dratetro.playben10gamesandvideos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends Header {

    private Context context;

    private NetworkRetrofit networkRetrofit;
    private Preference preference;

    private Resources resources;
    private View decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        // Kept in a field so onWindowFocusChanged can reapply the flags.
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(flagUi());

        context = this;
        resources = getResources();
        networkRetrofit = new NetworkRetrofit( this );
        preference = new Preference( this );

        if ( !Utils.online( this ) ) {
            showToast(resources.getString(R.string.connection_error));
        } else {
            if( !Fandom.signed( this ) ) {
                showToast(resources.getString(R.string.unauth));
            } else {
                config();
            }
        }
    }

    private void config() {
        try {
            // The request body is a JSON object with the package name and build numbers;
            // NetworkRetrofit.call sends it as a POST because a param is given.
            JSONObject param = new JSONObject();
            param.put("package", getPackageName() );
            param.put("version_code", 30 );
            param.put("version_name", "30.31.32.0" );

            // The app query parameter is the wiki domain from Utils.app().
            String URL = "https://config.example/fandom.php?app=" + Utils.app();
            networkRetrofit.call(URL, param.toString()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    String body = networkRetrofit.body( response );
                    // A null body means no usable response and leaves the screen as it is, with no
                    // message.
                    if( body != null ) {
                        try {
                            JSONObject jsonObject = new JSONObject( body );
                            // A non-empty appid marks a usable config; only then are the values
                            // stored and MainPage opened.
                            if( Json.has( jsonObject,"appid" ) ) {
                                preference.config( jsonObject );
                                Intent intent = new Intent(context, MainPage.class );
                                startActivity(intent);
                                overridePendingTransition(R.anim.from_right, R.anim.to_left);
                                // finish() keeps this screen from staying beneath MainPage.
                                finish();
                            } else {
                                showToast( resources.getString(R.string.preference_failed) );
                            }
                        } catch (JSONException ignored) {
                            ignored.printStackTrace();
                            showToast( resources.getString(R.string.preference_failed) );
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) { }
            });
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags can be cleared while another window holds focus, so they are set again
        // when focus comes back.
        if(hasFocus) {
            decorView.setSystemUiVisibility(flagUi());
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit() from Header instead of the default finish.
        exit();
    }

    private int flagUi() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

}
