/* Stand-in for the Mobclix ad network's SDK: the banner view, which loads as MobclixAdView does
 * (see README). */
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}
}
