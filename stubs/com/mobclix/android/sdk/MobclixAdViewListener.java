/* Stand-in for the Mobclix ad network's SDK: no ad network is reachable here (see README). */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {

	void onSuccessfulLoad(MobclixAdView view);

	void onFailedLoad(MobclixAdView view, int errorCode);

	void onAdClick(MobclixAdView adView);

	void onCustomAdTouchThrough(MobclixAdView adView, String customResponse);

	boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

	String keywords();

	String query();
}
