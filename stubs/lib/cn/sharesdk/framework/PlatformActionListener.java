/*
 * Stand-in for ShareSDK's PlatformActionListener: the result callbacks of a platform action.
 * Written from this app's calls; not the library's code.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
