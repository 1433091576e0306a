package app.printer;

import android.content.Context;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

import app.printing.PrintJob2;

/**
 * Prints to the chosen Bluetooth printer, or to the first paired one when none was chosen.
 */
public class BluetoothPrintTask extends NetworkPrintTask {
  public BluetoothPrintTask(Context context) {
    super(context);
  }

  @Override
  protected String doInBackground(PrintJob2... jobs) {
    if (jobs[0].connection == null) {
      jobs[0].connection = BluetoothPrintersConnections.selectFirstPaired();
    }
    if (jobs[0].connection == null) {
      return "No paired Bluetooth printer";
    }
    return super.doInBackground(jobs);
  }
}
