package app.settings;

import android.view.KeyEvent;
import android.view.View;

import com.garlevel.lojista.ui.MainActivity;

public final class BackKeyListener implements View.OnKeyListener
{
  public final MainActivity activity;

  public BackKeyListener(MainActivity a)
  {
    this.activity = a;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event)
  {
    // Only ACTION_DOWN is handled, so one press acts once rather than again on key-up.
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
    {
      if (this.activity.webView.canGoBack())
        this.activity.webView.goBack();
      else
        this.activity.finish();
      // Consuming the event stops the default back handling from also running.
      return true;
    }
    return false;
  }
}
