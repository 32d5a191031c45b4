/*
 * Handles a tap on a row's delete area in NetworkEditAdapter by showing a confirmation dialog with
 * that network's id and security type. The position is fixed when the row is built and is used as
 * an index into adapter.networks. The Yes and No buttons go to ForgetNetworkClickListener and
 * NoOpClickListener, and each one is given this listener.
 */
package com.dortalix.swifi;

import android.app.AlertDialog;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.TextView;

class DeleteRowClickListener implements View.OnClickListener
{
    final NetworkEditAdapter adapter;
    final int position;
    final TextView ssidView;

    DeleteRowClickListener(NetworkEditAdapter adapter, int position, TextView textView) {
        this.adapter = adapter;
        this.position = position;
        this.ssidView = textView;
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        // position must still be a valid index into adapter.networks when the tap happens, and the
        // title reads the SSID from the row's own text view.
        builder.setMessage("NET ID   :  " + ((WifiConfiguration) adapter.networks.get(position)).networkId + "\n" +
                "Security :  " + adapter.securityType((WifiConfiguration) adapter.networks.get(position)))
                .setTitle("Ignore " + ssidView.getText() + "?");
        builder.setPositiveButton("Yes", new ForgetNetworkClickListener(this));
        builder.setNegativeButton("No", new NoOpClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
