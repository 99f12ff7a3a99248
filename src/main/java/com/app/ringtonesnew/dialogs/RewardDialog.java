package com.app.ringtonesnew.dialogs;

import android.app.Activity;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.start.AdHelper;

/**
 * Offers a rewarded video for a locked ringtone; the reward reaches the activity through
 * AdHelper.RewardListener.
 */
public class RewardDialog extends QuestionDialog {

    public RewardDialog(Activity a) {
        super(a, R.string.reward_text);
    }

    /**
     * Only yes gets here; the unlock waits for the video's reward callback, not for this tap.
     */
    @Override
    void onYes() {
        AdHelper.getInstance(activity).showRewardedVideo();
    }
}
