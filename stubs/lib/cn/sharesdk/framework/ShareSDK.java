/*
 * Stand-in for ShareSDK's ShareSDK entry point: keeps the context from initSDK and hands out
 * the Facebook and Twitter platforms by name. Written from this app's calls; not the library's
 * code.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.twitter.Twitter;

public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		Context app = context.getApplicationContext();
		sContext = app != null ? app : context;
	}

	/** The platform with that NAME, or null when the name is unknown. */
	public static Platform getPlatform(String name) {
		if (sContext == null) {
			throw new IllegalStateException("ShareSDK.initSDK(Context) has not been called");
		}
		if (Facebook.NAME.equals(name)) {
			return new Facebook(sContext);
		}
		if (Twitter.NAME.equals(name)) {
			return new Twitter(sContext);
		}
		return null;
	}
}
