/*
 * Shows one AdMob UnifiedNativeAd per RecyclerView row, with one row for each ad in the list. Each
 * row inflates the native_main layout, and the holder finds the text views, the icon and the
 * enclosing UnifiedNativeAdView. Binding fills in the ad's texts and icon, registers each asset
 * view with the ad view, and attaches the ad last.
 */
package com.app.ringtonesnew.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ringtonesnew.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public class NativeAdsAdapter extends RecyclerView.Adapter<NativeAdsAdapter.NativeAdItemHolder> implements View.OnClickListener {

    ArrayList<UnifiedNativeAd> nativeAds;
    Activity activity;

    public NativeAdsAdapter (Activity activity, ArrayList<UnifiedNativeAd> nativeAds) {

        this.nativeAds = nativeAds;
        this.activity = activity;
    }

    @Override
    public NativeAdItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but without attaching gives the row the parent's layout
        // params, and RecyclerView attaches the row itself.
        return new NativeAdItemHolder(LayoutInflater.from(activity).inflate(R.layout.native_main, parent, false));
    }

    @Override
    public void onBindViewHolder(NativeAdItemHolder holder, int position) {

        // The icon view is registered first because the lines below read it back through
        // getIconView.
        holder.holder.setIconView(holder.icon);
        UnifiedNativeAd ad = nativeAds.get(position);
        holder.title.setText(ad.getHeadline());
        holder.button.setText(ad.getCallToAction());
        // The view named social shows the ad's price, and it is registered as the price view
        // below.
        holder.social.setText(ad.getPrice());
        holder.body.setText(ad.getBody());

        // Ads without an icon clear whatever drawable the recycled view already holds.
        if (ad.getIcon() != null) {
            ((ImageView) holder.holder.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        } else {
            ((ImageView) holder.holder.getIconView()).setImageDrawable(null);
        }

        // All asset views are registered before setNativeAd so they are already known to the ad
        // view when the ad is attached.
        holder.holder.setHeadlineView(holder.title);
        holder.holder.setBodyView(holder.body);
        holder.holder.setPriceView(holder.social);
        holder.holder.setCallToActionView(holder.button);
        holder.holder.setNativeAd(ad);
    }

    @Override
    public int getItemCount() {

        return nativeAds.size();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Holds the row's views and the UnifiedNativeAdView that wraps them, looked up once per
     * inflated row.
     */
    class NativeAdItemHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView button, body, title, social;
        UnifiedNativeAdView holder;

        public NativeAdItemHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.adIcon);
            button = (TextView) itemView.findViewById(R.id.adButton);
            social = (TextView) itemView.findViewById(R.id.adSocial);
            body = (TextView) itemView.findViewById(R.id.adBody);
            title = (TextView) itemView.findViewById(R.id.adTitle);

            holder = (UnifiedNativeAdView) itemView.findViewById(R.id.adHolder);
        }
    }
}
