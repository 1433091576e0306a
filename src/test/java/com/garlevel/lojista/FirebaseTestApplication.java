package com.garlevel.lojista;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application under Robolectric, which starts no manifest provider: does what
 * FirebaseInitProvider does on a device. FirebaseApp's instances outlive each test's application.
 */
public class FirebaseTestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
    }
}
