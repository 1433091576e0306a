/*
 * Handles a tap on the camera choice of the item image dialog. When camera permission is granted,
 * or the OS is older than runtime permissions, it opens the image picker for the item and closes
 * the dialog. Otherwise it requests permission with request code 100. A private preferences flag,
 * which defaults to true, records whether the request has been made before. When that flag is
 * false and no rationale may be shown, it shows a settings hint instead of asking again.
 */
package app.webui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.support.PrinterHelper;

import com.google.android.material.snackbar.Snackbar;
import com.garlevel.lojista.R;

public final class CameraClickListener implements View.OnClickListener {
    public final WebAppInterface host;
    public final String itemId;

    public CameraClickListener(WebAppInterface host, String itemId) {
        this.host = host;
        this.itemId = itemId;
    }

    @Override
    public final void onClick(View view) {
        Context context = host.context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED) {
            // A rationale is offered only after an earlier denial, so asking again here can still
            // show the system prompt.
            if (((Activity) context).shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                ActivityCompat.requestPermissions((Activity) host.context,
                        new String[]{"android.permission.CAMERA"}, 100);
            } else {
                Log.d("Inside Else block", "checkPermission: "
                        + context.getSharedPreferences("PREFS_FILE_NAME", Context.MODE_PRIVATE)
                        .getBoolean("android.permission.CAMERA", true));
                if (!context.getSharedPreferences("PREFS_FILE_NAME", Context.MODE_PRIVATE)
                        .getBoolean("android.permission.CAMERA", true)) {
                    // Asked before and no rationale may be shown: point the user to the settings
                    Snackbar.make(((Activity) host.context).findViewById(R.id.webChart),
                            "V\u00e1 para Configura\u00e7\u00f5es e conceda permiss\u00e3o para usar este recurso. ",
                            Snackbar.LENGTH_INDEFINITE).show();
                    return;
                }
                // First request: the flag is set to false before asking, so a later refusal with
                // no rationale takes the settings-hint branch above.
                context.getSharedPreferences("PREFS_FILE_NAME", Context.MODE_PRIVATE).edit()
                        .putBoolean("android.permission.CAMERA", false).apply();
                ActivityCompat.requestPermissions((Activity) host.context,
                        new String[]{"android.permission.CAMERA"}, 100);
            }
        } else {
            // The dialog is reached through the static field that WebAppInterface.changeItemImage
            // set, so this closes the most recently shown image dialog.
            PrinterHelper.openImagePicker((Activity) host.context, itemId);
            WebAppInterface.imageDialog.dismiss();
        }
    }
}
