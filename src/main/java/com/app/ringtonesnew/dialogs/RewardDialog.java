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
 * Offers a rewarded video for a locked ringtone; the reward reaches the activity through
 * AdHelper.RewardListener.
 */
public class RewardDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    public RewardDialog(Activity a) {
        super(a);
        activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reward_dialog);
        ((TextView) findViewById(R.id.rewardText)).setTypeface(UIApplication.getTypeface(activity, 2));
        findViewById(R.id.rewardYes).setOnClickListener(this);
        findViewById(R.id.rewardNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.rewardYes)
            AdHelper.getInstance(activity).showRewardedVideo();
    }
}
