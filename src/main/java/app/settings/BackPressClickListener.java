package app.settings;

import android.view.View;

import androidx.fragment.app.Fragment;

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
    final Fragment frag = this.fragment;
    // The click goes through the activity's own back handling.
    frag.getActivity().onBackPressed();
  }
}
