/*
 * Runs one PrintJob2 off the main thread and reports the result back on it. doInBackground returns
 * null after a successful print, or an error string after any exception, and onPostExecute turns
 * either into a long toast.
 */
package app.printer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.printing.PrintJob2;

/**
 * Prints a job off the main thread; a failure ends in a toast.
 */
public class NetworkPrintTask extends AsyncTask<PrintJob2, Void, String> {
  public final Context context;

  public NetworkPrintTask(Context context) {
    this.context = context;
  }

  @Override
  protected String doInBackground(PrintJob2... jobs) {
    try {
      // Only the first job passed is printed.
      jobs[0].print();
      return null;
    } catch (Exception e) {
      Log.e("PrintTask", "Printing failed", e);
      return "Printer not available: " + e.getMessage();
    }
  }

  @Override
  protected void onPostExecute(String error) {
    Toast.makeText(context, error == null ? "Printed" : error, Toast.LENGTH_LONG).show();
  }
}
