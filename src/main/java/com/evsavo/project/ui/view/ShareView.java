/*
 * Shows a share panel that slides up from the bottom, lets the user pick Facebook, Twitter or
 * email, and sends a bitmap with typed text through ShareSDK or an email intent. The host calls
 * startShare with the image, which fills the preview and slides the platform row in. Picking
 * Facebook or Twitter stores the choice in action, reveals the top section and tells the host
 * through onChooseShareTyped, and the host then calls share() to post. Email instead saves the
 * bitmap and starts the send intent at once. Both routes write the same temporary PNG before
 * handing it on.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;

import com.evsavo.project.utils.bitmap.BitmapUtils;
import com.emax.grillpro.R;

import java.io.File;
import java.util.HashMap;

public class ShareView extends LinearLayout {

	/**
	 * Image from the latest startShare call, written to tempFileName each time email is chosen or
	 * share() passes its checks.
	 */
	private Bitmap bitmap;

	/**
	 * Both start hidden; startShare reveals the bottom row and a Facebook or Twitter choice
	 * reveals the top one.
	 */
	private LinearLayout layoutTop, layoutBottom;

	private Button window_cencel;
	private EditText share_input;
	private ImageView share_img;
	private LinearLayout layout_share_facebook;
	private LinearLayout layout_share_twitter;
	private LinearLayout layout_share_email;
	private Context context;

	public void setOnChooseShareTypedListener(OnChooseShareTypedListener onChooseShareTypedListener) {
		this.onChooseShareTypedListener = onChooseShareTypedListener;
	}

	private OnChooseShareTypedListener onChooseShareTypedListener;

	public interface OnChooseShareTypedListener {
		void onChooseShareTyped();

		void onCancel();

		void onSuccess();

		void onFail();
	}

	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShareView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Runs from each constructor: initialises ShareSDK, inflates the layout into this view, hides
	 * both sections and routes all four clickable children to the one listener, which tells them
	 * apart by identity.
	 */
	private void init(Context context) {
		this.context = context;
		ShareSDK.initSDK(context);
		View v = LayoutInflater.from(context).inflate(R.layout.popwindow_share, this);
		layoutTop = (LinearLayout) v.findViewById(R.id.layout_top);
		layoutBottom = (LinearLayout) v.findViewById(R.id.layout_share_bottom);
		window_cencel = (Button) v.findViewById(R.id.window_cencel);
		share_input = (EditText) v.findViewById(R.id.share_input);
		share_img = (ImageView) v.findViewById(R.id.share_img);
		layout_share_facebook = (LinearLayout) v.findViewById(R.id.layout_share_facebook);
		layout_share_twitter = (LinearLayout) v.findViewById(R.id.layout_share_twitter);
		layout_share_email = (LinearLayout) v.findViewById(R.id.layout_share_email);
		layoutTop.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
		layout_share_facebook.setOnClickListener(listener);
		layout_share_twitter.setOnClickListener(listener);
		layout_share_email.setOnClickListener(listener);
		window_cencel.setOnClickListener(listener);
	}

	/**
	 * A null bitmap skips setting the preview, so the image already shown stays, yet null is still
	 * stored as the bitmap to save.
	 */
	public void startShare(Bitmap bmp) {
		bitmap = bmp;
		if (bitmap != null) {
			share_img.setImageBitmap(bitmap);
		}
		this.setVisibility(VISIBLE);
		showBottomLayout();
	}

	/**
	 * Action codes are 0 Facebook, 1 Twitter and 2 email. The initial -1 means none chosen, and
	 * share() does nothing unless Facebook or Twitter is. Email is sent at once. The other two only
	 * record the choice, show the input area and leave sending to a later share() call.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == layout_share_facebook) {
				action = 0;
				hideBottomLayout();
				if (onChooseShareTypedListener != null) {
					onChooseShareTypedListener.onChooseShareTyped();
				}
			} else if (v == layout_share_twitter) {
				action = 1;
				hideBottomLayout();
				if (onChooseShareTypedListener != null) {
					onChooseShareTypedListener.onChooseShareTyped();
				}
			} else if (v == layout_share_email) {
				action = 2;
				dismissBottom();
				sendEmail();
			} else if (v == window_cencel) {
				hideView();
			}
		}
	};
	
	
	/**
	 * Fixed path shared by the email and platform routes; each send overwrites it, and ShareSDK is
	 * given this path rather than the bitmap.
	 */
	private String tempFileName = Environment.getExternalStorageDirectory() + File.separator + "bbq" + File.separator + "share_temp.png";

	/**
	 * The old file is deleted first so the exists() check after saving reflects this save, not an
	 * earlier one. The intent starts only when the save succeeds and the file is there; otherwise
	 * nothing happens and the host gets no callback.
	 */
	private void sendEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = new File(tempFileName);
		if (file.exists()) {
			file.delete();
		}
		boolean isStore = BitmapUtils.saveImage(bitmap, tempFileName);
		if (file != null && file.exists() && isStore) {
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			context.startActivity(intent);
		}
	}

	/**
	 * Hides the whole view at once, without the slide-out animation that the cancel button uses.
	 */
	public void cancel() {
		this.setVisibility(GONE);
	}

	/**
	 * Does nothing when the text is empty, neither Facebook nor Twitter is chosen (none yet, or
	 * email) or the image cannot be saved. The platform reads the image by file path, so the save
	 * must finish before share(sp). Results come back to the host as onSuccess, onFail or onCancel.
	 */
	public void share() {
		String input = share_input.getText().toString();
		if (!TextUtils.isEmpty(input) && (action == 0 || action == 1)) {
			boolean isStore = BitmapUtils.saveImage(bitmap, tempFileName);
			if (isStore) {
				// The int parameter named action shadows the field, so inside these callbacks
				// action is ShareSDK's value, not the chosen platform.
				PlatformActionListener paListener = new PlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						Log.i("Share", "onComplete");
						if (onChooseShareTypedListener != null) {
							onChooseShareTypedListener.onSuccess();
						}
					}

					@Override
					public void onError(Platform platform, int action, Throwable t) {
						Log.i("Share", "onError " + t);
						if (onChooseShareTypedListener != null) {
							onChooseShareTypedListener.onFail();
						}
					}

					@Override
					public void onCancel(Platform platform, int action) {
						Log.i("Share", "onCancel");
						if (onChooseShareTypedListener != null) {
							onChooseShareTypedListener.onCancel();
						}
					}
				};
				Platform.ShareParams sp = null;
				Platform sharePlat = null;
				// The guard above admits only 0 and 1, so both branches set sp and sharePlat
				// before they are used below.
				switch (action) {
					case 0:
						sharePlat = ShareSDK.getPlatform(Facebook.NAME);
						sp = new Facebook.ShareParams();
						sp.setText(input);
						break;
					case 1:
						sharePlat = ShareSDK.getPlatform(Twitter.NAME);
						sp = new Twitter.ShareParams();
						sp.setText(input);
						break;
				}
				sp.setImagePath(tempFileName);
				sharePlat.setPlatformActionListener(paListener);
				sharePlat.share(sp);
			}
		}
	}

	/**
	 * The bottom row is made visible before the slide-in starts so the animation can be seen. The
	 * top section is hidden again, for instance when startShare follows a Facebook choice that
	 * left it showing.
	 */
	private void showBottomLayout() {
		layoutBottom.setVisibility(View.VISIBLE);
		layoutTop.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		layoutBottom.startAnimation(anim);
	}

	private void hideBottomLayout() {
		layoutTop.setVisibility(View.VISIBLE);
		dismissBottom();
	}

	/**
	 * Visibility changes to GONE only in onAnimationEnd, so the slide-out plays before the row
	 * disappears.
	 */
	private void dismissBottom() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 layoutBottom.setVisibility(View.GONE);
			}
		});
		layoutBottom.startAnimation(anim);
	}
	
	/**
	 * Slides the bottom row out and then hides this whole view; the top section keeps its
	 * visibility, and the next startShare hides it.
	 */
	private void hideView(){
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}
		});
		layoutBottom.startAnimation(anim);
	}

	/**
	 * Set only by the click listener and never reset in this class, so share() keeps using the
	 * last choice until another platform is clicked.
	 */
	private int action = -1;
}
