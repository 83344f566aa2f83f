/* Stand-in for the MobFox ad network's SDK: no ad network is reachable here, so every request
 * reports that no ad was found (see README). */
package com.mobfox.sdk;

import android.content.Context;
import android.view.View;

public class MobFoxView extends View {

	private BannerListener bannerListener;

	public MobFoxView(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(context);
	}

	public void setBannerListener(BannerListener listener) {
		bannerListener = listener;
	}

	public void loadNextAd() {
		bannerListener.noAdFound();
	}

	public void pause() {
	}
}
