package app.settings;

import app.support.PrefsHelper;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class SwitchSettingsUtil
{
  // Helper method to save/store switch state
  public static void saveSwitchState(SwitchMaterial switchMaterial, String preferenceKey)
  {
    // The state is read when this runs; later toggles are not saved until it is called again.
    PrefsHelper.putBoolean2(preferenceKey, switchMaterial.isChecked());
  }
}
