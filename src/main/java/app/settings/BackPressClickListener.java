package app.settings;

import android.view.View;

public final class BackPressClickListener implements View.OnClickListener
{
  public final PrinterSettingsFragment fragment;

  public BackPressClickListener(PrinterSettingsFragment f)
  {
    this.fragment = f;
  }

  @Override
  public final void onClick(View v)
  {
    // The click goes through the activity's own back handling.
    this.fragment.getActivity().onBackPressed();
  }
}
