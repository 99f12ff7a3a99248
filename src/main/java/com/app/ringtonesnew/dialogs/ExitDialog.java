package com.app.ringtonesnew.dialogs;

import android.app.Activity;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.start.AdHelper;

/**
 * Asks before leaving; yes shows the exit ad if one is ready, which otherwise finishes the activity.
 */
public class ExitDialog extends QuestionDialog {

    public ExitDialog(Activity a) {
        super(a, R.string.exit_text);
    }

    /**
     * Runs only for the yes button, and only after QuestionDialog.onClick has dismissed this
     * dialog.
     */
    @Override
    void onYes() {
        AdHelper.getInstance(activity).showAppExitInterstitial();
    }
}
