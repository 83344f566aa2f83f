/* Stand-in for the MobFox ad network's SDK: no ad network is reachable here (see README). */
package com.mobfox.sdk;

public enum Mode {
	LIVE
}
