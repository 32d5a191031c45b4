/*
 * Shows a borderless, untitled dialog with the stored connection count and a fixed version line.
 * Its OK button closes it through a separate click listener. The count is read from the
 * SHARED_SETTINGS preferences file, which SettingsDialog also writes.
 */
package com.dortalix.swifi;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AboutDialog extends Dialog  {

    Context context;

    public AboutDialog(Context context) {

        super(context, R.style.transparent_theme);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature has to be requested before any content is set, because Android
        // rejects requestWindowFeature once the content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statslog);

        Button dismissButton = (Button) findViewById(R.id.dialog_stats_ok);
        TextView tv_connects = (TextView) findViewById(R.id.stats_connects);
        TextView tv_connects_d = (TextView) findViewById(R.id.stats_connects_d);
        TextView tv_version = (TextView) findViewById(R.id.versionText);

        SharedPreferences prefs = context.getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE);
        // Falls back to 0 when no connection count has been stored yet, so a fresh install shows
        // 0.
        int connects = prefs.getInt("connects", 0);
        tv_connects_d.setText(String.valueOf(connects));
        tv_version.setText("Version: " + "1.4" + "\n" + "\u00a9 sampledev 2015");

        dismissButton.setOnClickListener(new AboutDialogClickListener(this));

    }


    @Override
    public void show() {

        super.show();

    }


}
