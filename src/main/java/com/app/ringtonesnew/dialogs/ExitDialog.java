package com.app.ringtonesnew.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;
import com.app.ringtonesnew.start.AdHelper;

/**
 * Asks before leaving; yes shows the exit ad if one is ready, which otherwise finishes the activity.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    public ExitDialog(Activity a) {
        super(a);
        activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialog);
        ((TextView) findViewById(R.id.exitText)).setTypeface(UIApplication.getTypeface(activity, 2));
        findViewById(R.id.exitYes).setOnClickListener(this);
        findViewById(R.id.exitNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.exitYes)
            AdHelper.getInstance(activity).showAppExitInterstitial();
    }
}
