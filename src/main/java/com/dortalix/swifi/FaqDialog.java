/*
 * Shows a borderless, untitled FAQ dialog whose OK button closes it through
 * FaqDialogClickListener. Web addresses in the fourth answer are made tappable.
 */
package com.dortalix.swifi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class FaqDialog extends Dialog {

    Context context;


    public FaqDialog(Context context) {

        super(context, R.style.transparent_theme);
        this.context = context;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title request has to come before super.onCreate and setContentView, because
        // Android rejects it once the content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // -- initialize views -- //
        Button dismissButton = (Button) findViewById(R.id.dialog_faq_dismiss);
        TextView question4 = (TextView) findViewById(R.id.faq4);

        dismissButton.setOnClickListener(new FaqDialogClickListener(this));

        // Turns any web address found in this text view into a clickable link that opens in a
        // browser.
        Linkify.addLinks(question4, Linkify.WEB_URLS);



    }


    @Override
    public void show() {

        super.show();

    }



}
