/*
 * Stand-in for ShareSDK's Facebook platform: see cn.sharesdk.framework.Platform for the behaviour.
 * Written from this app's calls; not the library's code.
 */
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

	public static final String NAME = "Facebook";

	public Facebook(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
