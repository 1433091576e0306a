/*
 * Launch screen that fades in the logo, checks for a network, and opens MainActivity based on
 * license flags in PrefsHelper. With no connection it shows a dialog that outside touches cannot
 * close, and RestartOnClickListener handles its button. When licensed, loadRemoteConfig queues
 * fetches for storeColor and intentDomains that save into preferences, and MainActivity opens
 * without waiting for them.
 */
package com.garlevel.lojista.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garlevel.lojista.R;
import com.garlevel.lojista.util.Constant;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import network.ApiClient;

import api.ApiService;

import app.settings.RestartOnClickListener;

import app.support.PrefsHelper;
import app.support.RetryingCallback;
import app.support.PrinterHelper;
import app.support.UpdateCallback;

import com.google.gson.Gson;

public class SplashScreenActivity extends AppCompatActivity {
    public ImageView splashImage;
    /**
     * Only used to log the time elapsed before openMainActivity.
     */
    public long splashStartTime;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashStartTime = System.currentTimeMillis();
        setContentView(R.layout.activity_splash_screen);

        new PrefsHelper(this);
        PrinterHelper.setFullScreen(getWindow());

        splashImage = findViewById(R.id.screen_iv);

        final Animation fadeSplash = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        splashImage.startAnimation(fadeSplash);

        // getActiveNetworkInfo returns null when no network is active; a null manager is treated
        // the same, so both count as offline.
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo;

        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } else {
            networkInfo = null;
        }

        final boolean isConnected = networkInfo != null && networkInfo.isConnected();

        if (!isConnected) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_internet_error, null);

            final Button btnGoOut = dialogView.findViewById(R.id.btnGoOut);

            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            btnGoOut.setOnClickListener(new RestartOnClickListener(this, dialog));
            dialog.show();

        } else {
            // A completed check with the license flag set proceeds, and one without it shows a
            // toast and stays on this screen. With no completed check, checkLicense runs only when
            // anLiver is false; if anLiver is already true, neither branch runs.
            if (PrefsHelper.getBoolean("anLiveChecked")) {
                final boolean licenseValue = PrefsHelper.getBoolean("anLiver");
                if (licenseValue) {
                    // secondary loading
                    loadRemoteConfig();
                    // loadRemoteConfig only queues requests, so MainActivity opens at once and the
                    // results reach preferences when they arrive.
                    openMainActivity();
                } else {
                    Toast.makeText(this, "Please try to install Licensed App", Toast.LENGTH_SHORT).show();
                }
                // license already checked
            } else {
                if (!PrefsHelper.getBoolean("anLiver")) {
                    PrinterHelper.checkLicense(this, new UpdateCallback() {
                        @Override
                        public void onSuccess() {
                            // secondary loading
                            loadRemoteConfig();
                            openMainActivity();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // show toast
                            Toast.makeText(SplashScreenActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    public void openMainActivity() {
        final long endTime = System.currentTimeMillis();
        Log.d("SplashScreenActivity", "Timer: " + (endTime - splashStartTime));
        final Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so back in MainActivity cannot return
        // here.
        finish();
    }

    public final void loadRemoteConfig() {

        // API_DOMAIN changes only when a non-empty value was saved; otherwise the current Constant
        // value is kept for the client built next.
        if (!PrefsHelper.getString("anLiverApiDomain").equals("")) {
            Constant.API_DOMAIN = PrefsHelper.getString("anLiverApiDomain");
        }

        final ApiService apiService = ApiClient.getClient().create(ApiService.class);

        final Call<Object> callStoreColor = apiService.getSetting("storeColor");
        callStoreColor.enqueue(new RetryingCallback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {

                    final Gson gson = new Gson();
                    // The body arrives as a generic Gson object; serializing it back to JSON text
                    // lets org.json read "value". Example: a body with value "#FF5722" stores that
                    // string, which MainActivity later passes to Color.parseColor.
                    final String responseJson = gson.toJson(response.body());

                    try {
                        final JSONObject settingObject = new JSONObject(responseJson.trim());
                        final String setting = settingObject.getString("value");
                        PrefsHelper.putString2("storeColor", setting);
                        Log.d("SplashScreenActivity", "Preference: " + PrefsHelper.getString("storeColor"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-success status is routed through onFailure(call, e), the same entry point the
                    // second callback uses for transport failures.
                    try {
                        throw new Exception("Server error");
                    } catch (final Exception e) {
                        onFailure(call, e);
                    }
                }
            }
        });


        final Call<Object> callIntentDomains = apiService.getSetting("intentDomains");
        callIntentDomains.enqueue(new Callback<Object>() {
                                      @Override
                                      public void onResponse(final Call<Object> call,
                                                    final Response<Object> response) {
                                          Log.d("SplashScreenActivity",
                                                  "onResponse: Code: "
                                                          + response.code()
                                                          + " Successful :"
                                                          + response.isSuccessful()
                                                          + "Body :"
                                                          + response.body());
                                          // Any result other than HTTP 200 with a non-empty body
                                          // string stores "[]", so the key is always written once
                                          // a response arrives.
                                          if (response.code()
                                                  == HttpURLConnection.HTTP_OK) {
                                              if (response.isSuccessful()) {

                                                  if (!response.body().toString().equals("")) {
                                                      // Stores the body's toString(), unlike the
                                                      // storeColor callback, which reads a field from the
                                                      // Gson-serialized JSON.
                                                      PrefsHelper.putString2("intentDomains", response.body().toString());
                                                  } else {
                                                      PrefsHelper.putString2("intentDomains", "[]");
                                                  }
                                              } else {
                                                  PrefsHelper.putString2("intentDomains", "[]");
                                              }

                                          } else {
                                              PrefsHelper.putString2("intentDomains", "[]");
                                          }
                                      }

                                      @Override
                                      public void onFailure(
                                              final Call<Object> call,
                                              final Throwable t) {
                                          Log.d("SplashScreenActivity",
                                                  "onFailure: " + t.getMessage());
                                          // A transport failure also stores "[]", so this key is
                                          // written whether the call succeeds or fails.
                                          PrefsHelper.putString2("intentDomains", "[]");
                                      }
                                  }
                );

    }

}
