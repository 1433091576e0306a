/*
 * Drives the printer settings screen through MainActivity. openPrinterSettings swaps the web view
 * for the fragment container. Save writes edits to the preferences, to the fragment's valueMap and
 * to the page's localStorage, and Back restores and reloads the web view. Fields left untouched
 * are not written.
 */
package app.settings;

import android.os.Looper;
import android.view.View;

import com.garlevel.lojista.R;
import com.garlevel.lojista.ui.MainActivity;

import com.garlevel.lojista.Hosts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.support.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsFragmentTest {

    private PrinterSettingsFragment openSettings(MainActivity[] holder) {
        Hosts.licensed("https://shop.example/", "https://api.example/");
        // The preferences are seeded before the activity is built, so the fragment opens with them
        // as its starting values.
        PrefsHelper.putBoolean2("printer_show_order_id", true);
        PrefsHelper.putString2("printer_tax_label", "Imposto");
        PrefsHelper.putString2("printer_connection_method", "network");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        holder[0] = activity;
        activity.jsBridge.openPrinterSettings();
        // Idling lets the fragment transaction commit so findFragmentById can return the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (PrinterSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    @Test
    public void settingsShowEditSaveToBothPlacesAndBackCloses() {
        MainActivity[] holder = new MainActivity[1];
        PrinterSettingsFragment settings = openSettings(holder);
        MainActivity activity = holder[0];
        assertEquals(View.VISIBLE, MainActivity.fragmentContainer.getVisibility());
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        assertTrue(settings.binding.showOrderIdSwitch.isChecked());
        assertEquals("Imposto", settings.binding.taxLabelInput.getText().toString());
        // The thermal options stay hidden until the enable switch is checked, as the next step
        // shows.
        assertEquals(View.GONE, settings.binding.thermalPrinterOptions.getVisibility());

        settings.binding.enableThermalPrinterSwitch.setChecked(true);
        assertEquals(View.VISIBLE, settings.binding.thermalPrinterOptions.getVisibility());
        // The 48 radio is stored as the float 48, and the Android print radio replaces the seeded
        // network method.
        settings.binding.printingSizeGroup.check(R.id.size48Radio);
        settings.binding.androidPrintRadio.performClick();
        settings.binding.showOrderDatetimeSwitch.setChecked(true);
        settings.binding.totalLabelInput.setText("Total geral");
        settings.binding.ipAddressInput.setText("127.0.0.1");
        settings.binding.portInput.setText("9100");
        settings.binding.saveButton.performClick();

        assertTrue(PrefsHelper.getBoolean("printer_enable_thermal_printer"));
        assertEquals(48f, PrefsHelper.getFloat("printer_printing_size"), 0);
        assertEquals("android", PrefsHelper.getString("printer_connection_method"));
        assertTrue(PrefsHelper.getBoolean("printer_show_order_datetime"));
        assertEquals("Total geral", PrefsHelper.getString("printer_total_label"));
        assertEquals("9100", PrefsHelper.getString("printer_port"));
        assertEquals("Total geral", settings.valueMap.get("printer_total_label"));
        assertEquals("true", settings.valueMap.get("printer_show_order_datetime"));
        // Saving also runs a localStorage.setItem script in the web view, so the web page sees the
        // same settings.
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().startsWith("localStorage.setItem("));
        assertEquals("Saved Settings", ShadowToast.getTextOfLatestToast());
        // A receipt built right after saving already uses the new total label, with the order's
        // total of 47.50 on the right.
        assertTrue(app.support.PrinterHelper.buildReceipt(new com.google.gson.Gson().fromJson(
                app.support.PrintingTest.ORDER, com.garlevel.lojista.model.OrderData.class), null).text.contains("[L]Total geral[R]47.50"));

        settings.binding.backButton.performClick();
        assertEquals(View.GONE, MainActivity.fragmentContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // Back hides the fragment container, shows the web view and reloads it once.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void untouchedFieldsAreNotWrittenAndBluetoothAsksForPermission() {
        MainActivity[] holder = new MainActivity[1];
        PrinterSettingsFragment settings = openSettings(holder);
        settings.binding.bluetoothRadio.performClick();
        // Picking Bluetooth asks for a runtime permission with request code 104.
        assertEquals(104, shadowOf(holder[0]).getLastRequestedPermission().requestCode);
        settings.binding.saveButton.performClick();

        // The untouched tax field leaves taxLabel null and no valueMap entry, so the seeded
        // Imposto survives the save while the connection method does change.
        assertNull(settings.taxLabel);
        assertFalse(settings.valueMap.containsKey("printer_tax_label"));
        assertFalse(settings.valueMap.containsKey("printer_enable_thermal_printer"));
        assertEquals("Imposto", PrefsHelper.getString("printer_tax_label"));
        assertEquals("bluetooth", PrefsHelper.getString("printer_connection_method"));
    }
}
