package app.util;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Map;

public final class SwitchMapHelper
{
  // Puts the switch state into the map as "true" or "false"
  public static void putSwitchState(SwitchMaterial switchMaterial, Map<String, String> map, String key)
  {
    map.put(key, String.valueOf(switchMaterial.isChecked()));
  }
}
