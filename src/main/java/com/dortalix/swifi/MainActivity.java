/*
 * Main screen that shows the current Wi-Fi connection details, the list of saved networks with
 * their favorite flags, and a switch for background auto-connect. onCreate binds the views and
 * loads saved networks into listItems and the networkStates bit set, filtering them through the
 * IGNORE_LIST prefs on API 23 and up. It then hands both to one NetworkListAdapter, and
 * refreshNetworkList repeats that load later. The running flag is stored in SHARED_SETTINGS under
 * check, which isRunning reads and setRunning writes. Per-network favorite flags are stored in
 * SAVED_NETIDS as STATE_ plus the networkId.
 */
package com.dortalix.swifi;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class MainActivity extends android.app.Activity {

    View mainUI;

    /**
     * Snapshot taken in refreshConnectionInfo, and only while the RSSI is above -100.
     */
    WifiInfo connectionInfo;

    /**
     * Raw result of getConfiguredNetworks, which may be null; every loader checks for null first,
     * and the field is static so updateFavoriteCount can read it.
     */
    static List configNetworks;

    ListView listView;

    /**
     * SSID strings with their quotes removed, filled in configNetworks order; ignored networks are
     * skipped when useIgnoreList is set.
     */
    ArrayList listItems = new ArrayList();

    /**
     * Static so updateFavoriteCount can write to it; it is only set in onCreate, so the count
     * cannot be shown before that.
     */
    static TextView favoritesHeader;

    /**
     * Favorite flags indexed by networkId, not by list row; a network with no stored pref counts
     * as a favorite.
     */
    static BitSet networkStates;

    WifiManager wifiManager;

    ComponentToggler toggler = new ComponentToggler();

    TextView conInfoText, ssidText, ipText, rssiText, netIdText, linkSpeedText, macText, freqText, freqLabel, rssiLabel, netIdLabel, runningLabel, warnText;

    View favoriteNets, overflowButton, anchorView, dividerView, warnView, refresher;

    Switch runningSwitch;

    /**
     * Set to true only after saved networks load; it stays false when Wi-Fi is off or
     * getConfiguredNetworks returns null.
     */
    boolean listLoaded;

    /**
     * Turned on in onCreate for API 23 and up, which also opens ignorePrefs; while it is false,
     * ignorePrefs stays null and loadFilteredNetworks must not run.
     */
    boolean useIgnoreList = false;

    SharedPreferences ignorePrefs;

    /**
     * Kept in a field so onResume can detach it and attach it again around setChecked.
     */
    CompoundButton.OnCheckedChangeListener wifiToggleListener;

    /**
     * Replaced with a new PopupMenu on each showOverflowMenu call.
     */
    PopupMenu popupMenu;

    // RECALCULATE FAVORITE COUNT
    public static void updateFavoriteCount(int numIgnored) {
        // Needs configNetworks and networkStates loaded first. numIgnored is taken off the total.
        // With 10 saved networks, 3 of them ignored and 5 favorite bits, this shows "(5/7)".
        favoritesHeader.setText("Favorite Networks: (" + networkStates.cardinality() + "/" + (configNetworks.size() - numIgnored) + ")");
    }

    // LEGACY METHOD TO GET IP STRING FROM INT
    private String getIpString(){

        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        // On a little-endian host the int's bytes are reversed first, so BigInteger's big-endian
        // array lists the octets in order. For example, 0x0100A8C0 becomes 0xC0A80001, which gives
        // the bytes C0 A8 00 01 and the address 192.168.0.1.
        byte[] ipByteArray = BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ?
                Integer.reverseBytes(ipAddress) : ipAddress).toByteArray();
        // Stays the result if getByAddress throws UnknownHostException.
        String ipString = "-----";
        try {
            ipString = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            // keep the placeholder
        }
        return ipString;

    }

    // SET ENABLED
    public void setRunning(boolean b) {

        // Writes the same SHARED_SETTINGS check key that isRunning and WidgetAUTO.isEnabled read;
        // apply saves asynchronously.
        SharedPreferences sh = getSharedPreferences("SHARED_SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putBoolean("check", b);
        editor.apply();
    }

    // REFRESH CURRENT CONNECTION INFO
    public void refreshConnectionInfo() {
        // Assigns the shared wifiManager field again, and refreshNetworkList also relies on that
        // field.
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        // if wifi enabled
        if (wifiManager.isWifiEnabled()) {

            // if signal exists, populate connection info
            if (wifiManager.getConnectionInfo().getRssi() > -100) {

                connectionInfo = wifiManager.getConnectionInfo();
                // The SSID may come back wrapped in double quotes; every quote is removed, as the
                // list loaders also do.
                ssidText.setText(connectionInfo.getSSID().replace("\"", ""));
                ipText.setText(getIpString());
                netIdText.setText(String.valueOf(connectionInfo.getNetworkId()));
                int sigStrength = connectionInfo.getRssi();
                rssiText.setText(String.valueOf(sigStrength) + " dBm");
                linkSpeedText.setText(String.valueOf(connectionInfo.getLinkSpeed()) + " Mbps");
                macText.setText(connectionInfo.getBSSID());

                // freq available at sdk>=21
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    int freq = connectionInfo.getFrequency();
                    freqText.setText(freq + " MHz");
                }
                else {
                    // Before API 21 the frequency row is hidden, and the backgrounds of the RSSI
                    // and network id labels are swapped to make up for the missing row.
                    freqText.setVisibility(View.GONE);
                    freqLabel.setVisibility(View.GONE);
                    rssiLabel.setBackgroundResource(0);
                    netIdLabel.setBackgroundResource(R.color.greyrow);

                }

            }
            // else show signal as disconnected
            else {

                // Every field is reset to dashes so no values from an earlier connection stay on
                // screen.
                ssidText.setText("Disconnected");
                ipText.setText("-----");
                netIdText.setText("-----");
                rssiText.setText("-----");
                linkSpeedText.setText("-----");
                macText.setText("-----");
                freqText.setText("-----");

            }
        }
        else {

            // With Wi-Fi off, no field is changed, so the previous values stay visible.
            Toast.makeText(this, "please enable wifi", Toast.LENGTH_SHORT).show();
        }
    }

    // REFRESH NETWORK LIST
    public void refreshNetworkList() {
        // When Wi-Fi is off or the saved list is null, nothing changes here, including the adapter
        // and listLoaded.
        if (wifiManager.isWifiEnabled()) {
            configNetworks = wifiManager.getConfiguredNetworks();
            if (configNetworks != null) {
                // A fresh bit set and a cleared list mean a network removed since the last load
                // leaves no old favorite bit or row behind.
                networkStates = new BitSet();
                listItems.clear();
                int numIgnored = 0;
                if (useIgnoreList) {
                    loadFilteredNetworks();
                    try {
                        // Counts the saved networks that the filter left out, so stale
                        // ignore-list entries are not taken off. On any exception it stays 0.
                        numIgnored = configNetworks.size() - listItems.size();
                    }
                    catch (Exception e1) {
                    }

                }
                else {
                    loadNetworks();
                }
                // Runs only after configNetworks and networkStates are set above, which
                // updateFavoriteCount needs.
                updateFavoriteCount(numIgnored);
                // A new adapter is built on each refresh instead of notifying the old one, and it
                // gets the same listItems and networkStates objects.
                NetworkListAdapter adapter = new NetworkListAdapter(
                        MainActivity.this, listItems, networkStates);
                listView.setAdapter(adapter);
                listLoaded = true;
            }
        }
    }

    // DIVIDER FADE ANIMATION
    public void updateBackground(){
        // FADE ANIMATION
        Drawable[] layers = new Drawable[2];
        // The transition goes from the first layer, colorfullinebnw, to the second, colorfulline.
        layers[0] = getResources().getDrawable(R.drawable.colorfullinebnw);
        layers[1] = getResources().getDrawable(R.drawable.colorfulline);
        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
        dividerView.setBackgroundDrawable(transitionDrawable);

        // When enabled, it fades forward to colorfulline over 300 ms. When disabled, a 0 ms
        // transition jumps to colorfulline first, then it reverses to colorfullinebnw over 300 ms,
        // ending on the same drawable onResume sets for that state.
        if (isRunning()) {
            transitionDrawable.startTransition(300);
        }
        else {
            transitionDrawable.startTransition(0);
            transitionDrawable.reverseTransition(300);
        }
    }

    // USED TO UPDATE WIDGETS
    public void sendUpdateBroadcast(){
        // The intent names no target component, so only receivers registered for this exact action
        // string get it.
        Intent intent = new Intent("android.appwidget.action_UPDATE_FROM_ACTIVITY");
        sendBroadcast(intent);
    }

    // LOAD ALL SAVED NETWORKS
    public void loadNetworks(){
        // Adds to listItems without clearing it; refreshNetworkList clears it first, and onCreate
        // starts with the empty field.
        SharedPreferences netsPrefs = getSharedPreferences("SAVED_NETIDS", MODE_PRIVATE);
        if (configNetworks != null) {
            for (int i = 0; i < configNetworks.size(); i++) {
                listItems.add(((WifiConfiguration) configNetworks.get(i)).SSID.replace("\"", ""));
                // The bit index is the networkId, so a network with id 12 sets bit 12 even in the
                // first row; a missing STATE_12 pref counts as true.
                networkStates.set(((WifiConfiguration) configNetworks.get(i)).networkId, netsPrefs.getBoolean("STATE_" + ((WifiConfiguration) configNetworks.get(i)).networkId, true));
            }
        }
    }

    // LOAD NETWORKS THAT ARE NOT IGNORED
    public void loadFilteredNetworks(){
        // Needs ignorePrefs, which is opened only on API 23 and up in onCreate.
        SharedPreferences netsPrefs = getSharedPreferences("SAVED_NETIDS", MODE_PRIVATE);
        if (configNetworks != null) {
            for (int i = 0; i < configNetworks.size(); i++) {
                // The ignore list maps a networkId string to the raw SSID with its quotes. A
                // network is hidden only when that key exists and its value equals the current
                // SSID, so a reused id that now belongs to another network is listed again.
                if (!(ignorePrefs.getString("" + ((WifiConfiguration) configNetworks.get(i)).networkId, "null").equals(((WifiConfiguration) configNetworks.get(i)).SSID))) {
                    listItems.add(((WifiConfiguration) configNetworks.get(i)).SSID.replace("\"", ""));
                    networkStates.set(((WifiConfiguration) configNetworks.get(i)).networkId, netsPrefs.getBoolean("STATE_" + ((WifiConfiguration) configNetworks.get(i)).networkId, true));
                }
            }
        }

    }

    // ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reset here and set to true only if saved networks load below.
        listLoaded = false;

        // GET VIEWS
        runningLabel = (TextView) findViewById(R.id.tv_running);
        runningSwitch = (Switch) findViewById(R.id.running);
        conInfoText = (TextView) findViewById(R.id.con_info);
        ssidText = (TextView) findViewById(R.id.con_ssid_d);
        ipText = (TextView) findViewById(R.id.con_ip_d);
        netIdText = (TextView) findViewById(R.id.con_netid_d);
        rssiText = (TextView) findViewById(R.id.con_rssi_d);
        linkSpeedText = (TextView) findViewById(R.id.con_link_d);
        macText = (TextView) findViewById(R.id.con_mac_d);
        freqText = (TextView) findViewById(R.id.con_freq_d);
        freqLabel = (TextView) findViewById(R.id.con_freq);
        rssiLabel = (TextView) findViewById(R.id.con_rssi);
        netIdLabel = (TextView) findViewById(R.id.con_netid);
        refresher = findViewById(R.id.info_refresher);
        dividerView = findViewById(R.id.dividerView);
        favoritesHeader = (TextView) findViewById(R.id.tv_ntw);
        listView = (ListView) findViewById(R.id.listView);
        favoriteNets = findViewById(R.id.favorite_nets);
        mainUI = findViewById(R.id.mainUI);
        overflowButton = findViewById(R.id.overflow);
        anchorView = findViewById(R.id.dAnchor);
        warnText = (TextView) findViewById(R.id.txtx2);
        warnView = findViewById(R.id.warn);

        // ASSIGN LIST TO SWIPEREFRESHLAYOUT
        final PullRefreshLayout layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        layout.setDeChild(listView);


        // EXTRA PROCESSING FOR API 23+ devices
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // DISPLAY PERSISTENT WARNING FOR API23+ devices
            useIgnoreList = true;
            // The warning shows on the first launch only, because the flag is saved right after it
            // is shown and later launches then hide warnView.
            SharedPreferences warnPrefs = getSharedPreferences("SHARED_SETTINGS", MODE_PRIVATE);
            boolean hasShownWarn = warnPrefs.getBoolean("SDK23_Warning", false);
            if (hasShownWarn) {
                warnView.setVisibility(View.GONE);
            }
            else {
                warnView.setVisibility(View.VISIBLE);
                warnText.setText(Html.fromHtml("<b>Temporary issue:</b> Devices running Android 6.0 must have 'Location' enabled for SWIFI to work..."));
                SharedPreferences.Editor editor = warnPrefs.edit();
                editor.putBoolean("SDK23_Warning", true);
                editor.apply();
            }

            // OPEN IGNORE LIST FOR API23+ devices

            ignorePrefs = getSharedPreferences("IGNORE_LIST", MODE_PRIVATE);

            // Location permission for API 23+ devices

            if (isRunning() && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED)) {

                // Asked for only when auto-connect is already on and coarse location is denied;
                // 1010 is the request code.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1010);

            }
        }
        else {
            // Below API 23, useIgnoreList stays false and ignorePrefs stays null.
            warnView.setVisibility(View.GONE);
        }

        // Hides the same frequency row as refreshConnectionInfo, but up front, so the row is gone
        // even when Wi-Fi is off and that method never reaches its branch.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

            freqLabel.setVisibility(View.GONE);
            freqText.setVisibility(View.GONE);

        }


        // SET FONT
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        runningLabel.setTypeface(myTypeface);
        conInfoText.setTypeface(myTypeface);
        favoritesHeader.setTypeface(myTypeface);

        // ASSIGN OVERFLOW CLICK LISTENER
        overflowButton.setOnClickListener(new MainRefreshClickListener(this));

        // LOAD NETWORKS AS SOON AS APP IS OPENED
        wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        // Works like refreshNetworkList but does not clear listItems, since it starts empty, and
        // does not build an adapter; the single adapter is built after this branch on every path.
        if (wifiManager.isWifiEnabled()) {

            // GET CONFIGURED NETS LIST
            configNetworks = wifiManager.getConfiguredNetworks();
            // SET THE CONNECTION INFO, IF CONNECTED
            refreshConnectionInfo();

            if (configNetworks != null) {
                networkStates = new BitSet();
                int numIgnored = 0;
                if (useIgnoreList) {
                    // listItems starts empty here, so the size difference counts the hidden saved
                    // networks: with 8 saved and 6 listed, 2 are taken off the header total.
                    loadFilteredNetworks();
                    try {
                        numIgnored = configNetworks.size() - listItems.size();
                    }
                    catch (Exception e1) {

                    }
                }
                else {
                    loadNetworks();
                }
                updateFavoriteCount(numIgnored);
                listLoaded = true;
            }
        }
        else {
            // With Wi-Fi off, the list shows one placeholder row with bit 0 set for it, and
            // listLoaded stays false.
            listItems.add("Please Enable Wifi");
            networkStates = new BitSet();
            networkStates.set(0,true);
        }


        // SET UP LIST ADAPTER WITH NETWORKS
        NetworkListAdapter adapter = new NetworkListAdapter(
                MainActivity.this, listItems, networkStates);
        // Built on every path, so the list shows the loaded networks, the placeholder row, or
        // nothing when getConfiguredNetworks returned null.
        listView.setAdapter(adapter);

        // ENABLE AND DISABLE AUTO-CONNECT WHEN SWITCH IS FLIPPED
        wifiToggleListener = new WifiToggleCheckedListener(this);

        // SET REFRESH AND TOGGLE CHECKED LISTENERS
        layout.setOnRefreshListener(new PullRefreshListener(this, layout));
        // The same listener object is kept in wifiToggleListener so onResume can remove it and
        // restore it.
        runningSwitch.setOnCheckedChangeListener(wifiToggleListener);

        // MAIN UI ANIMATION
        Animation animFadein = AnimationUtils.loadAnimation(MainActivity.this, R.anim.main_ui_show_animation);
        mainUI.startAnimation(animFadein);
    }



    // INFLATE THE TOP MENU TO ACTIONBAR IF THERE IS ONE
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Each title is wrapped again as a span colored black across its full length.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
            item.setTitle(s);
        }
        // Returning true makes the menu show.
        return true;
    }

    // HANDLE ACTIONBAR MENU CLICKS
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.check_dups) {
            // MainDismissListener receives this activity and acts on it once the duplicates dialog
            // closes.
            DuplicatesDialog alert = new DuplicatesDialog(MainActivity.this);
            alert.show();
            alert.setOnDismissListener(new MainDismissListener(this));
            return true;
        }
        if (item.getItemId() == R.id.msettings) {
            SettingsDialog alert = new SettingsDialog(MainActivity.this);
            alert.show();
            return true;
        }

        // The market URI opens the store app; if no activity handles it, the web page opens
        // instead.
        if (item.getItemId() == R.id.rate) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dortalix.swifi")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dortalix.swifi")));
            }
        }
        if (item.getItemId() == R.id.faqMenu) {
            // This branch and the rate branch have no return, so both reach
            // super.onOptionsItemSelected after the remaining id checks fail.
            FaqDialog alert = new FaqDialog(MainActivity.this);
            alert.show();
        }
        if (item.getItemId() == R.id.about) {

            AboutDialog alert = new AboutDialog(MainActivity.this);
            alert.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The listener is detached while the switch is synced to the saved flag, so setChecked
        // does not fire it and run the toggle work again.
        runningSwitch.setOnCheckedChangeListener(null);
        boolean checked = isRunning();
        // The switch always matches the stored flag on resume, so a change made from the widget
        // while the screen was paused shows here.
        runningSwitch.setChecked(checked);
        runningSwitch.setOnCheckedChangeListener(wifiToggleListener);
        // UPDATE BUTTON AND LABEL IF APP IS ENABLED
        if (checked) {
            // No fade here, unlike updateBackground; the final drawable for the state is set
            // directly.
            dividerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.colorfulline));
        }
        else {
            dividerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.colorfullinebnw));

        }

        // Connection details are refreshed on every resume, but the network list is not.
        refreshConnectionInfo();
    }

    // CHECK IF APP ENABLED
    public boolean isRunning() {
        // Defaults to false, so the app counts as disabled until setRunning or the widget stores
        // true.
        return getSharedPreferences("SHARED_SETTINGS", MODE_PRIVATE).getBoolean("check", false);
    }

    // BUILD AND SHOW OVERFLOW MENU
    public void showOverflowMenu(){
        // Anchored to anchorView and filled from the same menu_main resource as the action bar
        // menu; item clicks go to MainMenuItemClickListener.
        popupMenu = new PopupMenu(this, anchorView);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_main, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MainMenuItemClickListener(this));
        popupMenu.show();
    }

}
