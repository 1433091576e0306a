package app.settings;

import android.content.IntentSender;
import android.util.Log;

import app.support.PrinterHelper;

import com.garlevel.lojista.ui.MainActivity;

public final class UpdateInfoListener implements p4.b_2
{
  public final MainActivity activity;

  public UpdateInfoListener(MainActivity ac)
  {
    this.activity = ac;
  }

  @Override
  public final void a(Object result)
  {
    // The result is always cast to this type; a different type would throw here.
    g4.a_2 info = (g4.a_2) result;

    // 2 is the state reported when an update can be installed
    if (info.a == 2 && info.a(g4.c_2.c(1)) != null)
    {
      try
      {
        this.activity.paymentConnection.b(info, 1, this.activity, 105);
      } catch (IntentSender.SendIntentException ex)
      {
        // A failed launch is only logged; the license check below still runs.
        ex.printStackTrace();
      }
      // Runs only when an update is available.
      PrinterHelper.checkLicense(this.activity, new ToastUpdateCallback(this.activity));
      Log.d("MainActivity", "Update available");
    }
    else
    {
      Log.d("MainActivity", "No Update available");
    }
  }
}
