/*
 * Static helpers for a Bluetooth receipt printer and a few screen tasks. showPrinterDialog lists
 * printer connections and hands the user's choice to PrinterSelectListener, which stores it in
 * Constant.selectedDevice. buildReceipt turns an OrderData into a PrintJob2 whose text uses the
 * printer library's [C], [L] and [R] alignment tags, and reads its labels and show flags from
 * PrefsHelper. Those reads go through PrefsHelper's static preferences, so a PrefsHelper must have
 * been constructed first; checkLicense constructs one itself. buildReceipt relies on
 * buildSeparator, getDateTime and getItemOnNewLine for its rules, timestamp and long item names.
 */
package app.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebStorage;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.garlevel.lojista.model.OrderData;
import com.garlevel.lojista.model.OrderItemAddonsItem;
import com.garlevel.lojista.model.OrderitemsItem;
import com.garlevel.lojista.ui.ImagePickerActivity;
import com.garlevel.lojista.util.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.printing.PrintJob2;

public class PrinterHelper {
    public static final int paperSize = 0;


    /**
     * The lint check for the Bluetooth permission is silenced, so the caller must already hold it
     * before device names are read.
     */
    @SuppressLint("MissingPermission")
    public static void showPrinterDialog(Context context) {

        // If getList returns null, no dialog appears and Constant.selectedDevice keeps its earlier
        // value.
        BluetoothConnection[] devices = new BluetoothPrintersConnections().getList();

        if (devices != null) {
            // Get a String array of all the Bluetooth Device names
            String[] stringDevices = new String[devices.length + 1];
            // Index 0 is the extra default entry, so device k lands at index k + 1;
            // PrinterSelectListener undoes this shift with which - 1.
            stringDevices[0] = "Default printer";
            int i = 0;
            for (BluetoothConnection device : devices) {
                // i is incremented before the assignment so the first device fills index 1, not
                // the default slot.
                i++;
                stringDevices[i] = device.getDevice().getName();
            }

            // Create an alert dialog, with set items and a title
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Bluetooth printer selection");
            dialog.setItems(stringDevices, new PrinterSelectListener(devices));
            AlertDialog alert = dialog.create();
            // Touching outside does not dismiss the dialog, so it stays until an entry is picked
            // or it is cancelled with back.
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }
    public static void checkLicense(Context ctx, UpdateCallback licenseListener) {
        PrefsHelper prefsHelper = new PrefsHelper(ctx);
        // The license response comes from the stored Constant.LICENSE_BACK_STR and is parsed as
        // JSON; nothing is fetched here.
        String str=Constant.LICENSE_BACK_STR;
        boolean success = false;
        String message = null;
        String base_url = null;
        String api_url = null;
        int has_socket = 0;
        try {
            JSONObject jsonObject =new JSONObject(str);
            // getBoolean throws if success is missing; the jump to the catch then skips both
            // listener callbacks.
            success = jsonObject.getBoolean("success");
            // Both domain keys must be present to read them. Otherwise the message key is read,
            // and if it is also absent getString throws and no callback runs.
            if (jsonObject.has("base_url") && jsonObject.has("main_domain")) {
                base_url = jsonObject.getString("base_url");
                api_url = jsonObject.getString("main_domain");

            } else {
                message = jsonObject.getString("message");
            }

            if(jsonObject.has("has_socket")) {
                // has_socket is saved as a boolean, so any nonzero number becomes true.
                has_socket = jsonObject.getInt("has_socket");
                prefsHelper.putBoolean2("has_socket", has_socket != 0);
            }

            if(success) {
                WebStorage webStorage = WebStorage.getInstance();
                // Stored web data is wiped before the new domains are saved.
                webStorage.deleteAllData();
                prefsHelper.putBoolean2("anLiver", success);
                prefsHelper.putString2("anLiverMainDomain", "https://" + base_url + "/");
                prefsHelper.putString2("anLiverApiDomain", "https://" + api_url + "/");

                licenseListener.onSuccess();
            } else {
                // On failure message is passed, which stays null when both domain keys were
                // present.
                licenseListener.onError(message);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the try block, so anLiveChecked becomes true on success, on error and on
        // a parse failure alike.
        prefsHelper.putBoolean2("anLiveChecked", true);

    }

    /**
     * Builds the whole receipt as one tagged string in a fixed order: store name, store block,
     * customer block, column headings, items, other charges, total and footer, each section closed
     * by a dash rule.
     */
    public static PrintJob2 buildReceipt(OrderData orderData, DeviceConnection printerConnection) {
        int lengthSeparator;
        PrintJob2 printJob;
        // separator length depends on the printer width
        if (PrefsHelper.getFloat("printer_printing_size") == 48) {
            lengthSeparator = 32;
            printJob = new PrintJob2(printerConnection, 203, 48, lengthSeparator);
        } else {
            lengthSeparator = 48;
            printJob = new PrintJob2(printerConnection, 203, 72, lengthSeparator);
        }

        StringBuilder text =
                new StringBuilder();

        // Double quotes are stripped from the stored store name; a missing name leaves an empty
        // big-font line.
        text.append("\n[C]<font size='big'>").append(PrefsHelper.getString("storeName").replaceAll("\"", "")).append("</font>\n");
        text.append("[C]").append(buildSeparator(lengthSeparator)).append("\n");
        String restaurantSection = "";
        // Each show flag defaults to false when unset, so nothing in this block prints until the
        // setting is turned on.
        if (PrefsHelper.getBoolean("printer_show_store_name"))
            restaurantSection = "[C]<u>" + orderData.getRestaurant().getName() + "</u>\n";
        if (PrefsHelper.getBoolean("printer_show_store_address"))
            restaurantSection += "[C]" + orderData.getRestaurant().getAddress() + "\n";
        if (PrefsHelper.getBoolean("printer_show_order_id"))
            restaurantSection += "[C]" + "#".concat(orderData.getUniqueOrderId()) + "\n";
        if (PrefsHelper.getBoolean("printer_show_order_datetime"))
            restaurantSection += "[C] " + getDateTime(orderData.getCreatedAt())+ "\n";
        text.append(restaurantSection);
        text.append("[C]").append(buildSeparator(lengthSeparator)).append("\n");

        // The customer heading always prints, even with both customer flags off.
        String header = "[C]<u>" + PrefsHelper.getString("printer_customer_details_label") + "</u>\n";
        if (PrefsHelper.getBoolean("printer_show_customer_name"))
            header += "[C]" + orderData.getUser().getName() + "\n";

        if(PrefsHelper.getBoolean("printer_show_customer_phone"))
            header += "[C]" + orderData.getUser().getPhone() + "\n";
        header += "[C]" + buildSeparator(lengthSeparator) + "\n";
        // With no braces the else belongs to the inner deliveryType test, so the pickup label
        // prints only when printer_show_delivery_type is on and the type is not 1.
        if (PrefsHelper.getBoolean("printer_show_delivery_type"))
            if (orderData.getDeliveryType() == 1)
                header += "[C]" + "<b>" + PrefsHelper.getString("printer_delivery_order_label") + "</b>" + "\n";
            else
                header += "[C]" + "<b>" + PrefsHelper.getString("printer_selfpickup_order_label") + "</b>" + "\n";
        // The address line needs both the flag and delivery type 1; self pickup never prints an
        // address.
        if (PrefsHelper.getBoolean("printer_show_delivery_address"))
            if (orderData.getDeliveryType() == 1)
                header += "[C]" + orderData.getAddress() + "\n";
        text.append(header);
        text.append("[C]").append(buildSeparator(lengthSeparator)).append("\n");

        String listItem = "";
        // Headings mirror the item rows: the narrow layout has quantity, item and total, the wide
        // one adds a centered price column. An empty label drops only its heading, and the rows
        // below still print every column.
        if (PrefsHelper.getFloat("printer_printing_size") == 48) {
            if (!PrefsHelper.getString("printer_qty_label").equals(""))
                listItem += "[L]" + PrefsHelper.getString("printer_qty_label");
            if (!PrefsHelper.getString("printer_item_label").equals(""))
                listItem += "[L]" + PrefsHelper.getString("printer_item_label");
            if (!PrefsHelper.getString("printer_total_label").equals(""))
                listItem += "[R]" + PrefsHelper.getString("printer_total_label");
        } else {
            if (!PrefsHelper.getString("printer_qty_label").equals(""))
                listItem += "[L]" + PrefsHelper.getString("printer_qty_label");
            if (!PrefsHelper.getString("printer_item_label").equals(""))
                listItem += "[L]" + PrefsHelper.getString("printer_item_label");
            if (!PrefsHelper.getString("printer_price_label").equals(""))
                listItem += "[L]" + "[C]" + PrefsHelper.getString("printer_price_label");
            if (!PrefsHelper.getString("printer_total_label").equals(""))
                listItem += "[R]" + PrefsHelper.getString("printer_total_label");
        }
        listItem += "\n";
        text.append(listItem);

        text.append("[C]").append(buildSeparator(lengthSeparator)).append("\n");

        List<OrderitemsItem> orderitems = orderData.getOrderitems();
        StringBuilder listItems = new StringBuilder();
        // Both branches build the same rows except for the price column, so a change to the addon
        // handling has to be made in both.
        if (PrefsHelper.getFloat("printer_printing_size") == 48) {
            for (int i = 0; i < orderitems.size(); i++) {
                int itemQuantity = orderitems.get(i).getQuantity();
                String itemName = orderitems.get(i).getName();
                String itemPrice = orderitems.get(i).getPrice();
                String addons = "";
                double addonsPrice = 0;
                List<OrderItemAddonsItem> addonsList = orderitems.get(i).getOrderItemAddons();
                // Addon names are joined with commas and no spaces and their prices summed;
                // Double.valueOf throws NumberFormatException on a price that is not a number.
                if (!addonsList.isEmpty()) {
                    for (int j = 0; j < addonsList.size(); j++) {
                        if (j > 0)
                            addons += "," + addonsList.get(j).getAddonName();
                        else
                            addons += addonsList.get(j).getAddonName();
                        addonsPrice += Double.valueOf(addonsList.get(j).getAddonPrice());
                    }
                }
                if (!addons.equals(""))
                    itemName += " (" + addons + ")";
                // The 20-character limit includes the appended addons. Longer names go to
                // getItemOnNewLine. Both totals are (unit price + addonsPrice) × quantity.
                if (itemName.length() > 20) {
                    // Quantity goes in twice: getItemOnNewLine prints the first and multiplies by
                    // the second.
                    String anItemOnNewLine = getItemOnNewLine(itemQuantity, itemPrice, itemName, addonsPrice, orderitems.get(i).getQuantity());
                    listItems.append(anItemOnNewLine);
                } else {
                    listItems.append("[L]").append(itemQuantity).append("[L]").append(itemName).append("[L]");
                    // Float arithmetic: price 10.00 with addons 1.5 and 2.0 and quantity 2 gives
                    // (10.0 + 3.5) × 2, printed as 27.0.
                    listItems.append("[R]").append(String.valueOf((Float.valueOf(itemPrice) + (float) addonsPrice) * (itemQuantity))).append("\n");
                }
            }
        } else {// 72 mm printer width
            for (int i = 0; i < orderitems.size(); i++) {
                int itemQuantity = orderitems.get(i).getQuantity();
                String itemName = orderitems.get(i).getName();
                String itemPrice = orderitems.get(i).getPrice();
                String addons = "";
                double addonsPrice = 0;
                List<OrderItemAddonsItem> addonsList = orderitems.get(i).getOrderItemAddons();
                if (!addonsList.isEmpty()) {
                    for (int j = 0; j < addonsList.size(); j++) {
                        if (j > 0)
                            addons += "," + addonsList.get(j).getAddonName();
                        else
                            addons += addonsList.get(j).getAddonName();
                        addonsPrice += Double.valueOf(addonsList.get(j).getAddonPrice());
                    }
                }
                if (!addons.equals(""))
                    itemName += " (" + addons + ")";
                // Same limit as the narrow branch: Burger with addons Cheese and Bacon becomes
                // Burger (Cheese,Bacon), 21 characters, and takes the long-name path.
                if (itemName.length() > 20) {
                    String anItemOnNewLine = getItemOnNewLine(itemQuantity, itemPrice, itemName, addonsPrice, orderitems.get(i).getQuantity());
                    listItems.append(anItemOnNewLine);
                } else {
                    // The center column shows the stored unit price without addons while the total
                    // includes them: price 10.00, addons 3.5 and quantity 2 print 10.00 and 27.0.
                    float price = Float.valueOf(itemPrice).floatValue() + (float) addonsPrice;
                    listItems.append("[L]").append(itemQuantity).append("[L]").append(itemName).append("[L]").append("[C]").append(itemPrice).append("[R]").append(String.valueOf(price * (itemQuantity))).append("\n");
                }
            }
        }

        Log.d("c", "getListOfItems: " + listItems.toString());
        // The [L] line with nothing after it adds a blank line below the items.
        text.append(listItems.toString()).append("[L]").append("\n");
        text.append("[C]").append(buildSeparator(lengthSeparator)).append("\n");

        Log.d("c", "getOtherChargesDetails: " + orderData.toString());
        String otherCharges = "";
        // Each charge line needs a non-empty label and a non-null order value; if either is
        // missing the whole line is dropped.
        if (!PrefsHelper.getString("printer_store_charge_label").equals("")) {
            Log.d("c", "getOtherChargesDetails: " + orderData.getRestaurantCharge());
            if (orderData.getRestaurantCharge() != null) {
                otherCharges += "[L]" + PrefsHelper.getString("printer_store_charge_label") + "[R]" + orderData.getRestaurantCharge() + "\n";

            }
        }
        if (!PrefsHelper.getString("printer_delivery_charges_label").equals("")) {
            Log.d("c", "DELIVERY CHARGE: " + orderData.getDeliveryCharge());
            if (orderData.getDeliveryCharge() != null) {
                otherCharges += "[L]" + PrefsHelper.getString("printer_delivery_charges_label") + "[R]" + orderData.getDeliveryCharge() + "\n";
            }
        }
        if (!PrefsHelper.getString("printer_tax_label").equals(""))
            if (orderData.getTaxAmount() != null)
                otherCharges += "[L]" + PrefsHelper.getString("printer_tax_label") + "[R]" + orderData.getTaxAmount() + "\n";

        if (!PrefsHelper.getString("printer_coupon_label").equals(""))
            if (orderData.getCouponAmount() != null)
                otherCharges += "[L]" + PrefsHelper.getString("printer_coupon_label") + "[R]" + orderData.getCouponAmount() + "\n";

        text.append(otherCharges);

        text.append("[C]").append(buildSeparator(lengthSeparator)).append("\n");

        String totalCharges = "";
        // The grand total reuses printer_total_label, so clearing that label hides both the total
        // column heading and this line.
        if (!PrefsHelper.getString("printer_total_label").equals("")) {
            totalCharges += "[L]" + PrefsHelper.getString("printer_total_label") + "[R]" + orderData.getTotal() + "\n";
        }

        text.append(totalCharges);

        text.append("[C]").append(buildSeparator(lengthSeparator)).append("\n");
        text.append("\n");

        StringBuilder footer = new StringBuilder();
        String footer_title = "";
        if (!PrefsHelper.getString("printer_custom_footer_title_label").equals(""))
            footer_title += "[C]" + PrefsHelper.getString("printer_custom_footer_title_label");
        // The title line always ends with a newline, so an empty title still leaves a blank line.
        footer_title += "\n";
        text.append(footer_title);
        // With no subtitle the footer is a single space.
        if (!PrefsHelper.getString("printer_custom_footer_subtitle_label").equals("")) {
            // Splitting on System.lineSeparator keeps the user's own line breaks, and each piece
            // is then wrapped on its own.
            String[] lines = PrefsHelper.getString("printer_custom_footer_subtitle_label").split(System.lineSeparator());
            for (String line : lines) {
                StringBuilder test = new StringBuilder(line);
                // wrap the line at the last space before every 48 characters
                int offset = 0;
                // Each pass turns the last space at or before offset + 48 into a line break and
                // moves offset there. A 60-character line whose only space is at index 40 becomes
                // lines of 40 and 19 characters. If no space is found, offset becomes -1 and the
                // rest stays unbroken. The width 48 is fixed and does not follow the printer size.
                while (offset + 48 < test.length() && (offset = test.lastIndexOf(" ", offset + 48)) != -1) {
                    test.replace(offset, offset + 1, "\n");
                }
                String[] lines1 = test.toString().split("\n");
                String[] strings = new String[lines1.length];
                for (int i = 0; i < lines1.length; i++) {
                    strings[i] = "[L]" + lines1[i] + "\n";
                    footer.append(strings[i]);
                }
            }
        } else
            footer.append(' ');

        // The three trailing [L] lines feed blank paper past the footer.
        text.append(footer.toString()).append("[L]\n[L]\n[L]\n");

        // Only the text is filled in; sending the job to the printer is left to the caller.
        printJob.text = text.toString();
        return printJob;
    }

    /**
     * Formats 0 zero-padded to the given width and turns every zero into a dash: length 32 builds
     * %032d, giving thirty-two zeros and then thirty-two dashes.
     */
    public static String buildSeparator(int length) {
        return String.format("%0" + length + "d", 0).replace("0", "-");
    }

    /**
     * Reads the order time as year-month-day with a 24-hour clock and rewrites it as
     * day-month-year with a 12-hour clock and an AM/PM marker in the default locale. On a parse
     * failure it prints the stack trace and returns null.
     */
    private static String getDateTime(String orderdate) {
        String Date = null;
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
        Date date = null;
        try {
            date = simpleDate.parse(orderdate);
            SimpleDateFormat convertDate = new SimpleDateFormat("dd-MM-yyyy' 'hh:mm:ss a");
            Date = convertDate.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Date;
    }

    /**
     * Returns the rows for an item whose name, addons included, is over 20 characters: a quantity
     * row with the leading words and the total, then continuation rows for the rest. Shorter names
     * return an empty string.
     */
    private static String getItemOnNewLine(int itemQuantity, String itemPrice, String itemName, double addonPrice, int quantity) {
        String Text = "";

        if (itemName.length() > 20) {
            // If the name is too long, the first words go on the item line and the rest on the following lines
            if (itemName.length() > 20) {
                // The split on whitespace gives at most three parts. All but the last join, each
                // with a trailing space, as the first row's name, and the last part holds the rest
                // of the name and any addons. A single-word name gives one part, so the quantity
                // row has no name and the whole word goes below.
                String[] arr = itemName.split("\\s", 3);

                String[] firstTwoWords = new String[arr.length - 1];

                for (int i = 0; i < arr.length - 1; i++) firstTwoWords[i] = arr[i] + " ";
                String name2 = "";
                for (int i = 0; i < firstTwoWords.length; i++)
                    name2 = name2 + firstTwoWords[i];

                StringBuilder test = new StringBuilder(arr[arr.length - 1]);
                // break the rest at the last comma before every 20 characters
                int offset = 0;
                // Each comma at or before offset + 20 becomes a line break, and the comma is
                // dropped. Trace: Chicken Burger Deluxe (Cheese,Bacon) leaves Chicken Burger on
                // the item row and Deluxe (Cheese,Bacon), 21 characters, which breaks at the comma
                // at index 14 into Deluxe (Cheese and Bacon).
                while (offset + 20 < test.length() && (offset = test.lastIndexOf(",", offset + 20)) != -1) {
                    test.replace(offset, offset + 1, "\n");
                }
                String[] lines = test.toString().split("\n");
                String[] strings = new String[lines.length];
                for (int i = 0; i < lines.length; i++) {
                    // Continuation rows start with two [L] tags, so the text sits under the item
                    // column with empty price and total columns.
                    strings[i] = "[L]" + "[L]" + lines[i] + "[L]" + "[C]" + "[R]\n";
                }
                String modifier = "";
                for (int i = 0; i < strings.length; i++) {
                    modifier = modifier + strings[i];
                }
                // These totals use double arithmetic on the parsed price, unlike the float
                // arithmetic for short names; price 10.00, addons 3.5 and quantity 2 give 27.0.
                if (PrefsHelper.getFloat("printer_printing_size") == 48)
                    Text += "[L]" + itemQuantity + "[L]" + name2 + "[L]" + "[R]" + (((Double.parseDouble(itemPrice)) + addonPrice) * quantity) + "\n" + modifier;
                else
                    Text += "[L]" + itemQuantity + "[L]" + name2 + "[L]" + "[C]" + itemPrice + "[R]" + (((Double.parseDouble(itemPrice)) + addonPrice) * quantity) + "\n" + modifier;
                Log.d("c", "getItemOnNewLine: " + Text);
            }
        }

        return Text;
    }
    /**
     * Opens ImagePickerActivity with a locked 1:1 aspect ratio, a 1000 by 1000 size limit and the
     * given item_id; the result comes back to the activity's onActivityResult under request code
     * 200.
     */
    public static void openImagePicker(final Activity activity, String item_id) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("item_id", item_id);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);

        activity.startActivityForResult(intent, 200);
    }


    /**
     * Clears the translucent status bar flag, then asks the decor view to lay content out behind
     * the status bar with stable insets, so the window uses the full height.
     */
    public static void setFullScreen(Window window){
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

}
