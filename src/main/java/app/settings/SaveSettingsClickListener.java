package app.settings;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import app.support.PrefsHelper;
import app.util.SwitchMapHelper;

import com.garlevel.lojista.R;

import org.json.JSONObject;

import java.util.Map;

public final class SaveSettingsClickListener implements View.OnClickListener
{
  public final PrinterSettingsFragment fragment;

  public SaveSettingsClickListener(PrinterSettingsFragment f)
  {
    this.fragment = f;
  }

  @Override
  public final void onClick(View v)
  {
    // A null field means the value was never set, so that key is skipped in both the map and the
    // preferences.
    PrinterSettingsFragment frag = this.fragment;
    if (frag.enabledFlag != null)
    {
      // The map holds strings only, so the flag goes in as "true" or "false".
      frag.valueMap.put("printer_enable_thermal_printer", String.valueOf(frag.enabledFlag));
      PrefsHelper.putBoolean2("printer_enable_thermal_printer", frag.enabledFlag);
    }
    String method = frag.connectionMethod;
    if (method != null)
    {
      frag.valueMap.put("printer_connection_method", method);
      PrefsHelper.putString2("printer_connection_method", frag.connectionMethod);
    }
    Float printingSize = frag.printingSize;
    if (printingSize != null)
    {
      // The map gets the text form, for example 12.5 becomes "12.5", while the preferences keep
      // the float.
      frag.valueMap.put("printer_printing_size", String.valueOf(printingSize));
      Float printingSizeValue = frag.printingSize;
      // A new editor replaces the shared static one; apply() writes to disk in the background.
      PrefsHelper.editor = PrefsHelper.preferences.edit();
      PrefsHelper.editor.putFloat("printer_printing_size", printingSizeValue);
      PrefsHelper.editor.apply();
    }

    // Map keys match the preference keys, so the page and the preferences use the same names.
    SwitchMapHelper.putSwitchState(frag.binding.showStoreNameSwitch, frag.valueMap, "printer_show_store_name");
    SwitchMapHelper.putSwitchState(frag.binding.showStoreAddressSwitch, frag.valueMap, "printer_show_store_address");
    SwitchMapHelper.putSwitchState(frag.binding.showOrderIdSwitch, frag.valueMap, "printer_show_order_id");
    SwitchMapHelper.putSwitchState(frag.binding.showOrderDatetimeSwitch, frag.valueMap, "printer_show_order_datetime");
    SwitchMapHelper.putSwitchState(frag.binding.showCustomerNameSwitch, frag.valueMap, "printer_show_customer_name");
    SwitchMapHelper.putSwitchState(frag.binding.showCustomerPhoneSwitch, frag.valueMap, "printer_show_customer_phone");
    SwitchMapHelper.putSwitchState(frag.binding.showDeliveryTypeSwitch, frag.valueMap, "printer_show_delivery_type");
    SwitchMapHelper.putSwitchState(frag.binding.showDeliveryAddressSwitch, frag.valueMap, "printer_show_delivery_address");

    SwitchSettingsUtil.saveSwitchState(frag.binding.showStoreNameSwitch, "printer_show_store_name");
    SwitchSettingsUtil.saveSwitchState(frag.binding.showStoreAddressSwitch, "printer_show_store_address");
    SwitchSettingsUtil.saveSwitchState(frag.binding.showOrderIdSwitch, "printer_show_order_id");
    SwitchSettingsUtil.saveSwitchState(frag.binding.showOrderDatetimeSwitch, "printer_show_order_datetime");
    SwitchSettingsUtil.saveSwitchState(frag.binding.showCustomerNameSwitch, "printer_show_customer_name");
    SwitchSettingsUtil.saveSwitchState(frag.binding.showCustomerPhoneSwitch, "printer_show_customer_phone");
    SwitchSettingsUtil.saveSwitchState(frag.binding.showDeliveryTypeSwitch, "printer_show_delivery_type");
    SwitchSettingsUtil.saveSwitchState(frag.binding.showDeliveryAddressSwitch, "printer_show_delivery_address");

    String orderLabel = frag.orderIdLabel;
    if (orderLabel != null)
    {
      frag.valueMap.put("printer_order_id_label", orderLabel);
      PrefsHelper.putString2("printer_order_id_label", frag.orderIdLabel);
    }
    String dateTimeLabel = frag.orderDatetimeLabel;
    if (dateTimeLabel != null)
    {
      frag.valueMap.put("printer_order_datetime_label", dateTimeLabel);
      PrefsHelper.putString2("printer_order_datetime_label", frag.orderDatetimeLabel);
    }
    String customerLabel = frag.customerDetailsLabel;
    if (customerLabel != null)
    {
      frag.valueMap.put("printer_customer_details_label", customerLabel);
      PrefsHelper.putString2("printer_customer_details_label", frag.customerDetailsLabel);
    }
    String deliverLabel = frag.deliveryOrderLabel;
    if (deliverLabel != null)
    {
      frag.valueMap.put("printer_delivery_order_label", deliverLabel);
      PrefsHelper.putString2("printer_delivery_order_label", frag.deliveryOrderLabel);
    }
    String pickupLabel = frag.selfPickupOrderLabel;
    if (pickupLabel != null)
    {
      frag.valueMap.put("printer_selfpickup_order_label", pickupLabel);
      PrefsHelper.putString2("printer_selfpickup_order_label", frag.selfPickupOrderLabel);
    }
    String qtyLabel = frag.quantityLabel;
    if (qtyLabel != null)
    {
      frag.valueMap.put("printer_qty_label", qtyLabel);
      PrefsHelper.putString2("printer_qty_label", frag.quantityLabel);
    }
    String item = frag.itemLabel;
    if (item != null)
    {
      frag.valueMap.put("printer_item_label", item);
      PrefsHelper.putString2("printer_item_label", frag.itemLabel);
    }
    String price = frag.priceLabel;
    if (price != null)
    {
      frag.valueMap.put("printer_price_label", price);
      PrefsHelper.putString2("printer_price_label", frag.priceLabel);
    }
    String total = frag.totalLabel;
    if (total != null)
    {
      frag.valueMap.put("printer_total_label", total);
      PrefsHelper.putString2("printer_total_label", frag.totalLabel);
    }
    String storeCharge = frag.storeChargeLabel;
    if (storeCharge != null)
    {
      frag.valueMap.put("printer_store_charge_label", storeCharge);
      PrefsHelper.putString2("printer_store_charge_label", frag.storeChargeLabel);
    }
    String deliveryCharges = frag.deliveryChargesLabel;
    if (deliveryCharges != null)
    {
      frag.valueMap.put("printer_delivery_charges_label", deliveryCharges);
      PrefsHelper.putString2("printer_delivery_charges_label", frag.deliveryChargesLabel);
    }
    String taxLabel = frag.taxLabel;
    if (taxLabel != null)
    {
      frag.valueMap.put("printer_tax_label", taxLabel);
      PrefsHelper.putString2("printer_tax_label", frag.taxLabel);
    }
    String couponLabel = frag.couponLabel;
    if (couponLabel != null)
    {
      frag.valueMap.put("printer_coupon_label", couponLabel);
      PrefsHelper.putString2("printer_coupon_label", frag.couponLabel);
    }
    String footerTitle = frag.customFooterTitle;
    if (footerTitle != null)
    {
      frag.valueMap.put("printer_custom_footer_title_label", footerTitle);
      PrefsHelper.putString2("printer_custom_footer_title_label", frag.customFooterTitle);
    }
    String footerSub = frag.customFooterSubtitle;
    if (footerSub != null)
    {
      frag.valueMap.put("printer_custom_footer_subtitle_label", footerSub);
      PrefsHelper.putString2("printer_custom_footer_subtitle_label", frag.customFooterSubtitle);
    }
    // IP and port are always saved, even when empty; no format is checked.
    final String printerIp = frag.binding.ipAddressInput.getText().toString();
    final String printerPort = frag.binding.portInput.getText().toString();
    frag.valueMap.put("printer_ip_address", printerIp);
    frag.valueMap.put("printer_port", printerPort);
    PrefsHelper.putString2("printer_ip_address", printerIp);
    PrefsHelper.putString2("printer_port", printerPort);

    // The activity's layout must contain the webChart view.
    final WebView jsWebView = frag.getActivity().findViewById(R.id.webChart);

    // valueMap is never cleared, so entries from earlier saves are written again on each click.
    for (Map.Entry<String, String> entry : frag.valueMap.entrySet())
    {
      String key = entry.getKey();
      String value = entry.getValue();
      // Quoted as JSON strings so user-entered text cannot break out of the script
      jsWebView.evaluateJavascript("localStorage.setItem(" + JSONObject.quote(key) + "," + JSONObject.quote(value) + ");", null);
    }
    Toast.makeText(frag.getActivity(), "Saved Settings", Toast.LENGTH_SHORT).show();
  }
}
