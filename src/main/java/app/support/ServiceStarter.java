/*
 * Starts Service using a single Intent cached in a static field and reused on later calls.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.garlevel.lojista.Service.Service;

public class ServiceStarter {

    public static Intent serviceIntent;

    public void startService(Context context){
        if (serviceIntent == null) {
            serviceIntent = new Intent(context, Service.class);
        }
        // On Android O and later it goes through startForegroundService, which expects the service
        // to call startForeground soon after; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ContextCompat.startForegroundService(context, serviceIntent);
        }else {
            context.startService(serviceIntent);
        }
        Log.d("f","ProcessMainClass: start service go!!!!");
    }
}
