/*
 * Shows a short list of app entries, each with a title chosen by the device language and an icon
 * loaded through Universal Image Loader. The constructor sets up the process-wide ImageLoader
 * singleton, the placeholder display options and the title typeface. getView then inflates a row
 * or reuses one through a holder stored in the view tag, and fills in the title and icon for that
 * position. The row count depends only on whether the market link list is empty, not on the sizes
 * of the title or icon lists.
 */
package com.app.ringtonesnew.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LatestAppListAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	Context mContext;
    ArrayList<HashMap<String,String>> appTitles;
	ArrayList<String> appIconLinks;
	ArrayList<String> appMarketLinks;
	DisplayImageOptions options;
	Typeface typeface;

	public LatestAppListAdapter(Context mContext, ArrayList<HashMap<String,String>> appTitles, ArrayList<String> appIconLinks, ArrayList<String> appMarketLinks) {
		this.mContext = mContext;
		
		// The memory cache is capped at 1048576 bytes (1 MB), and disc cache file names come from
		// the hash code of each image URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.mContext)
		.memoryCache(new LruMemoryCache(1048576))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.build();
		// The configuration goes to the shared ImageLoader instance, so it affects every other
		// caller of ImageLoader.getInstance() as well.
		ImageLoader.getInstance().init(config);
		
		this.appTitles = appTitles;
		this.appIconLinks = appIconLinks;
		this.appMarketLinks = appMarketLinks;
		mInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The launcher icon is shown while an image loads, when the URL is empty and when loading
		// fails.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true).build();

		typeface = UIApplication.getTypeface(mContext, 2);
	}

	@Override
	public int getCount() {

		// Any market link gives exactly two rows, so getView reads positions 0 and 1 of appTitles
		// and appIconLinks, and both lists must hold at least two entries.
		if (appMarketLinks.size() > 0) {
			return 2;
		}
		else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Create item view
	    final LatestAppItemHolder holder;
		// A new row is inflated without a parent and its holder is kept in the tag, so the
		// typeface is set once per inflated view rather than on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.latest_app_list_item, null);
			
			holder = new LatestAppItemHolder();
			holder.latestAppIcon = (ImageView) convertView.findViewById(R.id.latestAppIcon);
			holder.txtlatestAppTitle = (TextView) convertView.findViewById(R.id.latestAppTitle);
			holder.txtlatestAppTitle.setTypeface(typeface);
			convertView.setTag(holder);
		}
		else {
			holder = (LatestAppItemHolder) convertView.getTag();
		}

		// Title and icon are set on every bind because a recycled view still shows the data of its
		// previous position.
		holder.txtlatestAppTitle.setText(getLocalisedAppTitle(appTitles.get(position)));
		ImageLoader.getInstance().displayImage(appIconLinks.get(position),holder.latestAppIcon,options);

		return convertView;
	}
	
	/**
	 * Returns the value whose key matches the device language code, ignoring case, then falls back
	 * to the "en" entry, and returns "Loading..." for a null map. For example,
	 * {"fr":"Sonneries","en":"Ringtones"} gives "Sonneries" on a French device, while a German
	 * device gets "Ringtones".
	 */
	String getLocalisedAppTitle(HashMap<String,String> titles) {

		if(titles!=null) {

			String defLocale = mContext.getResources().getConfiguration().locale.getLanguage();
			for(Map.Entry<String,String> e : titles.entrySet()) {

				String key = e.getKey();
				String val = e.getValue();
				if(defLocale.equalsIgnoreCase(key)) {
					return val;
				}
			}
			return titles.get("en");
		}
		return "Loading...";
	}
	
	/**
	 * Fades an ImageView in over 500 ms, but only the first time a given URI finishes loading,
	 * tracked across all instances through a static list.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is synchronized because completion callbacks can come from several loads. It
		 * only grows, with one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Caches the row's child views, found once at inflation, so rebinding skips findViewById.
	 */
	public class LatestAppItemHolder {
		
		ImageView latestAppIcon;
		TextView txtlatestAppTitle;
		TextView txtlatestAppMarketLink;
	}
}
