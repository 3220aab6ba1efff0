/*
 * Stand-in for ShareSDK's Twitter platform: see cn.sharesdk.framework.Platform for the behaviour.
 * Written from this app's calls; not the library's code.
 */
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

	public static final String NAME = "Twitter";

	public Twitter(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
