/*
 * Lists saved Wi-Fi configurations that share an SSID with another one, lets the user act on them
 * through NetworkEditAdapter, and colors a circle indicator red, green or gray. Its state is
 * static, so ForgetNetworkClickListener can call refreshDuplicates, which reruns findDuplicates
 * over the same lists, notifies the adapter and recolors the indicator. onCreate must run first,
 * because it creates the lists, looks up the views and fetches the WifiManager that the static
 * methods use. On Android M and later, pairs recorded in the IGNORE_LIST preferences are left out.
 */
package com.dortalix.swifi;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DuplicatesDialog extends Dialog {

    /**
     * This field is static, so each new dialog's constructor replaces the context that the static
     * methods use to look up colors.
     */
    static Context context;
    Typeface typeface;
    /**
     * duplicateSsids and duplicateNetworks are parallel lists: index k holds the display name
     * (quotes stripped) and the configuration of the same network.
     */
    static ArrayList duplicateSsids;
    static List duplicateNetworks;
    static TextView indicatorText, noDupsText;
    static WifiManager wifiManager;
    static List configuredNetworks;
    ListView duplicatesList;
    /**
     * Assigned in onCreate only when the first scan finds at least one duplicate.
     */
    static NetworkEditAdapter duplicatesAdapter;

    static SharedPreferences ignorePrefs;
    /**
     * Set in the constructor on M and later; because it is static, it stays true for later
     * dialogs.
     */
    static Boolean ignoreListEnabled = false;


    public DuplicatesDialog(Context context) {

        super(context, R.style.transparent_theme);
        this.context = context;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ignoreListEnabled = true;
            ignorePrefs = context.getSharedPreferences("IGNORE_LIST", Context.MODE_PRIVATE);

        }
    }


    /**
     * Rebuilds the two parallel lists from the configured networks and returns how many entries
     * they hold. When there is nothing to list, it writes a status message to noDupsText instead.
     * For example, ids 3 "home", 1 "home" and 5 "cafe" give [home(1), home(3)] and return 2.
     */
    static public int findDuplicates() {

        int dups = 0;

        // The lists are cleared in place rather than replaced, so repeated calls keep using the
        // same objects that were passed to NetworkEditAdapter.
        duplicateSsids.clear();
        duplicateNetworks.clear();
        // Holds the network ids already added, so a network whose SSID matches several others is
        // listed only once.
        List trackedNetIds = new ArrayList<Integer>();
        WifiConfiguration tmpConfig;
        String tmpSsid;

        if ( wifiManager.isWifiEnabled() ) {

            // getConfiguredNetworks can return null, and that case is handled below.
            configuredNetworks = wifiManager.getConfiguredNetworks();

            if (configuredNetworks != null) {

                //-- grab names of ssids that occur at least twice --//
                for (int i = 0; i < configuredNetworks.size(); i++) {

                    for (int j = 0; j < configuredNetworks.size(); j++) {

                        // Compares every ordered pair. With three saved copies of one SSID, each
                        // copy is added on its first match, and trackedNetIds blocks its second
                        // match.
                        if (i != j && ((WifiConfiguration) configuredNetworks.get(i)).SSID.equals(((WifiConfiguration) configuredNetworks.get(j)).SSID) && !trackedNetIds.contains(((WifiConfiguration) configuredNetworks.get(i)).networkId)) {

                            // By operator precedence this reads: the ignore list is off, or
                            // neither network i nor network j is stored under its id with its
                            // current SSID. A missing key yields the "null" default, which is then
                            // compared against the SSID. With just two copies of an SSID, ignoring
                            // one of them hides both.
                            if ((!ignoreListEnabled) || !ignorePrefs.getString(((WifiConfiguration) configuredNetworks.get(i)).networkId + "", "null").equals(((WifiConfiguration) configuredNetworks.get(i)).SSID) && !ignorePrefs.getString(((WifiConfiguration) configuredNetworks.get(j)).networkId + "", "null").equals(((WifiConfiguration) configuredNetworks.get(j)).SSID)) {
                                trackedNetIds.add(((WifiConfiguration) configuredNetworks.get(i)).networkId);
                                // Quotes are stripped for display only; the stored configuration
                                // keeps its quoted SSID.
                                duplicateSsids.add(((WifiConfiguration) configuredNetworks.get(i)).SSID.replace("\"", ""));
                                duplicateNetworks.add(configuredNetworks.get(i));
                            }
                        }
                    }
                }

                //-- sort the networks based on networkId --//
                for (int x = 0; x < duplicateNetworks.size(); x++) {

                    // This is an all-pairs compare-and-swap: each x is swapped with every y that
                    // has a larger id, which leaves the list in ascending networkId order. For ids
                    // [3, 1], at x=1, y=0 the test 1 < 3 holds and the list becomes [1, 3].
                    for (int y = 0; y < duplicateNetworks.size(); y++) {

                        if (((WifiConfiguration) duplicateNetworks.get(x)).networkId < ((WifiConfiguration) duplicateNetworks.get(y)).networkId) {

                            tmpConfig = ((WifiConfiguration) duplicateNetworks.get(x));
                            tmpSsid = (String) duplicateSsids.get(x);

                            // Both lists are swapped together, so the names stay aligned with
                            // their configurations.
                            duplicateNetworks.set(x, duplicateNetworks.get(y));
                            duplicateSsids.set(x, duplicateSsids.get(y));
                            duplicateNetworks.set(y, tmpConfig);
                            duplicateSsids.set(y, tmpSsid);
                        }
                    }
                }

                if ( duplicateSsids.size() == 0 ) {
                    noDupsText.setText("you're good, no duplicates.");
                }
                dups = duplicateSsids.size() ;
            } else {
                noDupsText.setText("no configured networks available.");
            }
        }
        else {
            // With Wi-Fi off the lists stay empty, the indicator turns gray and 0 is returned.
            noDupsText.setText("please enable wifi.");
            indicatorText.setTextColor(context.getResources().getColor(R.color.dupsgray));
        }

        return dups;
    }



    /**
     * Colors the indicator from the lists left by the last findDuplicates call. It is red when
     * duplicates are listed, green with the all-clear message when none are and Wi-Fi is on, and
     * gray otherwise.
     */
    static public void updateIndicatorColor () {

        if ( duplicateSsids.size() > 0 ) {
            indicatorText.setTextColor(context.getResources().getColor(R.color.dupsred));
        } else if ( duplicateSsids.size() == 0 && wifiManager.isWifiEnabled() ) {
            indicatorText.setTextColor(context.getResources().getColor(R.color.dupsgreen));
            noDupsText.setText("you're good, no duplicates.");
            // Makes the message visible again, since onCreate hides it when its first scan found
            // duplicates.
            noDupsText.setVisibility(View.VISIBLE);
        }
        else {
            indicatorText.setTextColor(context.getResources().getColor(R.color.dupsgray));
        }
    }



    /**
     * The order matters: the adapter is notified only after the lists are rebuilt, and the
     * indicator is then recolored from the new contents.
     */
    static public void refreshDuplicates() {

        findDuplicates();
        duplicatesAdapter.notifyDataSetChanged();
        updateIndicatorColor();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dups);

        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        duplicateSsids = new ArrayList<String>();
        duplicateNetworks = new ArrayList<WifiConfiguration>();

        indicatorText = (TextView) findViewById(R.id.circleIndicator);
        TextView maintext = (TextView) findViewById(R.id.dups_maintext);
        Button dismissButton = (Button) findViewById(R.id.dialog_dups_ok);
        noDupsText = (TextView) findViewById(R.id.yougood);
        duplicatesList = (ListView) findViewById(R.id.duplicatesList);

        maintext.setTypeface(typeface);
        noDupsText.setTypeface(typeface);

        // Must be set before the findDuplicates call below, which queries it.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // The adapter and list view are wired only when duplicates exist. Otherwise noDupsText
        // stays visible, showing the status that findDuplicates wrote.
        if ( findDuplicates() > 0 ) {
            noDupsText.setVisibility(View.GONE);
            duplicatesAdapter = new NetworkEditAdapter(context, duplicateSsids, duplicateNetworks);
            duplicatesList.setAdapter(duplicatesAdapter);

        }

        updateIndicatorColor();
        dismissButton.setOnClickListener(new DuplicatesDialogClickListener(this));

    }


    @Override
    public void show() {

        super.show();

    }
}
