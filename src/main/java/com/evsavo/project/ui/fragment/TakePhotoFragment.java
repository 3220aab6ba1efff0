/*
 * Runs a camera screen that takes a photo and turns it into an image for sharing. surfaceCreated
 * opens the back camera and initCamera starts the preview. Pressing the center button in TakePhoto
 * captures a JPEG, which a worker thread decodes and rotates into mPhotoBitmap. The result is then
 * posted to the main thread, where shareResultBitmap composes the share image and hands it to
 * ShareView. mStatus and the two bitmaps are shared across these steps, and the share callbacks,
 * the cancel button and the back button all clear them through reset.
 */
package com.evsavo.project.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavo.project.app.MainApplication;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.view.PhotoView;
import com.evsavo.project.ui.view.ShareView;
import com.evsavo.project.ui.view.ShareView.OnChooseShareTypedListener;
import com.evsavo.project.utils.ALocationManager;
import com.evsavo.project.utils.LocationResultEntry;
import com.evsavo.project.utils.OnLocationListener;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;
import com.evsavo.project.utils.bitmap.BitmapUtils;
import com.emax.grillpro.R;
import com.zalvelio.sportwatch.ble.BLEManager;

import java.io.IOException;
import java.util.List;

public class TakePhotoFragment extends BaseFragment implements OnClickListener, SurfaceHolder.Callback, OnChooseShareTypedListener {
	private ImageView mCenterView;
	private PhotoView mPhotoView;
	private SurfaceView mSurfaceView;
	private ImageView mBackView;

	private TextView mTemperatureView;
	private TextView mLocationView;

	private Camera mCamera;
	/**
	 * Decides what the center button does: TakePhoto captures a picture, Preview shares the
	 * composed image.
	 */
	private Status mStatus = Status.TakePhoto;

	/**
	 * Written on the decode thread in onPictureTaken and read on the main thread by
	 * shareResultBitmap; reset and release recycle it.
	 */
	private Bitmap mPhotoBitmap;
	private Bitmap mBgBitmap; 
	/**
	 * Caches the composed share image, so pressing share again in Preview reuses it instead of
	 * rebuilding it.
	 */
	private Bitmap mShareBitmap;
	private View rootView;

	private View mCanvasView;
	private ShareView mShareView;

	/**
	 * Set to true only after a successful location lookup and not cleared anywhere in this class;
	 * it decides whether the location label appears in the captured image.
	 */
	private boolean hasLocation = false;

