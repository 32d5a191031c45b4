package com.dortalix.swifi;

import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * Toggles a row, mirrors the state into the adapter's BitSet and SAVED_NETIDS, then reports the
 * number of ignored networks.
 */
class CheckClickListener implements View.OnClickListener {
    final NetworkListAdapter adapter;
    final CheckedTextView checkBox;
    final int position;

    CheckClickListener(NetworkListAdapter adapter, CheckedTextView checkBox, int position) { // constructor, initialize variables etc.
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.position = position;
    }

    @Override
    public void onClick(View view) { // do the button action here..
        checkBox.setChecked(!checkBox.isChecked()); // toggle current state
        if (adapter.configuredNetworks != null) { // if networks have been configured
            adapter.checkedIds.set(((WifiConfiguration) adapter.configuredNetworks.get(position)).networkId, checkBox.isChecked()); // set the state of checkbox
            adapter.saveCheckState(((WifiConfiguration) adapter.configuredNetworks.get(position)).networkId, checkBox.isChecked());
            // Stays 0 below API 23, where the connect tasks skip the ignore list.
            int numIgnored = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    numIgnored = MainActivity.configNetworks.size() - adapter.configuredNetworks.size(); // ignored networks that are still saved
                } catch (Exception e) {
                }
            }
            MainActivity.updateFavoriteCount(numIgnored);
        }
    }
}
