/*
 * Exposes methods the web page calls through the JavaScript bridge: printing orders, storing login
 * and push-token data, starting or stopping the notification service, opening printer settings,
 * changing an item's image and choosing a notification tone. Bridge calls arrive on a background
 * thread. Methods that build views or dialogs therefore re-post themselves to the UI thread, and
 * page printing is posted to the web view. Settings go through static PrefsHelper calls, which the
 * constructor prepares with a PrefsHelper for the context. The static image dialog is shared with
 * the camera and gallery click listeners, which close it.
 */
package app.webui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.connection.TcpPrinterConnection;
import app.printer.BluetoothPrintTask;
import app.printer.MainView;
import app.printer.NetworkPrintTask;
import app.service.AudioPlayerHolder;
import app.service.NotificationService;
import app.support.PrefsHelper;
import app.support.PrinterHelper;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.garlevel.lojista.R;
import com.garlevel.lojista.model.OrderData;
import com.garlevel.lojista.restarter.RestartServiceBroadcastReceiver;
import com.garlevel.lojista.ui.MainActivity;
import com.garlevel.lojista.util.Constant;

import app.settings.ShowFragmentContainerRunnable;

/**
 * Methods exposed to the JavaScript of the web page.
 */

public class WebAppInterface {
    /**
     * The click listeners cast this to Activity, so it must be an activity context.
     */
    public final Context context;
    /**
     * PrintJobRunnable prints whatever page this view shows when it runs.
     */
    public WebView webView;
    /**
     * Every UI-thread hop casts this to MainActivity.
     */
    public MainView mainView;
    /**
     * Rebuilt on each changeItemImage call.
     */
    public MaterialAlertDialogBuilder dialogBuilder;
    public View dialogView;

    /**
     * Set to the id of the item whose image dialog was opened last.
     */
    public static String pendingItemId;
    /**
     * Static so the listeners can close it; a new changeItemImage call replaces it, so only the
     * newest dialog can be reached.
     */
    public static AlertDialog imageDialog;

    public WebAppInterface(Context context, WebView webView, MainView mainView) {
        this.context = context;
        this.webView = webView;
        this.mainView = mainView;
        new PrefsHelper(this.context);
    }

