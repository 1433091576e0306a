package com.garlevel.lojista.util;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;

/**
 * App-wide values. The domains start as placeholders and are replaced by the ones the licence
 * check stored (anLiverMainDomain, anLiverApiDomain).
 */
public class Constant {
    public static String MAIN_DOMAIN = "http://localhost/";
    public static String API_DOMAIN = "http://localhost/";

    /**
     * Stand-in for the licence server's answer, which PrinterHelper.checkLicense parses. It always
     * refuses: no licence key exists for this build.
     */
    public static String LICENSE_BACK_STR = "{\"success\":false,\"message\":\"This copy of the app is not licensed.\"}";

    /** The Bluetooth printer chosen in the printer dialog; null prints to the first paired one. */
    public static BluetoothConnection selectedDevice;

    /** Preference key of the chosen tone's position in the tone list. */
    public static final String TONE_ITEM_POSITION = "tone_item_position";
}
