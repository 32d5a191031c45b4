package com.dortalix.swifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Row position indexes both items and configuredNetworks. Both must list the same networks in the
 * same order, with ignored ones removed.
 */
public class NetworkListAdapter extends ArrayAdapter {
    private final ArrayList items;
    private WifiManager wifiManager = (WifiManager ) getContext().getSystemService(Context.WIFI_SERVICE);
    final Context context;
    BitSet checkedIds;
    private Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
    List configuredNetworks;

    public NetworkListAdapter(Context context, ArrayList items, BitSet checkedIds) { // constructor
        super(context, R.layout.row, items);
        this.context = context;
        this.items = items;
        this.checkedIds = checkedIds;
        // Copied because removeIgnoredNetworks removes entries. Left null while Wi-Fi is off, where
        // the only row is the "Please Enable Wifi" placeholder; every later use checks for null.
        List p = wifiManager.getConfiguredNetworks();
        if (p != null && wifiManager.isWifiEnabled()) {
            configuredNetworks =
                    new ArrayList(p);
        }
        // Order matters: ignored networks are dropped before states are restored, so they get no
        // bit.
        removeIgnoredNetworks();
        restoreCheckStates();
    }

    public void restoreCheckStates() { // read previous states of checkboxes
        SharedPreferences myPrefs = context.getSharedPreferences
                ("SAVED_NETIDS", Context.MODE_PRIVATE);
        if (configuredNetworks != null) {
            for (int i = 0; i < configuredNetworks.size(); i++) {
                // The BitSet is indexed by networkId. Networks with no saved state default to
                // checked.
                checkedIds.set(((WifiConfiguration) configuredNetworks.get(i)).networkId, myPrefs.getBoolean("STATE_" + ((WifiConfiguration) configuredNetworks.get(i)).networkId, true));
            }
        }
    }

    /**
     * The key "STATE_" plus network id must match the one read in restoreCheckStates.
     */
    public void saveCheckState(int s, boolean v) { // save the state of the checkbox
        SharedPreferences myPrefs = context.getSharedPreferences
                ("SAVED_NETIDS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean("STATE_" + s, v);
        editor.apply();
    }
    public void removeIgnoredNetworks(){
        if(configuredNetworks != null) { // if some networks have been configured
            SharedPreferences ignorePrefs = context.getSharedPreferences("IGNORE_LIST", Context.MODE_PRIVATE); // load ignore list
            for (int i = 0; i < configuredNetworks.size(); i++) {
                if (ignorePrefs.getString(""+((WifiConfiguration) configuredNetworks.get(i)).networkId, "null").equals(((WifiConfiguration) configuredNetworks.get(i)).SSID)) { // if its in the ignore list (id and SSID match)
                    configuredNetworks.remove(i); // remove network from configuredNetworks so user will not see it here by looping over configuredNetworks.
                    i--; // the next element moved into this index
                }
            }
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row, parent, false); // make our custom view
        final CheckedTextView tv = (CheckedTextView ) rowView.findViewById(R.id.checkedTextView); // grab checked text view from it
        tv.setText((CharSequence) items.get(position)); // put ssid as text
        tv.setTypeface(typeface); // set font
        tv.setOnClickListener(new CheckClickListener(this, tv, position));
        if (configuredNetworks != null) {
            // Assumes configuredNetworks has an entry for every row position.
            tv.setChecked(checkedIds.get(((WifiConfiguration) configuredNetworks.get(position)).networkId));
        }
        return rowView;
    }
}
