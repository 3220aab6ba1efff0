/*
 * Stand-in for ShareSDK's Platform: no network; authorization is a flag kept in the app's
 * SharedPreferences, and share() only checks its parameters. The listener is called
 * synchronously. Written from this app's calls; not the library's code.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	static final String PREFS_NAME = "sharesdk_standin";

	private final Context mContext;
	private PlatformActionListener mListener;

	protected Platform(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
	}

	public abstract String getName();

	/** True once authorize() has run and removeAccount() hasn't since. */
	public boolean isValid() {
		return prefs().getBoolean(getName(), false);
	}

	public void removeAccount() {
		prefs().edit().remove(getName()).commit();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** Single sign-on has no meaning without the service: nothing to set. */
	public void SSOSetting(boolean disable) {
	}

	/** Marks the platform authorized and reports onComplete. */
	public void authorize() {
		prefs().edit().putBoolean(getName(), true).commit();
		if (mListener != null) {
			mListener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	/** Reports onComplete when the text is set and the image file is readable, else onError. */
	public void share(ShareParams params) {
		Throwable error = null;
		if (params == null) {
			error = new IllegalArgumentException("No share params");
		} else if (TextUtils.isEmpty(params.getText())) {
			error = new IllegalArgumentException("Share text is empty");
		} else if (params.getImagePath() == null) {
			error = new FileNotFoundException("No image path");
		} else {
			File image = new File(params.getImagePath());
			if (!image.isFile() || !image.canRead()) {
				error = new FileNotFoundException("Image can't be read: " + image);
			}
		}
		if (mListener == null) {
			return;
		}
		if (error != null) {
			mListener.onError(this, ACTION_SHARE, error);
		} else {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("text", params.getText());
			res.put("imagePath", params.getImagePath());
			mListener.onComplete(this, ACTION_SHARE, res);
		}
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static class ShareParams {
		private String mText;
		private String mImagePath;

		public void setText(String text) {
			mText = text;
		}

		public String getText() {
			return mText;
		}

		public void setImagePath(String imagePath) {
			mImagePath = imagePath;
		}

		public String getImagePath() {
			return mImagePath;
		}
	}
}