    /**
     * Scans the running services for NotificationService by class name. A match counts only if it
     * runs in the foreground, so a background instance gives false.
     */
    public boolean isNotificationServiceRunning() {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (NotificationService.class.getName().equals(service.service.getClassName())) {
                    if (service.foreground) {
                        isRunning = true;
                        break;
                    }
                }
            }
        }
        return isRunning;
    }

    @JavascriptInterface
    public void printFromAndroid(final String printerType, final String orderData) {
        OrderData orderResponse = null;
        if (orderData != null)
            orderResponse = new Gson().fromJson(orderData, OrderData.class);

        switch (printerType) {
            case "network":
                // The port preference is parsed with parseInt, so a missing or non-numeric value
                // throws NumberFormatException before any printing starts.
                TcpPrinterConnection device = new TcpPrinterConnection(PrefsHelper.getString("printer_ip_address"),
                        Integer.parseInt(PrefsHelper.getString("printer_port")));
                new NetworkPrintTask(context).execute(PrinterHelper.buildReceipt(orderResponse, device));
                break;
            case "bluetooth":
                new BluetoothPrintTask(context).execute(PrinterHelper.buildReceipt(orderResponse,
                        Constant.selectedDevice));
                break;
            default:
                // Any other type, such as "" or "pdf", uses the Android print dialog on the web
                // view's thread.
                webView.post(new PrintJobRunnable(this));
                break;
        }

    }

    @JavascriptInterface
    public void registerFcm(String token, String storeId) {
        Log.d("WebAppInterface", "Receieved Token\n ID :" + storeId);
        PrefsHelper.putString2("auth_token", token);
        PrefsHelper.putString2("UserId", storeId);
        PrefsHelper.putBoolean2("LoggedIn", true);
        Log.d("WebAppInterface", "HAS SOCKET: " + PrefsHelper.getBoolean("has_socket"));
        if (PrefsHelper.getBoolean("has_socket")) {
            RestartServiceBroadcastReceiver.restartService(context);
        }
        MainActivity.sendFcmTokenToServer(token);
        // An empty store id skips the connection; a null one would throw at isEmpty.
        if (PrefsHelper.getBoolean("has_socket") && !storeId.isEmpty()) {
            AudioPlayerHolder.connect(context, storeId);
        }
    }

    @JavascriptInterface
    public void logoutStoreOwner() {
        PrefsHelper.remove2("LoggedIn");
        PrefsHelper.remove2("UserId");
    }

    @JavascriptInterface
    public void startNotificationService() {

        if (!isNotificationServiceRunning()) {
            Intent dataIntent = new Intent(context, NotificationService.class);
            dataIntent.setAction("start_notification_service");
            // start the service, if it is not running
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on, starting a service from the background needs
                // startForegroundService, and the service must then enter the foreground.
                ContextCompat.startForegroundService(context, dataIntent);
            } else {
                context.startService(dataIntent);
            }

            Toast.makeText(context, "Serviço de notificação iniciado", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void stopNotificationService() {
        if (isNotificationServiceRunning()) {
            // running, stop the service
            Intent dataIntent = new Intent(context, NotificationService.class);
            dataIntent.setAction("stop_notification_service");
            // The stop request goes through startService with a stop action, so the service itself
            // handles shutting down.
            context.startService(dataIntent);
            // detach the database listener
            if (AudioPlayerHolder.listener != null) {
                AudioPlayerHolder.query.removeEventListener(AudioPlayerHolder.listener);
                // Clearing the field makes the null check skip removal on a later stop.
                AudioPlayerHolder.listener = null;
            }
            Toast.makeText(context, "Serviço de notificação interrompido", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void openPrinterSettings() {
        MainActivity activity = (MainActivity) mainView;
        // The settings fragment is shown on the UI thread because this method is called on the
        // bridge thread.
        activity.runOnUiThread(new ShowFragmentContainerRunnable(activity));
    }

    @JavascriptInterface
    public void changeItemImage(String itemId) {
        // The page calls in on the bridge thread; views and dialogs are built on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ((MainActivity) mainView).runOnUiThread(() -> changeItemImage(itemId));
            return;
        }
        pendingItemId = itemId;
        dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_image_change, null, false);
        dialogBuilder = new MaterialAlertDialogBuilder(context);
        MaterialCardView cameraBtn = dialogView.findViewById(R.id.cameraButton);
        MaterialCardView galleryBtn = dialogView.findViewById(R.id.galleryButton);

        // Both listeners get the same item id, so whichever source the user picks updates that
        // item.
        cameraBtn.setOnClickListener(new CameraClickListener(this, itemId));
        galleryBtn.setOnClickListener(new GalleryClickListener(this, itemId));
        dialogBuilder.setView(dialogView);
        // Stored statically before it is shown, so the listeners can close it when a choice is
        // tapped.
        imageDialog = dialogBuilder.create();
        imageDialog.show();
    }

    @JavascriptInterface
    public void openPushNotificationToneSettings() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ((MainActivity) mainView).runOnUiThread(this::openPushNotificationToneSettings);
            return;
        }

        // The one-element arrays let the dialog's separate listener objects read and change shared
        // values after this method returns.
        final int[] selectedResourceIds = new int[1];
        final String[] selectedItem = {""};
        final int[] toneLocation = new int[1];
        String[] labels = {"Alerta 1", "Alerta 2", "Alerta 3", "Alerta 4", "Alerta 5", "Alerta 6",
                "Alerta 7", "Chime 1", "Chime 2", "Chime 3", "Chime 4"};
        // Parallel to labels, 11 entries each. Index i plays resource i; for example, index 1,
        // "Alerta 2", plays R.raw.alert_1.
        int[] rawResources = {R.raw.alert_notification, R.raw.alert_1, R.raw.alert_2, R.raw.alert_3, R.raw.alert_4,
                R.raw.alert_5, R.raw.alert_6, R.raw.chime_1, R.raw.chime_2, R.raw.chime_3, R.raw.chime_4};

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // Example: a stored 3 preselects "Alerta 4". A stored 0 and no stored value both select
        // index 0, and a stored value above 10 would throw at the array lookup below.
        if (PrefsHelper.getInt(Constant.TONE_ITEM_POSITION) != 0) {
            toneLocation[0] = PrefsHelper.getInt(Constant.TONE_ITEM_POSITION);
        }
        // OK without a tap keeps the shown choice, so its tone is the starting one.
        selectedResourceIds[0] = rawResources[toneLocation[0]];
        // A single player is shared by the cancel, OK and item handlers of this dialog.
        MediaPlayer player = new MediaPlayer();
        builder.setTitle(context.getResources().getString(R.string.confirmationDialogTitle));
        DialogInterface.OnClickListener negativeHandler = new StopPlayerClickListener(player);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), negativeHandler);
        DialogInterface.OnClickListener positiveHandler = new ToneConfirmClickListener(player, toneLocation, selectedResourceIds);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), positiveHandler);
        DialogInterface.OnClickListener itemSelected = new ToneItemClickListener(this, selectedItem, labels, selectedResourceIds,
                rawResources, toneLocation, player);
        // The saved position is shown as the checked item.
        builder.setSingleChoiceItems(labels, toneLocation[0], itemSelected);
        // Each opening has its own player, released when the dialog closes.
        builder.setOnDismissListener(dialog -> player.release());
        builder.create();
        // Without this reset, a tap after a preview ends naturally would call setDataSource on a
        // player that is not idle.
        player.setOnCompletionListener(new ResetOnCompletionListener(player));
        builder.create().show();
    }
}
