/*
 * Every broadcast this receiver gets, whatever its intent, leads to ServiceStarter.startService;
 * the static restartService lets other code trigger the same start without sending a broadcast.
 */
package com.garlevel.lojista.restarter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.support.ServiceStarter;

/** Starts the order service again when it was destroyed. */
public class RestartServiceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        restartService(context);
    }

    public static void restartService(Context context) {
        new ServiceStarter().startService(context);
    }
}