	private ProgressDialog dialog;
	private Handler mHandler;
	/**
	 * Decode divisor for the captured JPEG. It stays 1 unless getBestSupportedSize finds a size
	 * that is an integer multiple of the screen, and the last matching call in initCamera sets the
	 * value.
	 */
	private int inSampleSize = 1;
	private boolean isActivityResult=false;
	@Override
	protected boolean isActionBar() {
		return false;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.layout_takephone;
	}
	public static enum Status {
		TakePhoto, Preview;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("onAttach");

	}
	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("onDetach");

	}
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume");
		updateTem();
	}
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("onPause");

	}
	@Override
	protected void initView(View content) {
		initActionBar(content);

		mHandler=new Handler();
		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.share_photo_creating));
		rootView = content;

		mCanvasView = content.findViewById(R.id.take_canvas_layout);
		mCanvasView.setDrawingCacheEnabled(true);

		mCenterView = (ImageView) content.findViewById(R.id.takephone_center_btn);
		mPhotoView = (PhotoView) content.findViewById(R.id.takephone_iv);
		mBackView = (ImageView) content.findViewById(R.id.takephone_back_btn);
		mSurfaceView = (SurfaceView) content.findViewById(R.id.takephone_surfaceview);

		mTemperatureView = (TextView) content.findViewById(R.id.photo_temperature_text);
		mLocationView = (TextView) content.findViewById(R.id.photo_location_text);
		mShareView = (ShareView) content.findViewById(R.id.share_view);

		mCenterView.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mShareView.setOnChooseShareTypedListener(this);


		setActionBarLeftIcon(R.drawable.icon_actionbar_menu);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.take_actionbar_text));

		setActionBarLeftOnChickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showOrHideMenu();

			}
		});
		
		mLocationView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getLocation();
				
			}
		});

	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		updateTem(); 

	}

	/**
	 * Shows the last temperature with its own unit while the BLE channel is writable, otherwise a
	 * placeholder of 33 with the configured unit; the null check covers calls made before initView
	 * has bound the view.
	 */
	public void updateTem(){
		if (mTemperatureView!=null) {
			String temUnit = RunningPool.getInstance().getTempUnit(getActivity());
			TempInfo tempInfo =  MainApplication.getInstance().getLastTemp();
			if(null != tempInfo && BLEManager.getInstance().isChannelWriteEnable()) {
				mTemperatureView.setText(tempInfo.getTemp() + "°" + tempInfo.getUnit());
			} else {
				mTemperatureView.setText(33+ "°" + temUnit);
			}
		}
	}

	/**
	 * Mirrors mStatus in the center button icons and in the back button's visibility; it runs
	 * after every center button press and in reset.
	 */
	private void updateView() {
		switch (mStatus) {
		case TakePhoto:
			mCenterView.setBackgroundResource(R.drawable.icon_takephotos_circle_yellow);
			mCenterView.setImageResource(R.drawable.icon_takephotos_photo);
			mBackView.setVisibility(View.INVISIBLE);

			break;

		case Preview:
			mCenterView.setBackgroundResource(R.drawable.icon_takephotos_circle_red);
			mCenterView.setImageResource(R.drawable.icon_takephotos_share);
			mBackView.setVisibility(View.VISIBLE);

			break;
		}
	}
	/**
	 * The label stays disabled until a result arrives, which blocks overlapping requests; only a
	 * successful result stops the location manager.
	 */
	private void getLocation(){
		
		mLocationView.setEnabled(false);
		
		ALocationManager.getInstance(getActivity()).setOnLocationListener(new OnLocationListener() {
			
			@Override
			public void onResult(boolean hasResult, LocationResultEntry entry) {
				mLocationView.setEnabled(true);
				if(hasResult){
					hasLocation = true;
		    		mLocationView.setText(entry.getAddress());
		    		ALocationManager.getInstance(getActivity()).stop();
		    	}else{
		    		mLocationView.setText(R.string.get_location);
		    	}
				
			}
		});
		ALocationManager.getInstance(getActivity()).startLocation();
	}

	/**
	 * Reuses the cached share bitmap when there is one. Otherwise it places the photo in PhotoView
	 * and captures the canvas layout as it appears on screen.
	 */
	private void shareResultBitmap() {
		if (mShareBitmap != null) {
			mShareView.setVisibility(View.VISIBLE);
			mShareView.startShare(mShareBitmap);

		} else {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			// The location label is part of the captured canvas, so it is hidden when no address
			// was found.
			if(!hasLocation){
				mLocationView.setVisibility(View.INVISIBLE);
			}else{
				mLocationView.setVisibility(View.VISIBLE);
			}
			System.out.println("hasLocation :"+hasLocation);
			mPhotoView.setActivity(getActivity());
			mPhotoView.setBitmap(mPhotoBitmap);
			mPhotoView.setVisibility(View.VISIBLE);

			// The 200 ms sleep runs off the main thread, so the newly shown PhotoView can be laid
			// out and drawn before onPostExecute reads the drawing cache.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					if (mShareBitmap == null) {
					}

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Turning the cache off, destroying it and rebuilding it forces a fresh
					// snapshot instead of a stale cached one.
					mCanvasView.setDrawingCacheEnabled(false);
					mCanvasView.destroyDrawingCache();
					mCanvasView.setDrawingCacheEnabled(true);
					mCanvasView.buildDrawingCache(false);

					rootView.invalidate();

					Bitmap bgBmp = mCanvasView.getDrawingCache(false);

					// mDefaultLayout is a field inherited from the base class; its height is
					// passed along with the canvas snapshot.
					Bitmap bitmap = mPhotoView.getShareImage(bgBmp, mDefaultLayout.getHeight());
					// Halves each dimension, so a 1080x1920 composite becomes 540x960; the
					// full-size composite is recycled afterwards, so only mShareBitmap is kept.
					mShareBitmap = BitmapUtils.scaleBitmap(bitmap, 0.5f);
					if (bitmap!=null) {
						bitmap.recycle();
						bitmap = null;
					}

					mLocationView.setVisibility(View.VISIBLE);
					mShareView.setVisibility(View.VISIBLE);
					mShareView.startShare(mShareBitmap);
					dialog.cancel();
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takephone_center_btn:
			switch (mStatus) {
			case TakePhoto: {
				if(mCamera!=null){
					if (mShareBitmap != null) {
						mShareBitmap.recycle();
						mShareBitmap=null;
					}
					if (!dialog.isShowing()) {
						dialog.show();
					}

					mCamera.takePicture(null, null, new PictureCallback() {
						@Override
						public void onPictureTaken(final byte[] data, Camera camera) {

							// Decoding happens on a plain thread, and the result is posted through
							// mHandler because shareResultBitmap changes views.
							new Thread() {
								public void run() {
									System.out.println("mCanvasView.getHeight() :"+mCanvasView.getHeight()+",w :"+mCanvasView.getWidth());
									System.out.println("mSurfaceView.getHeight() :"+mSurfaceView.getHeight()+",w :"+mSurfaceView.getWidth());
									Options opts = new Options();
									// For example, an inSampleSize of 2 decodes a 3840x2160 JPEG
									// as 1920x1080.
									opts.inSampleSize = inSampleSize;
									Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
									// Rotates the image by 90 degrees to match the portrait
									// preview set in surfaceCreated; the unrotated decode is then
									// recycled.
									mPhotoBitmap = BitmapUtils.rotateBitmap(90, bmp);
									if (bmp!=null) {
										bmp.recycle();
										bmp = null;
									}

									mHandler.post(new Runnable() {
										public void run() {
											shareResultBitmap();
										};
									});
								};
							}.start();

						}
					});

					mStatus = Status.Preview;
				} 
				
				break;  
			}
			case Preview: {
				shareResultBitmap();
				break;
			}
			}

			updateView();
			break;

		// Hides the preview and share views and frees the photo; reset then restarts the camera
		// preview and restores TakePhoto.
		case R.id.takephone_back_btn:
			mShareView.setVisibility(View.GONE);
			mPhotoView.setVisibility(View.GONE);
			mPhotoView.release();

			if (mShareBitmap != null) {
				mShareBitmap.recycle();
				mShareBitmap=null;
			}
			reset();

			break;
		}
	}

	/**
	 * The list must not be empty. Camera sizes are landscape, so width is compared with screen
	 * height and height with screen width. The first exact screen match in list order wins, then
	 * the first size whose whole-number ratio to the screen is equal on both axes, and otherwise
	 * the size with the largest area.
	 */
	private Size getBestSupportedSize(List<Size> sizes) {
		Size maxSize = sizes.get(0);
		int maxArea = sizes.get(0).height * sizes.get(0).width;
		System.out.println("size.......................................");
		for (Size size : sizes) {
			int area = size.width * size.height;
			System.out.println("size w:"+size.width+",h:"+size.height);
			if(size.width==ViewUtils.getScreenHeight(getActivity())){
				if(size.height == ViewUtils.getScreenWidth(getActivity())){
					return size;
				}
			}
			// On a 1080x1920 screen, 3840x2160 gives 3840/1920 = 2 and 2160/1080 = 2, so it is
			// returned with inSampleSize 2; 1280x720 gives 0 and only competes on area.
			if(size.width/ViewUtils.getScreenHeight(getActivity())>0){
				if(size.width/ViewUtils.getScreenHeight(getActivity())==size.height/ViewUtils.getScreenWidth(getActivity())){
					inSampleSize = size.width/ViewUtils.getScreenHeight(getActivity()); 
					return size;
				}
			}

			if (area > maxArea) {
				maxArea = area;
				maxSize = size;
			}
		}

		return maxSize;
	}

	@Override
	public void onDestroyView() {
		// Frees the bitmaps held by this screen before its views go away.
		release();
		// A location request still running would report to this screen's views.
		ALocationManager.getInstance(getActivity()).setOnLocationListener(null);
		ALocationManager.getInstance(getActivity()).stop();
		super.onDestroyView();
	}
	private void release(){
		if (mPhotoBitmap != null) {
			mPhotoBitmap.recycle();
			mPhotoBitmap =null;
		}
		if (mBgBitmap != null) {
			mBgBitmap.recycle();
			mBgBitmap =null;
		}
		if (mShareBitmap != null) {
			mShareBitmap.recycle();
			mShareBitmap =null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the back camera each time the surface is created. surfaceDestroyed releases it.
		// A camera that is busy or denied leaves mCamera null, as a failure below does.
		try {
			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		// Rotates only the on-screen preview; captured JPEGs are rotated separately when they are
		// decoded.
		mCamera.setDisplayOrientation(90);

		try {
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			initCamera();
		} catch (IOException e) {
			e.printStackTrace();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// No camera when surfaceCreated could not open or set it up.
		if (mCamera == null) {
			return;
		}
		// Applies the parameters again and restarts the preview for the new surface. A successful
		// autofocus applies them once more and cancels the single focus pass, leaving
		// continuous-picture focus mode set.
		initCamera();
		mCamera.autoFocus(new AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					initCamera();
					camera.cancelAutoFocus();
				}
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Setting the field to null makes surfaceChanged and the center button see that no camera
		// is open.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Requires a non-null mCamera. Preview and picture sizes are each chosen by
	 * getBestSupportedSize and applied in the first setParameters call.
	 */
	private void initCamera() {
		Parameters parameters = mCamera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);

		Size size = getBestSupportedSize(parameters.getSupportedPreviewSizes());
		parameters.setPreviewSize(size.width, size.height);

		size = getBestSupportedSize(parameters.getSupportedPictureSizes());
		parameters.setPictureSize(size.width, size.height);

		mCamera.setParameters(parameters);

		// If the device rejects this focus mode, the second setParameters throws a
		// RuntimeException after the sizes are already in effect.
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

		mCamera.setParameters(parameters);
		mCamera.startPreview();
		mCamera.cancelAutoFocus();

	}

	/**
	 * Swaps in an action bar with cancel and submit buttons. The share outcome comes back through
	 * onSuccess, onCancel or onFail, each of which calls reset and so restores the default action
	 * bar.
	 */
	@Override
	public void onChooseShareTyped() {

		final View shareActionBar = LayoutInflater.from(getActivity()).inflate(R.layout.layout_takephoto_actionbar, null);

		TextView cancelTv = (TextView) shareActionBar.findViewById(R.id.share_cancel_tv);
		TextView submitTv = (TextView) shareActionBar.findViewById(R.id.share_submit_tv);

		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});

		submitTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!dialog.isShowing()) {
					dialog.show();
				}
				mShareView.share();
			}
		});

		enableCustomActionBar(shareActionBar);
	}


	/**
	 * Posting through mHandler lets callers on any thread reset the screen while the view changes
	 * still run on the main thread. The preview must be restarted because Camera stops it after
	 * takePicture.
	 */
	private void reset() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mPhotoBitmap != null) {
					mPhotoBitmap.recycle();
					mPhotoBitmap = null;
				}

				if (mShareBitmap != null) {
					mShareBitmap.recycle();
					mShareBitmap =null;
				}
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
				}

				mPhotoView.setVisibility(View.GONE);
				mShareView.cancel();

				mStatus = Status.TakePhoto;
				if (mCamera!=null) {
					mCamera.startPreview();
				}
				updateView();
				enableDefaultActionBar();
			}
		});

	}

	@Override
	public void onSuccess() {
		// The toast is posted after reset's runnable, and the handler queue keeps that order.
		reset();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getActivity(), R.string.share_success, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onCancel() {
		// Dismisses the dialog at once; the reset posted next checks isShowing before dismissing
		// again.
		if (dialog!=null) {
			dialog.dismiss();
		}
		reset();
	}

	@Override
	public void onFail() {
		reset();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getActivity(), R.string.share_failed, Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * Returns a flag that this class only initializes to false.
	 */
	public boolean isActivityResult() {
		return isActivityResult;
	}
	
	

}
