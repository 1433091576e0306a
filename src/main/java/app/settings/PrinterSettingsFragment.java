/*
 * Fills the printer settings screen from PrefsHelper and records what the user changes.
 * onViewCreated sets every view from its stored value first and only then attaches listeners, so
 * loading the screen fills no field. After that, radio changes and text edits go to fields, while
 * the toggle, save and back buttons get listener objects that hold this fragment. Choosing
 * Bluetooth also starts printer selection, asking for the Bluetooth permission first when it is
 * missing.
 */
package app.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garlevel.lojista.R;
import com.garlevel.lojista.databinding.FragmentPrinterSettingsBinding;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import app.support.PrefsHelper;
import app.support.PrinterHelper;

/**
 * Printer settings: shows the stored values, and each edit sets the field that
 * SaveSettingsClickListener saves. A field the user did not touch stays null and is not saved.
 */
public class PrinterSettingsFragment extends Fragment
{
  /**
   * Set in onCreateView; every view read in onViewCreated comes from it.
   */
  public FragmentPrinterSettingsBinding binding;
  public final Map<String, String> valueMap = new HashMap<>();
  /**
   * Boxed, so that null can mark it as unset.
   */
  public Boolean enabledFlag;
  public String connectionMethod;
  public Float printingSize;
  public String orderIdLabel;
  public String orderDatetimeLabel;
  public String customerDetailsLabel;
  public String deliveryOrderLabel;
  public String selfPickupOrderLabel;
  public String quantityLabel;
  public String itemLabel;
  public String priceLabel;
  public String totalLabel;
  public String storeChargeLabel;
  public String deliveryChargesLabel;
  public String taxLabel;
  public String couponLabel;
  public String customFooterTitle;
  public String customFooterSubtitle;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    binding = FragmentPrinterSettingsBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // Constructed before the static PrefsHelper getters below are called.
    new PrefsHelper(requireContext());
    boolean enabled = PrefsHelper.getBoolean("printer_enable_thermal_printer");
    binding.enableThermalPrinterSwitch.setChecked(enabled);
    // The options panel is shown only while the printer is enabled.
    binding.thermalPrinterOptions.setVisibility(enabled ? View.VISIBLE : View.GONE);
    binding.enableThermalPrinterSwitch.setOnCheckedChangeListener(new PrinterToggleListener(this));

    String method = PrefsHelper.getString("printer_connection_method");
    // Any stored method other than bluetooth or android selects the network radio.
    binding.connectionMethodGroup.check(method.equals("bluetooth") ? R.id.bluetoothRadio
        : method.equals("android") ? R.id.androidPrintRadio : R.id.networkRadio);
    binding.connectionMethodGroup.setOnCheckedChangeListener((group, checkedId) -> {
      // Any id other than the bluetooth and android radios maps to network.
      connectionMethod = checkedId == R.id.bluetoothRadio ? "bluetooth"
          : checkedId == R.id.androidPrintRadio ? "android" : "network";
      // Selection opens each time the Bluetooth radio becomes checked.
      if (checkedId == R.id.bluetoothRadio)
        chooseBluetoothPrinter();
    });
    // Only a stored size of exactly 48 selects the 48 option; every other value selects 72.
    binding.printingSizeGroup.check(PrefsHelper.getFloat("printer_printing_size") == 48 ? R.id.size48Radio : R.id.size72Radio);
    binding.printingSizeGroup.setOnCheckedChangeListener((group, checkedId) ->
        printingSize = checkedId == R.id.size48Radio ? 48f : 72f);

    // These switches get no listener here; only their stored state is shown.
    showSwitch(binding.showStoreNameSwitch, "printer_show_store_name");
    showSwitch(binding.showStoreAddressSwitch, "printer_show_store_address");
    showSwitch(binding.showOrderIdSwitch, "printer_show_order_id");
    showSwitch(binding.showOrderDatetimeSwitch, "printer_show_order_datetime");
    showSwitch(binding.showCustomerNameSwitch, "printer_show_customer_name");
    showSwitch(binding.showCustomerPhoneSwitch, "printer_show_customer_phone");
    showSwitch(binding.showDeliveryTypeSwitch, "printer_show_delivery_type");
    showSwitch(binding.showDeliveryAddressSwitch, "printer_show_delivery_address");

    watch(binding.orderIdLabelInput, "printer_order_id_label", v -> orderIdLabel = v);
    watch(binding.orderDatetimeLabelInput, "printer_order_datetime_label", v -> orderDatetimeLabel = v);
    watch(binding.customerDetailsLabelInput, "printer_customer_details_label", v -> customerDetailsLabel = v);
    watch(binding.deliveryOrderLabelInput, "printer_delivery_order_label", v -> deliveryOrderLabel = v);
    watch(binding.selfPickupOrderLabelInput, "printer_selfpickup_order_label", v -> selfPickupOrderLabel = v);
    watch(binding.quantityLabelInput, "printer_qty_label", v -> quantityLabel = v);
    watch(binding.itemLabelInput, "printer_item_label", v -> itemLabel = v);
    watch(binding.priceLabelInput, "printer_price_label", v -> priceLabel = v);
    watch(binding.totalLabelInput, "printer_total_label", v -> totalLabel = v);
    watch(binding.storeChargeLabelInput, "printer_store_charge_label", v -> storeChargeLabel = v);
    watch(binding.deliveryChargesLabelInput, "printer_delivery_charges_label", v -> deliveryChargesLabel = v);
    watch(binding.taxLabelInput, "printer_tax_label", v -> taxLabel = v);
    watch(binding.couponLabelInput, "printer_coupon_label", v -> couponLabel = v);
    watch(binding.customFooterTitleInput, "printer_custom_footer_title_label", v -> customFooterTitle = v);
    watch(binding.customFooterSubtitleInput, "printer_custom_footer_subtitle_label", v -> customFooterSubtitle = v);
    // Address and port are filled without a watcher, unlike the label inputs.
    binding.ipAddressInput.setText(PrefsHelper.getString("printer_ip_address"));
    binding.portInput.setText(PrefsHelper.getString("printer_port"));

    binding.saveButton.setOnClickListener(new SaveSettingsClickListener(this));
    binding.backButton.setOnClickListener(new BackPressClickListener(this));
  }

  // Bluetooth needs its permission first; MainActivity opens the dialog on request 104's grant.
  public void chooseBluetoothPrinter()
  {
    // From Android 12 the runtime permission is BLUETOOTH_CONNECT; earlier versions use BLUETOOTH.
    String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
    // When the permission is already granted, the dialog opens at once without a request.
    if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED)
      PrinterHelper.showPrinterDialog(requireActivity());
    else
      ActivityCompat.requestPermissions(requireActivity(), new String[]{permission}, 104);
  }

  private static void showSwitch(SwitchMaterial switchMaterial, String key)
  {
    switchMaterial.setChecked(PrefsHelper.getBoolean(key));
  }

  // Shows the stored text, then hands every edit to the field's setter
  private static void watch(EditText input, String key, final Consumer<String> setter)
  {
    // The text is set before the watcher is added, so filling in the stored value does not call
    // the setter.
    input.setText(PrefsHelper.getString(key));
    input.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        // Each change passes the whole text, so clearing the input sets an empty string, not null.
        setter.accept(s.toString());
      }
    });
  }
}
