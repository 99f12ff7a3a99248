/*
 * Base for the yes-or-no dialogs: onCreate fills the shared question layout with the question
 * string resource and routes both buttons to onClick, which dismisses the dialog before any
 * subclass action.
 */
package com.app.ringtonesnew.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;

/**
 * A question with yes and no, the common part of ExitDialog and RewardDialog: both dismiss it,
 * yes then runs onYes.
 */
abstract class QuestionDialog extends Dialog implements View.OnClickListener {

    protected Activity activity;
    private int question;

    QuestionDialog(Activity a, int question) {
        super(a);
        activity = a;
        this.question = question;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.question_dialog);
        TextView text = (TextView) findViewById(R.id.questionText);
        text.setText(question);
        text.setTypeface(UIApplication.getTypeface(activity, 2));
        findViewById(R.id.yes).setOnClickListener(this);
        findViewById(R.id.no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already gone when onYes runs, for instance when it
        // shows an ad.
        dismiss();
        if (v.getId() == R.id.yes)
            onYes();
    }

    abstract void onYes();
}
