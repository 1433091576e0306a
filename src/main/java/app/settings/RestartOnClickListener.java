package app.settings;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class RestartOnClickListener implements View.OnClickListener
{
  public final Activity activity;
  public final AlertDialog dialog;

  public RestartOnClickListener(Activity a, AlertDialog d)
  {
    this.activity = a;
    this.dialog = d;
  }

  @Override
  public final void onClick(View v)
  {
    // Closes the dialog and starts the same screen again, which checks the connection anew.
    this.dialog.dismiss();
    this.activity.finish();
    this.activity.startActivity(this.activity.getIntent());
  }
}
