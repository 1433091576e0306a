package app.support;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.garlevel.lojista.Hosts;
import com.garlevel.lojista.model.OrderData;
import com.garlevel.lojista.ui.MainActivity;
import com.garlevel.lojista.util.Constant;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;

import app.printing.PrintJob2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingTest.SpoolerPrintManager.class)
public class PrintingTest {
    public static final String ORDER = "{\"unique_order_id\":\"OD-77\",\"created_at\":\"2026-12-16 13:05:00\",\"delivery_type\":1,"
            + "\"address\":\"Rua B, 20\",\"restaurant_charge\":\"2.00\",\"tax_amount\":\"1.50\",\"total\":\"47.50\","
            + "\"restaurant\":{\"name\":\"Loja Azul\",\"address\":\"Rua A, 10\"},\"user\":{\"name\":\"Ana\",\"phone\":\"5511\"},"
            + "\"orderitems\":[{\"name\":\"Pizza\",\"quantity\":2,\"price\":\"10.5\",\"order_item_addons\":[{\"addon_name\":\"Mel\",\"addon_price\":\"0.5\"}]},"
            + "{\"name\":\"Burger Especial da Casa\",\"quantity\":2,\"price\":\"10\",\"order_item_addons\":"
            + "[{\"addon_name\":\"Bacon\",\"addon_price\":\"1.5\"},{\"addon_name\":\"Queijo\",\"addon_price\":\"1\"}]}]}";
    static String spooled;

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        Hosts.licensed("https://shop.example/", "https://api.example/");
        for (String flag : new String[]{"store_name", "store_address", "order_id", "order_datetime", "customer_name",
                "customer_phone", "delivery_type", "delivery_address"}) {
            PrefsHelper.putBoolean2("printer_show_" + flag, true);
        }
        for (String label : new String[]{"qty", "item", "price", "total", "store_charge", "tax", "delivery_order"}) {
            PrefsHelper.putString2("printer_" + label + "_label", label.toUpperCase());
        }
        PrefsHelper.putString2("storeName", "\"Loja Azul\"");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Constant.selectedDevice = null;
    }

    @Test
    public void networkOrderArrivesAtThePrinterPortAsEscPos() throws Exception {
        try (ServerSocket printer = new ServerSocket(0)) {
            PrefsHelper.putString2("printer_ip_address", "127.0.0.1");
            PrefsHelper.putString2("printer_port", String.valueOf(printer.getLocalPort()));
            activity.jsBridge.printFromAndroid("network", ORDER);
            Socket connection = printer.accept();
            String received = new String(connection.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(received.startsWith("\u001b@"));
            assertTrue(received.contains("\u001d!\u0011Loja Azul\u001d!\u0000"));
            assertTrue(received.contains("\u001b-\u0001Loja Azul\u001b-\u0000"));
            assertTrue(received.contains("#OD-77") && received.contains("16-12-2026 01:05:00 PM"));
            assertTrue(received.contains("\u001bE\u0001DELIVERY_ORDER\u001bE\u0000"));
            assertTrue(received.contains("22.0") && received.contains("25.0") && received.contains("47.50"));
            assertTrue(received.endsWith("\u001bd\u0003"));
            Hosts.waitFor(() -> "Printed".equals(ShadowToast.getTextOfLatestToast()));
            printer.close();
            activity.jsBridge.printFromAndroid("network", ORDER);
            Hosts.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Printer not available"));
        }
    }

    @Test
    public void bluetoothOrderGoesToTheFirstPairedPrinterWhenNoneIsChosen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothDevice device = pairedPrinters("Printer A").iterator().next();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothConnection.SERIAL_PORT);
        PipedInputStream sink = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(sink));

        activity.jsBridge.printFromAndroid("bluetooth", ORDER);
        Hosts.waitFor(() -> "Printed".equals(ShadowToast.getTextOfLatestToast()));
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        assertTrue(new String(bytes, StandardCharsets.ISO_8859_1).contains("Burger Especial"));
    }

    @Test
    public void otherTypesGoToAndroidPrintService() {
        activity.jsBridge.printFromAndroid("android", null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Lojista Document COIL", spooled);
    }

    @Test
    public void printerDialogListsDefaultThenBondedDevicesAndSetsTheChoice() {
        pairedPrinters("Printer A", "Printer B");
        PrinterHelper.showPrinterDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Default printer", "Printer A", "Printer B"), Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(2);
        assertEquals("Printer B", Constant.selectedDevice.getDevice().getName());
        shadowOf(dialog).clickOnItem(0);
        assertNull(Constant.selectedDevice);
    }

    @Test
    public void receiptLayoutFollowsSizeFlagsLabelsAndFooter() {
        OrderData order = new Gson().fromJson(ORDER, OrderData.class);
        PrefsHelper.putString2("printer_custom_footer_subtitle_label", "Obrigado pela preferencia, volte sempre que quiser pedir de novo aqui");
        String wide = PrinterHelper.buildReceipt(order, null).text;
        assertTrue(wide.contains("[L]2[L]Pizza (Mel)[L][C]10.5[R]22.0\n"));
        assertTrue(wide.contains("[L]2[L]Burger Especial [L][C]10[R]25.0\n[L][L]da Casa (Bacon[L][C][R]\n[L][L]Queijo)[L][C][R]\n"));
        assertTrue(wide.contains("[L]QTY[L]ITEM[L][C]PRICE[R]TOTAL\n"));
        assertTrue(wide.contains("[L]STORE_CHARGE[R]2.00\n[L]TAX[R]1.50\n"));
        assertTrue(wide.contains("[L]Obrigado pela preferencia, volte sempre que\n[L]quiser pedir de novo aqui\n"));
        assertEquals(48, PrinterHelper.buildReceipt(order, null).printerNbrCharactersPerLine);

        PrefsHelper.preferences.edit().putFloat("printer_printing_size", 48).commit();
        PrefsHelper.putBoolean2("printer_show_customer_phone", false);
        PrefsHelper.putString2("printer_tax_label", "");
        PrintJob2 narrow = PrinterHelper.buildReceipt(order, null);
        assertEquals(32, narrow.printerNbrCharactersPerLine);
        assertTrue(narrow.text.contains("[L]2[L]Pizza (Mel)[L][R]22.0\n"));
        assertTrue(narrow.text.contains("[L]QTY[L]ITEM[R]TOTAL\n"));
        assertFalse(narrow.text.contains("5511") || narrow.text.contains("[L]TAX"));
    }

    @Test
    public void markupBecomesColumnsAndStyleCommands() {
        PrintJob2 job = new PrintJob2(null, 203, 48, 12);
        job.text = "[L]ab[R]<b>cd</b>\n[C]<u>x</u>\n[C]<font size='big'>ok</font>";
        String bytes = new String(job.toBytes(), StandardCharsets.ISO_8859_1);
        assertEquals("\u001b@ab        \u001bE\u0001cd\u001bE\u0000\n     \u001b-\u0001x\u001b-\u0000      \n"
                + "    \u001d!\u0011ok\u001d!\u0000    \n\u001bd\u0003", bytes);
    }

    private static LinkedHashSet<BluetoothDevice> pairedPrinters(String... names) {
        LinkedHashSet<BluetoothDevice> devices = new LinkedHashSet<>();
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:5" + i);
            shadowOf(device).setName(names[i]);
            devices.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return devices;
    }

    /** Robolectric has no print spooler: this stands in for the system print service. */
    @Implements(PrintManager.class)
    public static class SpoolerPrintManager {
        @RealObject
        PrintManager realManager;
        PrintJobInfo info = new PrintJobInfo.Builder(null).build();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            spooled = name + " " + attributes.getMediaSize().getId();
            return ReflectionHelpers.callConstructor(PrintJob.class, ClassParameter.from(PrintJobInfo.class, info),
                    ClassParameter.from(PrintManager.class, realManager));
        }

        @Implementation
        protected PrintJobInfo getPrintJobInfo(PrintJobId id) {
            return info;
        }
    }
}
