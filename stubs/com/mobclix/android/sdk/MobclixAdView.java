/* Stand-in for the Mobclix ad network's SDK: no ad network is reachable here, so every load fails
 * with NO_NETWORK (see README). */
package com.mobclix.android.sdk;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends View {

	/** The error code that each listener gets: no ad network can be reached. */
	public static final int NO_NETWORK = -1;

	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context) {
		super(context);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void getAd() {
		for (MobclixAdViewListener listener : listeners) {
			listener.onFailedLoad(this, NO_NETWORK);
		}
	}
}
