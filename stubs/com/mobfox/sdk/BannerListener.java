/* Stand-in for the MobFox ad network's SDK: no ad network is reachable here (see README). */
package com.mobfox.sdk;

public interface BannerListener {

	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException e);

	void noAdFound();
}
