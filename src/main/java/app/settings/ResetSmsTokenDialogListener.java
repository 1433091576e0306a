package app.settings;

import android.content.DialogInterface;

import app.support.PrefsHelper;

import com.garlevel.lojista.Service.FirebaseMessageService;

public final class ResetSmsTokenDialogListener implements DialogInterface.OnClickListener
{
  public final static ResetSmsTokenDialogListener instance = new ResetSmsTokenDialogListener();
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The player is reset before the sms_token flag is cleared to false and the dialog closes.
    FirebaseMessageService.mediaPlayer.reset();

    PrefsHelper.putBoolean2("sms_token", false);
    dialog.dismiss();
  }
}
