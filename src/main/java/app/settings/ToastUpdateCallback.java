package app.settings;

import android.widget.Toast;

import app.support.UpdateCallback;

import com.garlevel.lojista.ui.MainActivity;

public class ToastUpdateCallback implements UpdateCallback
{
  public final MainActivity activity;

  public ToastUpdateCallback(MainActivity ac)
  {
    this.activity = ac;
  }

  @Override
  public void onError(String msg)
  {
    // A short toast shows each message to the user.
    Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onSuccess()
  {
  }
}
