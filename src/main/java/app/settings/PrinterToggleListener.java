package app.settings;

import android.view.View;
import android.widget.CompoundButton;

public final class PrinterToggleListener implements CompoundButton.OnCheckedChangeListener
{
  public final PrinterSettingsFragment fragment;

  public PrinterToggleListener(PrinterSettingsFragment f)
  {
    this.fragment = f;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    final PrinterSettingsFragment frag = this.fragment;
    // The choice is only recorded here; nothing is saved until the save button is pressed.
    frag.enabledFlag = isChecked;
    // GONE removes the options from layout while the printer is off.
    if (isChecked)
      frag.binding.thermalPrinterOptions.setVisibility(View.VISIBLE);
    else
      frag.binding.thermalPrinterOptions.setVisibility(View.GONE);
  }
}
