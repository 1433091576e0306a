/*
 * Inflates fragment_printer_settings and looks up each needed view once, keeping them in final
 * fields for PrinterSettingsFragment. The constructor is private, so inflate is the only way to
 * build one. getRoot returns the inflated view that the fragment hands back from onCreateView.
 */
package com.garlevel.lojista.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlevel.lojista.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

/** View binding of fragment_printer_settings: one field per view id. */
public final class FragmentPrinterSettingsBinding {
  /**
   * The inflated layout's root, as inflate passed it in.
   */
  private final View rootView;
  public final Button backButton;
  /**
   * Master switch; the fragment shows thermalPrinterOptions only while it is checked.
   */
  public final SwitchMaterial enableThermalPrinterSwitch;
  public final LinearLayout thermalPrinterOptions;
  /**
   * Holds the connection radios; the network radio has no field and is referred to only by
   * R.id.networkRadio.
   */
  public final RadioGroup connectionMethodGroup;
  /**
   * The fragment compares checked ids with R.id values, not with these fields.
   */
  public final RadioButton bluetoothRadio;
  public final RadioButton androidPrintRadio;
  /**
   * Its 48 and 72 radios have no fields; code refers to them by id.
   */
  public final RadioGroup printingSizeGroup;
  /**
   * The eight show switches, each set from its printer_show_ preference.
   */
  public final SwitchMaterial showStoreNameSwitch;
  public final SwitchMaterial showStoreAddressSwitch;
  public final SwitchMaterial showOrderIdSwitch;
  public final SwitchMaterial showOrderDatetimeSwitch;
  public final SwitchMaterial showCustomerNameSwitch;
  public final SwitchMaterial showCustomerPhoneSwitch;
  public final SwitchMaterial showDeliveryTypeSwitch;
  public final SwitchMaterial showDeliveryAddressSwitch;
  /**
   * The fifteen label and footer inputs, each filled from and watched for its own preference.
   */
  public final EditText orderIdLabelInput;
  public final EditText orderDatetimeLabelInput;
  public final EditText customerDetailsLabelInput;
  public final EditText deliveryOrderLabelInput;
  public final EditText selfPickupOrderLabelInput;
  public final EditText quantityLabelInput;
  public final EditText itemLabelInput;
  public final EditText priceLabelInput;
  public final EditText totalLabelInput;
  public final EditText storeChargeLabelInput;
  public final EditText deliveryChargesLabelInput;
  public final EditText taxLabelInput;
  public final EditText couponLabelInput;
  public final EditText customFooterTitleInput;
  public final EditText customFooterSubtitleInput;
  /**
   * Network printer address and port, filled from preferences without a watcher.
   */
  public final EditText ipAddressInput;
  public final EditText portInput;
  /**
   * Gets a SaveSettingsClickListener; backButton gets a BackPressClickListener.
   */
  public final Button saveButton;

  /**
   * findViewById returns null for an id absent from the layout, leaving that field null.
   */
  private FragmentPrinterSettingsBinding(View root) {
    rootView = root;
    // Each lookup's type comes from the assigned field, so a view of another class at that id
    // throws ClassCastException.
    backButton = root.findViewById(R.id.backButton);
    enableThermalPrinterSwitch = root.findViewById(R.id.enableThermalPrinterSwitch);
    thermalPrinterOptions = root.findViewById(R.id.thermalPrinterOptions);
    connectionMethodGroup = root.findViewById(R.id.connectionMethodGroup);
    bluetoothRadio = root.findViewById(R.id.bluetoothRadio);
    androidPrintRadio = root.findViewById(R.id.androidPrintRadio);
    printingSizeGroup = root.findViewById(R.id.printingSizeGroup);
    showStoreNameSwitch = root.findViewById(R.id.showStoreNameSwitch);
    showStoreAddressSwitch = root.findViewById(R.id.showStoreAddressSwitch);
    showOrderIdSwitch = root.findViewById(R.id.showOrderIdSwitch);
    showOrderDatetimeSwitch = root.findViewById(R.id.showOrderDatetimeSwitch);
    showCustomerNameSwitch = root.findViewById(R.id.showCustomerNameSwitch);
    showCustomerPhoneSwitch = root.findViewById(R.id.showCustomerPhoneSwitch);
    showDeliveryTypeSwitch = root.findViewById(R.id.showDeliveryTypeSwitch);
    showDeliveryAddressSwitch = root.findViewById(R.id.showDeliveryAddressSwitch);
    orderIdLabelInput = root.findViewById(R.id.orderIdLabelInput);
    orderDatetimeLabelInput = root.findViewById(R.id.orderDatetimeLabelInput);
    customerDetailsLabelInput = root.findViewById(R.id.customerDetailsLabelInput);
    deliveryOrderLabelInput = root.findViewById(R.id.deliveryOrderLabelInput);
    selfPickupOrderLabelInput = root.findViewById(R.id.selfPickupOrderLabelInput);
    quantityLabelInput = root.findViewById(R.id.quantityLabelInput);
    itemLabelInput = root.findViewById(R.id.itemLabelInput);
    priceLabelInput = root.findViewById(R.id.priceLabelInput);
    totalLabelInput = root.findViewById(R.id.totalLabelInput);
    storeChargeLabelInput = root.findViewById(R.id.storeChargeLabelInput);
    deliveryChargesLabelInput = root.findViewById(R.id.deliveryChargesLabelInput);
    taxLabelInput = root.findViewById(R.id.taxLabelInput);
    couponLabelInput = root.findViewById(R.id.couponLabelInput);
    customFooterTitleInput = root.findViewById(R.id.customFooterTitleInput);
    customFooterSubtitleInput = root.findViewById(R.id.customFooterSubtitleInput);
    ipAddressInput = root.findViewById(R.id.ipAddressInput);
    portInput = root.findViewById(R.id.portInput);
    saveButton = root.findViewById(R.id.saveButton);
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, LayoutInflater.inflate returns the parent instead of the layout, and
   * every lookup would search the parent; the fragment passes false.
   */
  public static FragmentPrinterSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    return new FragmentPrinterSettingsBinding(inflater.inflate(R.layout.fragment_printer_settings, parent, attachToParent));
  }
}
