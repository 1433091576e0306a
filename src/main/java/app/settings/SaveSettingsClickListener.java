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
    if (frag.connectionMethod != null)
    {
      frag.valueMap.put("printer_connection_method", frag.connectionMethod);
      PrefsHelper.putString2("printer_connection_method", frag.connectionMethod);
    }
    if (frag.printingSize != null)
    {
      // The map gets the text form, for example 12.5 becomes "12.5", while the preferences keep
      // the float.
      frag.valueMap.put("printer_printing_size", String.valueOf(frag.printingSize));
      // A new editor replaces the shared static one; apply() writes to disk in the background.
      PrefsHelper.editor = PrefsHelper.preferences.edit();
      PrefsHelper.editor.putFloat("printer_printing_size", frag.printingSize);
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

    if (frag.orderIdLabel != null)
    {
      frag.valueMap.put("printer_order_id_label", frag.orderIdLabel);
      PrefsHelper.putString2("printer_order_id_label", frag.orderIdLabel);
    }
    if (frag.orderDatetimeLabel != null)
    {
      frag.valueMap.put("printer_order_datetime_label", frag.orderDatetimeLabel);
      PrefsHelper.putString2("printer_order_datetime_label", frag.orderDatetimeLabel);
    }
    if (frag.customerDetailsLabel != null)
    {
      frag.valueMap.put("printer_customer_details_label", frag.customerDetailsLabel);
      PrefsHelper.putString2("printer_customer_details_label", frag.customerDetailsLabel);
    }
    if (frag.deliveryOrderLabel != null)
    {
      frag.valueMap.put("printer_delivery_order_label", frag.deliveryOrderLabel);
      PrefsHelper.putString2("printer_delivery_order_label", frag.deliveryOrderLabel);
    }
    if (frag.selfPickupOrderLabel != null)
    {
      frag.valueMap.put("printer_selfpickup_order_label", frag.selfPickupOrderLabel);
      PrefsHelper.putString2("printer_selfpickup_order_label", frag.selfPickupOrderLabel);
    }
    if (frag.quantityLabel != null)
    {
      frag.valueMap.put("printer_qty_label", frag.quantityLabel);
      PrefsHelper.putString2("printer_qty_label", frag.quantityLabel);
    }
    if (frag.itemLabel != null)
    {
      frag.valueMap.put("printer_item_label", frag.itemLabel);
      PrefsHelper.putString2("printer_item_label", frag.itemLabel);
    }
    if (frag.priceLabel != null)
    {
      frag.valueMap.put("printer_price_label", frag.priceLabel);
      PrefsHelper.putString2("printer_price_label", frag.priceLabel);
    }
    if (frag.totalLabel != null)
    {
      frag.valueMap.put("printer_total_label", frag.totalLabel);
      PrefsHelper.putString2("printer_total_label", frag.totalLabel);
    }
    if (frag.storeChargeLabel != null)
    {
      frag.valueMap.put("printer_store_charge_label", frag.storeChargeLabel);
      PrefsHelper.putString2("printer_store_charge_label", frag.storeChargeLabel);
    }
    if (frag.deliveryChargesLabel != null)
    {
      frag.valueMap.put("printer_delivery_charges_label", frag.deliveryChargesLabel);
      PrefsHelper.putString2("printer_delivery_charges_label", frag.deliveryChargesLabel);
    }
    if (frag.taxLabel != null)
    {
      frag.valueMap.put("printer_tax_label", frag.taxLabel);
      PrefsHelper.putString2("printer_tax_label", frag.taxLabel);
    }
    if (frag.couponLabel != null)
    {
      frag.valueMap.put("printer_coupon_label", frag.couponLabel);
      PrefsHelper.putString2("printer_coupon_label", frag.couponLabel);
    }
    if (frag.customFooterTitle != null)
    {
      frag.valueMap.put("printer_custom_footer_title_label", frag.customFooterTitle);
      PrefsHelper.putString2("printer_custom_footer_title_label", frag.customFooterTitle);
    }
    if (frag.customFooterSubtitle != null)
    {
      frag.valueMap.put("printer_custom_footer_subtitle_label", frag.customFooterSubtitle);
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
