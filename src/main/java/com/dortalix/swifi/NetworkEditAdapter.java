/*
 * Row adapter for the network editing list. Each row shows an SSID from ssids and, from the
 * WifiConfiguration at the same index in networks, its id and a security label worked out by
 * securityType. Both lists are read by the same position, so they must stay aligned and the same
 * length. Tapping a row's delete area opens the confirmation dialog in DeleteRowClickListener,
 * which reads context, networks and securityType back from this adapter. saveNetworkState writes
 * the per-network favorite flag under the key the main list reads.
 */
package com.dortalix.swifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.Protocol;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NetworkEditAdapter extends ArrayAdapter {
    final Context context;
    private ArrayList ssids;
    List networks;
    Boolean useIgnoreList = false;
    SharedPreferences ignorePrefs;
    public NetworkEditAdapter(Context context, ArrayList ssids, List networks) {
        super(context, R.layout.editrow, ssids);
        this.context = context;
        this.ssids = ssids;
        this.networks = networks;
        // On API 23 and up the IGNORE_LIST prefs are opened, as MainActivity does; below that,
        // ignorePrefs stays null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            useIgnoreList = true;
            ignorePrefs = context.getSharedPreferences("IGNORE_LIST",
                    Context.MODE_PRIVATE);

        }
    }

    // GENERATE SECURITY STRING FOR NETWORK
    public String securityType(WifiConfiguration network) {
        String security;
        // The checks run in a fixed order and the first match wins. Under KeyMgmt.NONE, shared-key
        // auth or a WEP40 or WEP104 group cipher means WEP, and anything else means OPEN.
        if (network.allowedKeyManagement.get(KeyMgmt.NONE))
        {


            if (network.allowedAuthAlgorithms.get(AuthAlgorithm.SHARED)
                    || network.allowedGroupCiphers.get(GroupCipher.WEP40)
                    || network.allowedGroupCiphers.get(GroupCipher.WEP104))
            {
                security = "WEP";
            }
            else
            {
                security = "OPEN";
            }
        }
        else
        {
            // RSN is checked before the EAP and 802.1X key types, so an RSN enterprise network is
            // labeled WPA2 rather than WPA_EAP; a network matching none of these checks is labeled
            // OPEN.
            if (network.allowedProtocols.get(Protocol.RSN))
            {
                security = "WPA2";
            }
            else if (network.allowedKeyManagement.get(KeyMgmt.WPA_EAP))
            {
                security = "WPA_EAP";
            }
            else if (network.allowedKeyManagement.get(KeyMgmt.IEEE8021X))
            {
                security = "IEEE8021X";
            }
            else if (network.allowedProtocols.get(Protocol.WPA))
            {
                security = "WPA";
            }
            else
            {
                security = "OPEN";
            }
        }
        return security;
    }

    public void saveNetworkState(int id, boolean b) {
        SharedPreferences sh = context.getSharedPreferences("SAVED_NETIDS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        // Uses the same STATE_ plus id key that MainActivity and WifiScanner read, with a default
        // of true.
        editor.putBoolean("STATE_" + id, b);
        editor.apply();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call, and convertView is not reused.
        View rowView = inflater.inflate(R.layout.editrow, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.edit_ssid);
        TextView otherTextView = (TextView) rowView.findViewById(R.id.edit_details);
        View deleteLayout = rowView.findViewById(R.id.edit_deleteRow);

        textView.setText((CharSequence) ssids.get(position));
        otherTextView.setText("ID: " + ((WifiConfiguration) networks.get(position)).networkId + " - " + securityType((WifiConfiguration) networks.get(position)));
        // Each row gets its own listener holding this adapter, the row position and the SSID view
        // that the dialog title reads.
        deleteLayout.setOnClickListener(new DeleteRowClickListener(this, position, textView));
        return rowView;
    }
}
