/*
 * Handles a tap in the printer selection dialog by storing the chosen BluetoothConnection in
 * Constant.selectedDevice, or null for the default entry.
 */
package app.support;

import android.content.DialogInterface;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.garlevel.lojista.util.Constant;

public final class PrinterSelectListener implements DialogInterface.OnClickListener {
    public final BluetoothConnection[] devices;

    public PrinterSelectListener(BluetoothConnection[] devices) { this.devices = devices; }

    /**
     * The list shows the default entry first, so tap 0 clears the selection and tap 2 picks
     * devices[1].
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // If they select 'default printer', set the printer to null
        if (which - 1 == -1)
            Constant.selectedDevice = null;
        else
            Constant.selectedDevice = this.devices[which - 1];
    }
}
