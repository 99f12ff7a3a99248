/*
 * Lists ringtones from UIApplication's name and size arrays and can mix AdMob native ad rows in
 * among them. Until setNativeAds succeeds, each position is a ringtone and the count equals the
 * number of titles. Afterwards the count grows, getItemViewType marks every nativeSkip-th position
 * from nativeStart as an ad row, and getPosition turns an adapter position back into a ringtone
 * index. Ringtone rows are styled as locked past the first unlocked entries unless their index is
 * in UIApplication.UNLOCKED_RNGS. Taps reach the OnRingtoneClickListener 120 ms later, after a
 * click animation starts.
 */
package com.app.ringtonesnew.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;
import com.app.ringtonesnew.start.AdHelper;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ItemHolder> {

    private Activity activity;

    private LayoutInflater mInflater;

    private String[] titles;
    private Typeface typeface;

    /**
     * Row count. It starts at the number of titles and grows once when ad rows are enabled.
     */
    private int size;
    private int padding;
    /**
     * Count of leading ringtones that are always shown unlocked.
     */
    private int unlocked;
    private int nativeNo;

    /**
     * nativeStart and nativeSkip stay zero until setNativeAds reads them from integer resources.
     */
    private int nativeStart;
    private int nativeSkip;

    private boolean nativeAds = false;
    private ArrayList<UnifiedNativeAd> listOfNativeAds;

    private OnRingtoneClickListener onRingtoneClickListener;

    public RingtoneAdapter(Activity activity, int nativeNo, int unlocked) {

        this.activity = activity;
        titles = UIApplication.arrayOfMelodyNames;
        size = titles.length;
        typeface = UIApplication.getTypeface(activity, 2);
        padding = (int) UIApplication.PADDING;
        this.unlocked = unlocked;
        this.nativeNo = nativeNo;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {

        // The nativeAds check comes first, so the modulo never runs while nativeSkip is still
        // zero. With nativeStart 2 and nativeSkip 5, positions 2, 7, 12 and so on are ad rows.
        if (nativeAds && position % nativeSkip == nativeStart) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new RingtoneHolder(mInflater.inflate(R.layout.ringtone_item, parent, false));
            case 1:
                return new NativeHolder(mInflater.inflate(R.layout.native_item, parent, false));
            default:
                // getItemViewType only returns 0 or 1.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {

        // Rows get the fixed item width and height from UIApplication.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIApplication.ITEM_WIDTH,UIApplication.ITEM_HEIGHT);

        if (holder.getItemViewType() == 0) {
            // Ringtone data is indexed by ringtone number, not adapter position, so the ad rows
            // above this one are skipped.
            final int pos = getPosition(position);
            final RingtoneHolder ringtoneHolder = (RingtoneHolder) holder;

            // Both branches set every background, icon and alpha, because a recycled row may still
            // carry the other state. Unlocked indexes are kept as strings, so pos is converted
            // before the lookup.
            if (pos > unlocked - 1 && !UIApplication.UNLOCKED_RNGS.contains(String.valueOf(pos))) {
                ringtoneHolder.container.getChildAt(0).setBackground(ContextCompat.getDrawable(activity, R.drawable.title_bg_locked));
                ringtoneHolder.container.getChildAt(1).setBackground(ContextCompat.getDrawable(activity, R.drawable.ringtone_options_bg_locked));
                ringtoneHolder.listen.setImageResource(R.drawable.lock);
                ringtoneHolder.options.setAlpha(0.7f);
            } else {
                ringtoneHolder.container.getChildAt(0).setBackground(ContextCompat.getDrawable(activity, R.drawable.title_bg));
                ringtoneHolder.container.getChildAt(1).setBackground(ContextCompat.getDrawable(activity, R.drawable.ringtone_options_bg));
                ringtoneHolder.listen.setImageResource(R.drawable.play);
                ringtoneHolder.options.setAlpha(1f);
            }

            // The ".mp3" suffix is dropped from the displayed name.
            ringtoneHolder.title.setText(titles[pos].replace(".mp3", ""));
            ringtoneHolder.title.setTypeface(typeface);
            ringtoneHolder.size.setText(UIApplication.arrayOfRingtoneSize[pos]);
            ringtoneHolder.size.setTypeface(typeface);
            // Listeners are set again on each bind so they capture this bind's pos. A recycled row
            // therefore reports its current ringtone, and the listener must be set before a tap's
            // delayed callback runs.
            ringtoneHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ringtoneHolder.container.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_out));
                    // The 120 ms delay lets the click animation start before the listener acts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            onRingtoneClickListener.onRingtoneClicked(pos);
                        }
                    },120);
                }
            });
            ringtoneHolder.listen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ringtoneHolder.listen.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_effect));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            onRingtoneClickListener.onPlayClicked(pos);
                        }
                    },120);
                }
            });
            ringtoneHolder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ringtoneHolder.options.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_effect));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            onRingtoneClickListener.onOptionsClicked(pos);
                        }
                    },120);
                }
            });

            // Layout params and padding are set on ringtone rows here and on ad rows below.
            ringtoneHolder.container.setLayoutParams(params);
            ringtoneHolder.container.setPadding(padding,padding,padding,padding);
        } else {

            NativeHolder nativeHolder = (NativeHolder) holder;

            // Ad rows cycle through the loaded ads; with nativeStart 2, nativeSkip 5 and 3 ads,
            // position 17 gives (17-2)/5 = 3, and 3 % 3 = 0. setNativeAds enables ad rows only
            // once the list holds an ad.
            int adIndex = (position - nativeStart) / nativeSkip % listOfNativeAds.size();
            UnifiedNativeAd ad = listOfNativeAds.get(adIndex);
            nativeHolder.title.setText(ad.getHeadline());
            nativeHolder.button.setText(ad.getCallToAction());

            // Asset views are registered before setNativeAd at the end of this branch.
            nativeHolder.container.setHeadlineView(nativeHolder.title);
            nativeHolder.container.setCallToActionView(nativeHolder.button);
            nativeHolder.container.setMediaView(nativeHolder.cover);

            nativeHolder.container.setLayoutParams(params);
            nativeHolder.container.setPadding(padding,padding,padding,padding);
            nativeHolder.container.setNativeAd(ad);
        }
    }

    @Override
    public int getItemCount() {

        return size;
    }

    public void setOnRingtoneClickListener(OnRingtoneClickListener onRingtoneClickListener) {
        this.onRingtoneClickListener = onRingtoneClickListener;
    }

    /**
     * Runs its body only while ads are off and the count is still the plain title count. When
     * AdHelper has no ads yet it returns early without changing anything, so it can be called
     * again later.
     */
    public void setNativeAds() {

        if (!nativeAds && size == titles.length) {

            listOfNativeAds = AdHelper.getInstance(activity).getAdMobNativeAds();
            if (listOfNativeAds.isEmpty()) {
                return;
            }

            nativeSkip = activity.getResources().getInteger(R.integer.nativeSkip);
            nativeStart = activity.getResources().getInteger(R.integer.nativeStart);

            // nativeNo is capped at the number of loaded ads.
            if (listOfNativeAds.size() <= nativeNo) {
                nativeNo = listOfNativeAds.size();
            }

            // Adds one ad row after the first nativeStart ringtones and one per further
            // nativeSkip - 1 ringtones; for example 20 ringtones with nativeStart 2 and nativeSkip
            // 5 become 20 + 17 / 4 + 1 = 25 rows, and 100 ringtones become 125.
            size += ((size - 1 - nativeStart) / (nativeSkip - 1) + 1);

            nativeAds = true;

            // The item count and view types have changed, so the whole list is rebound.
            refreshView();
        }
    }

    /**
     * Subtracts the ad rows that come before a ringtone row. With nativeStart 2 and nativeSkip 5,
     * position 8 gives 8 - 6/5 - 1 = 6, since ads sit at 2 and 7. Positions up to nativeStart have
     * no ad before them and are returned unchanged.
     */
    public int getPosition(int position) {
        return (nativeAds && position > nativeStart) ?
                position - (position - nativeStart) / nativeSkip - 1 :
                position;
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    /**
     * Common base type so one adapter can create both row kinds.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The container's first two children are the title and options areas, whose backgrounds change
     * with the lock state.
     */
    class RingtoneHolder extends ItemHolder {

        LinearLayout container;
        TextView title, size;
        ImageView listen, options, lock;

        View textLayout;

        public RingtoneHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.container);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
            size = (TextView) itemView.findViewById(R.id.size);
            listen = (ImageView) itemView.findViewById(R.id.listen);
            options = (ImageView) itemView.findViewById(R.id.options);
            lock = (ImageView) itemView.findViewById(R.id.lock);

            textLayout = itemView.findViewById(R.id.textLayout);
        }
    }

    /**
     * Ad row views inside a UnifiedNativeAdView, with cover registered as the ad's media view.
     */
    class NativeHolder extends ItemHolder {

        MediaView cover;
        TextView title, button;
        UnifiedNativeAdView container;

        public NativeHolder(View itemView) {
            super(itemView);

            container = (UnifiedNativeAdView) itemView.findViewById(R.id.native_layout);
            cover = (MediaView) itemView.findViewById(R.id.nativeCovr);
            title = (TextView) itemView.findViewById(R.id.nativeTitl);
            button = (TextView) itemView.findViewById(R.id.nativeBtn);
        }
    }

    /**
     * Each callback receives a ringtone index from getPosition, not an adapter position.
     */
    public interface OnRingtoneClickListener {
        void onRingtoneClicked(int position);
        void onPlayClicked(int position);
        void onOptionsClicked(int position);
    }
}
