/*
 * Edits and persists the signal settings in the SHARED_SETTINGS preferences: a minimum signal
 * magnitude, a signal-difference threshold and two checkboxes. onCreate loads the stored values,
 * mirrors them on the bars and labels, and then attaches the bar listeners, which write minSignal
 * and diffThreshold back as the user drags. The save button's listener calls saveSettings and then
 * closes the dialog. Defaults and offsets must agree across loadSettings, onCreate and the
 * listeners: progress plus 55 for the minimum and plus 5 for the difference.
 */
package com.dortalix.swifi;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsDialog extends Dialog {

    /**
     * A positive magnitude in dBm, ranging from 55 to 85 via the bar; the UI shows it with a minus
     * sign.
     */
    int minSignal;
    /**
     * Measured in dBm, ranging from 5 to 15 via the bar.
     */
    int diffThreshold;
    View contentView;
    ImageView signalIcon;
    Context context;
    CheckBox toastsCheckBox;
    CheckBox priorityCheckBox;
    Button saveButton;
    Button defaultButton;

    public SettingsDialog(Context context) {

        super(context, R.style.transparent_theme);
        this.context = context;

    }


    /**
     * Writes the current fields and checkbox states. commit writes synchronously, so the values
     * are stored before the dialog closes.
     */
    public void saveSettings() {

        SharedPreferences prefs = context.getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("settings_min", minSignal);
        prefsEditor.putInt("settings_diff", diffThreshold);
        prefsEditor.putBoolean("toasts", toastsCheckBox.isChecked());
        prefsEditor.putBoolean("priortize5ghz", priorityCheckBox.isChecked());
        prefsEditor.commit();
    }


    /**
     * Picks an icon from the magnitude: below 65 gives four bars, 65 to 73 three, 74 to 83 two,
     * and 84 or more one. For example, 70 gives three bars.
     */
    public void updateSignalIcon(int value) {

        if (value  < 65 ) {
            this.signalIcon.setImageResource(R.drawable.ic_4bars );
        }
        else if (value  < 74 ) {
            this.signalIcon.setImageResource(R.drawable.ic_3bars );
        } else if (value  < 84 ) {
            this.signalIcon.setImageResource(R.drawable.ic_2bars );
        } else {
            this.signalIcon.setImageResource(R.drawable.ic_1bar );
        }

    }

    /**
     * Must run after the checkboxes are looked up, because it sets their state. It falls back to
     * 70, 10 and unchecked when nothing is stored.
     */
    public void loadSettings() {

        SharedPreferences prefs = this.context.getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE);
        minSignal = prefs.getInt("settings_min", 70);
        diffThreshold = prefs.getInt("settings_diff",10);
        toastsCheckBox.setChecked(prefs.getBoolean("toasts", false));
        priorityCheckBox.setChecked(prefs.getBoolean("priortize5ghz", false));

    }


    /**
     * Closes without saving, so bar changes that were not saved are dropped; the save listener
     * calls this after saving.
     */
    @Override
    public void onBackPressed() {

        this.dismiss();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title request has to precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        this.contentView = this.findViewById(R.id.dlogContent);
        TextView signalThresholdTag = (TextView) findViewById(R.id.tv_minStr);
        TextView signalDifferenceTag = (TextView) findViewById(R.id.tv_diff);
        TextView dialogTitle = (TextView) findViewById(R.id.swifi_settings);
        TextView distoast_tv = (TextView) findViewById(R.id.tv_distoast);
        TextView priortize5ghz_tv = (TextView) findViewById(R.id.tv_priortize5ghz);
        TextView priortize5ghz_small_tv = (TextView) findViewById(R.id.tv_smallpriortize);
        TextView signalThresholdValue = (TextView) findViewById(R.id.valueOne);
        TextView signalDifferenceValue = (TextView) findViewById(R.id.valueTwo);
        SeekBar signalThresholdBar = (SeekBar) findViewById(R.id.seekBar);
        SeekBar signalDifferenceBar = (SeekBar) findViewById(R.id.seekBar2);
        this.signalIcon = (ImageView) findViewById(R.id.bars_settings);
        this.saveButton = (Button) findViewById(R.id.dialog_btn_save);
        this.defaultButton = (Button) findViewById(R.id.dialog_default);
        this.toastsCheckBox = (CheckBox) findViewById(R.id.stgzcheck);
        this.priorityCheckBox = (CheckBox) findViewById(R.id.prioritycheck);

        // -- set the typeface of the dialog's textviews -- //
        signalThresholdTag.setTypeface(typeface);
        signalDifferenceTag.setTypeface(typeface);
        dialogTitle.setTypeface(typeface);
        distoast_tv.setTypeface(typeface);
        priortize5ghz_tv.setTypeface(typeface);

        // The bars are set from the loaded values before their listeners are attached, so these
        // setProgress calls do not run the listeners. Progress is the value minus its offset; for
        // example, a stored 70 gives progress 15.
        loadSettings();
        signalThresholdValue.setText("-" + minSignal + " dBm");
        signalThresholdBar.setProgress( minSignal - 55 );
        signalDifferenceValue.setText(diffThreshold + " dBm");
        signalDifferenceBar.setProgress( diffThreshold - 5 );
        updateSignalIcon(minSignal);


        // Before Lollipop, the 5 GHz option is forced off and disabled after loadSettings has run.
        // This overrides any stored true, so saving on those versions stores false.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            this.priorityCheckBox.setChecked(false);
            this.priorityCheckBox.setEnabled(false);
            priortize5ghz_small_tv.setText("unsupported, device must be running Lollipop or higher.");
            priortize5ghz_small_tv.setTextColor(this.context.getResources().getColor(R.color.dupsgray));
            priortize5ghz_tv.setTextColor(this.context.getResources().getColor(R.color.dupsgray));

        } else {
            priorityCheckBox.setEnabled(true);
            priortize5ghz_small_tv.setText("pick 5GHz over 2.4GHz networks, even if their signal is a bit weaker.");
        }

        //assign seekbar change listeners
        signalThresholdBar.setMax(30);
        signalThresholdBar.setOnSeekBarChangeListener(new MinSignalSeekBarListener(this, signalThresholdValue));
        // A max of 30 bounds the minimum to 55 through 85, and this max of 10 bounds the
        // difference to 5 through 15.
        signalDifferenceBar.setMax(10);
        signalDifferenceBar.setOnSeekBarChangeListener(new DiffSeekBarListener(this, signalDifferenceValue));

        // assign onClick listeners
        this.saveButton.setOnClickListener(new SettingsSaveClickListener(this) );
        this.defaultButton.setOnClickListener( new SettingsDefaultClickListener(this, signalThresholdValue, signalThresholdBar, signalDifferenceValue, signalDifferenceBar ) );

    }


    @Override
    public void show() {

        super.show();

    }

}
