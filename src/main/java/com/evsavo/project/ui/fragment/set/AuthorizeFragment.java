/*
 * Shows whether the Facebook and Twitter accounts are linked through ShareSDK, plus an email row,
 * and lets a tap link or unlink each account. initView builds the spinner dialog, finds each row's
 * check and no-check images and label, and creates the platform objects. initData then paints
 * every row. Tapping a linked row removes the account and repaints it, while tapping an unlinked
 * row runs authorize. When the SDK reports back, authorize posts to the main-thread handler, which
 * dismisses the spinner and repaints the matching row.
 */
package com.evsavo.project.ui.fragment.set;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.twitter.Twitter;

import com.evsavo.project.ui.fragment.BaseFragment;
import com.emax.grillpro.R;

import java.util.HashMap;

public class AuthorizeFragment extends BaseFragment implements OnClickListener {

	private View mFaceBookCheckView;
	private View mFaceBookNoCheckView;
	private View mTwitterCheckView;
	private View mTwitterNoCheckView;
	private View mEmailCheckView;
	private View mEmailNoCheckView;
	
	private TextView mFaceBookTextView;
	private TextView mTwitterTextView;
	private TextView mEmailTextView;
	
	/**
	 * The email row's state comes only from this flag; nothing in this class changes it, so that
	 * row stays marked as enabled.
	 */
	private boolean isEmailEnable = true;
	
	private ProgressDialog dialog;
	private Facebook facebook;
	private Twitter twitter;
	
	private Handler mHandler;
	
	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_authorize;
	}

	@Override
	protected void initView(View content) {
		// Bound to the main looper so the SDK listener callbacks can post dialog and view changes
		// onto the UI thread.
		mHandler = new Handler(getActivity().getMainLooper());
		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.share_photo_creating));
		
		mFaceBookCheckView = content.findViewById(R.id.authorize_facebook_check_img);
		mFaceBookNoCheckView = content.findViewById(R.id.authorize_facebook_no_check_img);
		mTwitterCheckView = content.findViewById(R.id.authorize_twitter_check_img);
		mTwitterNoCheckView = content.findViewById(R.id.authorize_twitter_no_check_img);
		mEmailCheckView = content.findViewById(R.id.authorize_email_check_img);
		mEmailNoCheckView = content.findViewById(R.id.authorize_email_no_check_img);
		
		mFaceBookTextView = (TextView)content.findViewById(R.id.authorize_facebook_text);
		mTwitterTextView = (TextView)content.findViewById(R.id.authorize_twitter_text);
		mEmailTextView = (TextView)content.findViewById(R.id.authorize_email_text);
		
		content.findViewById(R.id.authorize_facebook_check).setOnClickListener(this);
		content.findViewById(R.id.authorize_twitter_check).setOnClickListener(this);
		content.findViewById(R.id.authorize_email_check).setOnClickListener(this);
		
		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
		setActionBarLeftOnChickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
				
			}
		});
		
		// The update methods called from initData read isValid on these objects, so they must be
		// created before that runs.
		facebook = new Facebook(getActivity());
		twitter = new Twitter(getActivity());
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		updateFacebookStatus();
		updateTwitterStatus();
		updateEmailStatus();	
	}
	
	
	/**
	 * Exactly one image of the check/no-check pair is visible at a time. INVISIBLE rather than
	 * GONE keeps the hidden image's space, so the row layout does not shift when the state flips.
	 */
	private void updateFacebookStatus(){
		if (facebook.isValid()){
			mFaceBookCheckView.setVisibility(View.VISIBLE);
			mFaceBookNoCheckView.setVisibility(View.INVISIBLE);
			mFaceBookTextView.setText(R.string.authorize_yes_text);
		}else{
			mFaceBookCheckView.setVisibility(View.INVISIBLE);
			mFaceBookNoCheckView.setVisibility(View.VISIBLE);
			mFaceBookTextView.setText(R.string.authorize_no_text);
		}
	}
	
	private void updateTwitterStatus(){
		if (twitter.isValid()){
			mTwitterCheckView.setVisibility(View.VISIBLE);
			mTwitterNoCheckView.setVisibility(View.INVISIBLE);
			mTwitterTextView.setText(R.string.authorize_yes_text);
		}else{
			mTwitterCheckView.setVisibility(View.INVISIBLE);
			mTwitterNoCheckView.setVisibility(View.VISIBLE);
			mTwitterTextView.setText(R.string.authorize_no_text);
		}
	}
	
	private void updateEmailStatus(){
		if (isEmailEnable){
			mEmailCheckView.setVisibility(View.VISIBLE);
			mEmailNoCheckView.setVisibility(View.INVISIBLE);
			mEmailTextView.setText(R.string.authorize_yes_text);
		}else{
			mEmailCheckView.setVisibility(View.INVISIBLE);
			mEmailNoCheckView.setVisibility(View.VISIBLE);
			mEmailTextView.setText(R.string.authorize_no_text);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// A linked account is unlinked and repainted at once. An unlinked one is only repainted
		// later, from the authorize callback. The email case just repaints from isEmailEnable.
		switch (v.getId()){
		case R.id.authorize_facebook_check:
			if (facebook.isValid()){
				facebook.removeAccount();
				updateFacebookStatus();
			}else{
				authorize(facebook);
			}
			break;
		case R.id.authorize_twitter_check:
			if (twitter.isValid()){
				twitter.removeAccount();
				updateTwitterStatus();
			}else{
				authorize(twitter);
			}
			break;
		case R.id.authorize_email_check:
			updateEmailStatus();
			break;
		}	
	}
	
	/**
	 * Shows the spinner, installs a fresh listener on the platform and starts authorization. The
	 * listener must be set before authorize() so that the result reaches it. Every outcome (error,
	 * cancel or completion) dismisses the spinner on the main thread, and only completion repaints
	 * a row.
	 */
	private void authorize(Platform plat) {
		dialog.show();
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onComplete(final Platform platform, int action,
					HashMap<String, Object> hashmap) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
						// Any platform whose name is not Facebook's is treated as Twitter. This
						// holds because onClick only passes these two objects.
						if (platform.getName().equals(facebook.getName())){
							updateFacebookStatus();
						}else{
							updateTwitterStatus();
						}
						
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
		});

		plat.SSOSetting(true);
		plat.authorize();

	}

}
