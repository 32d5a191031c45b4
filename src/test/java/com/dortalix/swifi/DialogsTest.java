/*
 * Drives the dialogs reached from MainActivity's menus (settings, duplicates, about, FAQ) and the
 * rate entry under Robolectric. Each test checks what a dialog shows and what it writes to
 * SharedPreferences or WifiManager. The helpers open a dialog by clicking a menu item and idling
 * the main looper, then read text, icon resources and clicks by view id. The duplicate tests save
 * networks that share SSIDs and then read the IGNORE_LIST and SAVED_NETIDS preferences the dialog
 * writes.
 */
package com.dortalix.swifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * The looper is idled after the click so the dialog is already showing when getLatestDialog
     * returns the most recently shown one.
     */
    private static Dialog open(MainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the bars image was created from, so results compare directly with
     * R.drawable constants.
     */
    private static int icon(Dialog dialog) {
        return shadowOf(((ImageView) dialog.findViewById(R.id.bars_settings)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Idles after the click so any work the click posted has finished before assertions run.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowEditResetAndSave() {
        MainActivity activity = MainActivityTest.launch();
        Dialog dialog = open(activity, R.id.msettings);
        // Defaults: a -70 dBm minimum, a 10 dBm difference and three bars.
        assertEquals("-70 dBm", text(dialog, R.id.valueOne));
        assertEquals("10 dBm", text(dialog, R.id.valueTwo));
        assertEquals(R.drawable.ic_3bars, icon(dialog));
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(30);
        ((SeekBar) dialog.findViewById(R.id.seekBar2)).setProgress(0);
        // The shown minimum is -(55 + progress): progress 30 gives -85 and progress 0 gives -55.
        // The difference is 5 + progress, so 0 gives 5 dBm and the 10 dBm default sits at progress
        // 5.
        assertEquals("-85 dBm", text(dialog, R.id.valueOne));
        assertEquals("5 dBm", text(dialog, R.id.valueTwo));
        assertEquals(R.drawable.ic_1bar, icon(dialog));
        // Reset puts the default values back on screen without saving anything.
        click(dialog, R.id.dialog_default);
        assertEquals("-70 dBm", text(dialog, R.id.valueOne));
        assertEquals("10 dBm", text(dialog, R.id.valueTwo));
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(0);
        ((CheckBox) dialog.findViewById(R.id.stgzcheck)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.prioritycheck)).setChecked(true);
        // Saving stores the minimum as the positive 55, writes the unchanged difference of 10,
        // stores the two checkboxes under toasts and priortize5ghz, and closes the dialog.
        click(dialog, R.id.dialog_btn_save);
        assertFalse(dialog.isShowing());
        assertEquals(55, WifiSetup.prefs("SHARED_SETTINGS").getInt("settings_min", 0));
        assertEquals(10, WifiSetup.prefs("SHARED_SETTINGS").getInt("settings_diff", 0));
        assertTrue(WifiSetup.prefs("SHARED_SETTINGS").getBoolean("toasts", false));
        assertTrue(WifiSetup.prefs("SHARED_SETTINGS").getBoolean("priortize5ghz", false));

        // Reopening reads the stored 55 back as -55 dBm with four bars.
        dialog = open(activity, R.id.msettings);
        assertEquals("-55 dBm", text(dialog, R.id.valueOne));
        assertEquals(R.drawable.ic_4bars, icon(dialog));
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(20);
        // Back closes the dialog without saving, so the moved seek bar leaves settings_min at 55.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals(55, WifiSetup.prefs("SHARED_SETTINGS").getInt("settings_min", 0));
    }

    @Test
    public void signalIconBands() {
        // Each pair straddles a band edge: 64 gives four bars and 65 three, 73 gives three and 74
        // two, 83 gives two and 84 one.
        SettingsDialog dialog = (SettingsDialog) open(MainActivityTest.launch(), R.id.msettings);
        int[] icons = new int[6];
        int[] values = {64, 65, 73, 74, 83, 84};
        for (int i = 0; i < values.length; i++) {
            dialog.updateSignalIcon(values[i]);
            icons[i] = icon(dialog);
        }
        assertArrayEquals(new int[]{R.drawable.ic_4bars, R.drawable.ic_3bars, R.drawable.ic_3bars,
                R.drawable.ic_2bars, R.drawable.ic_2bars, R.drawable.ic_1bar}, icons);
    }

    private static View duplicateRow(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.duplicatesList);
        // Builds a fresh row view from the adapter, so rows can be read and clicked without any
        // layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void duplicatesIgnoreOneAndReloadTheList() {
        // Home is saved as id 5 before id 2, yet the rows are expected in the order ID 2, then ID
        // 5.
        WifiSetup.save(5, "Home");
        WifiSetup.save(2, "Home");
        WifiSetup.save(3, "Cafe");
        MainActivity activity = MainActivityTest.launch();
        Dialog dialog = open(activity, R.id.check_dups);
        assertEquals(2, ((ListView) dialog.findViewById(R.id.duplicatesList)).getAdapter().getCount());
        View first = duplicateRow(dialog, 0);
        assertEquals("Home", ((TextView) first.findViewById(R.id.edit_ssid)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.edit_details)).getText().toString().startsWith("ID: 2 - "));
        assertTrue(((TextView) duplicateRow(dialog, 1).findViewById(R.id.edit_details)).getText().toString().startsWith("ID: 5 - "));
        // The indicator is red while duplicates remain.
        assertEquals(activity.getColor(R.color.dupsred), ((TextView) dialog.findViewById(R.id.circleIndicator)).getCurrentTextColor());

        first.findViewById(R.id.edit_deleteRow).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ignore Home?", shadowOf(confirm).getTitle().toString());
        // Cancelling the "Ignore Home?" confirmation writes nothing.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WifiSetup.prefs("IGNORE_LIST").getAll().isEmpty());

        duplicateRow(dialog, 0).findViewById(R.id.edit_deleteRow).performClick();
        // Confirming on the ID 2 row stores "2" with its quoted SSID in IGNORE_LIST and sets
        // STATE_2 to false, dropping that network from the favorites. Home then has no remaining
        // pair, so the message and the green indicator follow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"Home\"", WifiSetup.prefs("IGNORE_LIST").getString("2", null));
        assertFalse(WifiSetup.prefs("SAVED_NETIDS").getBoolean("STATE_2", true));
        assertEquals("you're good, no duplicates.", text(dialog, R.id.yougood));
        assertEquals(activity.getColor(R.color.dupsgreen), ((TextView) dialog.findViewById(R.id.circleIndicator)).getCurrentTextColor());

        // OK closes the dialog and reloads the main list. Only Home and Cafe of the three saved
        // networks appear there, and the count reads 2/2. The row order isn't fixed, so the list
        // is compared as a set.
        click(dialog, R.id.dialog_dups_ok);
        assertFalse(dialog.isShowing());
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList("Home", "Cafe")), new HashSet<>(Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1))));
        assertEquals("Favorite Networks: (2/2)", MainActivityTest.text(activity, R.id.tv_ntw));
    }

    @Test
    public void duplicatesBelowAndroid6RemoveTheNetwork() {
        WifiSetup.save(0, "Home");
        WifiSetup.save(1, "Home");
        MainActivity activity = MainActivityTest.launch();
        // SDK_INT is patched after launch, so only the duplicate path runs as API 22. The finally
        // block restores the value even when a step throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            Dialog dialog = open(activity, R.id.check_dups);
            duplicateRow(dialog, 1).findViewById(R.id.edit_deleteRow).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // On that API level, confirming on row 1 (id 1) removes the network outright and saves the
        // configuration, leaving only id 0 rather than adding an ignore entry.
        assertEquals(1, WifiSetup.wifi().getConfiguredNetworks().size());
        assertEquals(0, WifiSetup.wifi().getConfiguredNetworks().get(0).networkId);
        assertTrue(shadowOf(WifiSetup.wifi()).wasConfigurationSaved());
    }

    @Test
    public void duplicateDetectionCountsEachNetworkOnceAndSkipsIgnoredPairs() {
        WifiSetup.save(0, "Home");
        WifiSetup.save(1, "Home");
        WifiSetup.save(2, "Home");
        WifiSetup.save(3, "Cafe");
        WifiSetup.save(4, "Cafe");
        WifiSetup.prefs("IGNORE_LIST").edit().putString("4", "\"Cafe\"").commit();
        Dialog dialog = open(MainActivityTest.launch(), R.id.check_dups);
        assertEquals(3, ((ListView) dialog.findViewById(R.id.duplicatesList)).getAdapter().getCount());
    }

    @Test
    public void noDuplicatesOrWifiOffSayWhy() {
        WifiSetup.save(0, "Home");
        MainActivity activity = MainActivityTest.launch();
        Dialog dialog = open(activity, R.id.check_dups);
        assertEquals("you're good, no duplicates.", text(dialog, R.id.yougood));
        assertEquals(activity.getColor(R.color.dupsgreen), ((TextView) dialog.findViewById(R.id.circleIndicator)).getCurrentTextColor());
        // With Wi-Fi off the dialog shows a gray indicator and asks for Wi-Fi instead of checking.
        WifiSetup.wifi().setWifiEnabled(false);
        dialog = open(activity, R.id.check_dups);
        assertEquals("please enable wifi.", text(dialog, R.id.yougood));
        assertEquals(activity.getColor(R.color.dupsgray), ((TextView) dialog.findViewById(R.id.circleIndicator)).getCurrentTextColor());
    }

    @Test
    public void aboutShowsConnectsAndVersion() {
        // The about dialog shows the connects counter that auto-connect increments.
        WifiSetup.prefs("SHARED_SETTINGS").edit().putInt("connects", 4).commit();
        Dialog dialog = open(MainActivityTest.launch(), R.id.about);
        assertEquals("4", text(dialog, R.id.stats_connects_d));
        assertEquals("Version: 1.4\n\u00a9 sampledev 2015", text(dialog, R.id.versionText));
        click(dialog, R.id.dialog_stats_ok);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void faqAddressIsALink() {
        Dialog dialog = open(MainActivityTest.launch(), R.id.faqMenu);
        TextView faq = dialog.findViewById(R.id.faq4);
        // The FAQ text carries a URLSpan for the store page, so that text is a tappable link.
        URLSpan[] links = ((Spanned) faq.getText()).getSpans(0, faq.length(), URLSpan.class);
        assertEquals("https://play.google.com/store/apps/details?id=com.dortalix.swifi", links[0].getURL());
        click(dialog, R.id.dialog_faq_dismiss);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateFallsBackToTheWebWhereNoStoreApp() {
        MainActivity activity = MainActivityTest.launch();
        // With checkActivities on, starting an activity throws ActivityNotFoundException when
        // nothing resolves the intent. Only the https address gets a resolver here, so the market
        // intent fails and the web address is started instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dortalix.swifi"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the rate item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.rate));
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
