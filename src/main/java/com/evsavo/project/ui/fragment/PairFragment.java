/*
 * Pairing logic driven by BLEManager callbacks. initView registers a global connection listener
 * and records whether a channel was already writable. initData puts the button into Unbind or
 * Search mode from the stored address. Search mode scans with searchListener, which requests a
 * connection when a BBQ device turns up and, on success, stores it and closes the activity. The
 * spinner shows while scanning or while a bound device is not connected, and onDestroy unregisters
 * the listener and stops any search.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavo.project.app.MainApplication;
import com.evsavo.project.utils.SPUtils;
import com.evsavo.project.utils.ViewUtils;
import com.emax.grillpro.R;
import com.zalvelio.sportwatch.ble.BLEManager;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.sportwatch.ble.outercallback.OnDeviceConnectListener;

/**
 * Pairing screen. It scans for a BBQ device, connects to the first match, and stores its address
 * as the bound device.
 */
public class PairFragment extends BaseFragment implements View.OnClickListener {

	private View mScanProgressView;
	private TextView mBluetoothDeviceNameView;
	private Button scanBtn;
	private ImageView ble_state;

	/**
	 * isScaning tracks an active search for the button toggle; isDetach is set once the fragment
	 * is destroyed; isConnectEnter is true when the screen opened with a connection already up.
	 */
	private boolean isScaning = false;
	private boolean isDetach = false;
	private boolean isConnectEnter = false;

	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_pair;
	}

	@Override
	protected void initView(View view) {
		isDetach = false;
		// Lets the global listener absorb one connected callback when a link already existed as
		// the screen opened, instead of closing the screen.
		isConnectEnter = BLEManager.getInstance().isChannelWriteEnable();
		ble_state = (ImageView) view.findViewById(R.id.ble_state);
		mScanProgressView = view.findViewById(R.id.bluetooth_scan_progress);
		mBluetoothDeviceNameView = (TextView) view
				.findViewById(R.id.bluetooth_device_name);
		scanBtn = (Button) view.findViewById(R.id.bluetooth_search_btn);
		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		TextView middleView = ViewUtils.getActionBarMiddleTextView(
				getActivity(), R.string.pair_actionbar_text);
		setActionBarMiddle(middleView);
		setActionBarLeftOnChickListener(this);
		rotatoAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.search_rotato);
		BLEManager.getInstance().registerGlobalListener(mOnDeviceConnectListener);
		// setOnClickListener keeps only the latest listener, so this one replaces the earlier
		// registration of the fragment itself and the left area finishes the activity.
		setActionBarLeftOnChickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// A stored address puts the button in Unbind mode. An empty one takes the unbind path, which
		// also disconnects.
		String deviceAddress = SPUtils.getBindedDevice(getActivity());
		if (!TextUtils.isEmpty(deviceAddress))
			saveBindedDevice(deviceAddress);
		else
			unBindedDevice();
		// With no writable channel, the spinner is shown only if a device address is stored.
		if (!BLEManager.getInstance().isChannelWriteEnable())
			checkAnimState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the per-connect callback from saving the device and finishing after the screen is
		// destroyed, and a search still running from reporting to it.
		isDetach = true;
		BLEManager.getInstance().removeGlobalListener(mOnDeviceConnectListener);
		BLEManager.getInstance().stopSearch();
	}
	
	private View.OnClickListener unbindListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			unBindedDevice();
		}
	};
	
	/**
	 * Search mode: a tap starts a scan, and startScan disables the button until stopScan runs.
	 */
	private View.OnClickListener bindedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startScan();
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_left_image:
			getActivity().onBackPressed();
			break;
		case R.id.bluetooth_search_btn:
			// Toggle for the search button id: a tap during a scan stops it.
			if (isScaning) {
				stopScan();
			} else {
				startScan();
			}
			break;
		default:
			break;
		}
	}

	private OnBluetoothDeviceSearchListener searchListener = new OnBluetoothDeviceSearchListener() {

		@Override
		public void onSearch(int action, final BluetoothDeviceSearchResult result) {
			switch (action) {
			// device found
			case ACTION_FOUND:
				// Non-BBQ results, and results that arrive while a channel is already writable,
				// are ignored.
				if (result != null && BLEManager.isBBQDevice(result)) {
					if (!BLEManager.getInstance().isChannelWriteEnable()) {
						BLEManager.getInstance().connect(result,
								new OnDeviceConnectListener() {
									@Override
									public void onConnect(int state,
											BluetoothDeviceSearchResult device) {
										// A connected state with a device means success. Any other result
										// disconnects and starts scanning again; after the screen
										// was destroyed nothing is done.
										if (state == BLEManager.STATUS_CONNECTED && device != null && !isDetach) {
											saveBindedDevice(device.getAddress());
											stopScan();
											getActivity().finish();
											Log.v("onConnect", result.toString());
										} else if (!isDetach) {
											BLEManager.getInstance().disconnect();
											startScan();
										}
									}
								});
						// The search stops right after the connect is requested; a failed connect
						// restarts it from the callback above.
						BLEManager.getInstance().stopSearch();
					}
				}
				break;
			case ACTION_END:
			// Both the end and the failure of a search restore the idle button and hide the
			// spinner.
			case ACTION_FAILED:
				stopScan();
				break;
			default:
				break;
			}
		}
	};

	private void startScan() {
		isScaning = true;
		startAnim();
		BLEManager.getInstance().startSearch(searchListener);
		scanBtn.setEnabled(false);
	}

	/**
	 * Stores the address and switches the button to Unbind mode, so the next tap calls
	 * unBindedDevice.
	 */
	private void saveBindedDevice(String deviceAddress) {
		SPUtils.setBindedDevice(MainApplication.getInstance(), deviceAddress);
		// Shows a fixed label, not the stored device address.
		mBluetoothDeviceNameView.setText("GrillPro Bluetooth Thermometer ");
		scanBtn.setText(R.string.pair_unbind_text);
		scanBtn.setOnClickListener(unbindListener);
	}
	
	/**
	 * Writes an empty address, which checkAnimState treats as no bound device, and returns the
	 * button to Search mode.
	 */
	private void unBindedDevice() {
		SPUtils.setBindedDevice(getActivity(), "");
		mBluetoothDeviceNameView.setText("");
		scanBtn.setText(R.string.pair_search_text);
		scanBtn.setOnClickListener(bindedListener);
		BLEManager.getInstance().disconnect();
	}

	private void stopScan() {
		isScaning = false;
		stopAnim();
		BLEManager.getInstance().stopSearch();
		scanBtn.setEnabled(true);
	}

	private OnDeviceConnectListener mOnDeviceConnectListener = new OnDeviceConnectListener() {

		@Override
		public void onConnect(int state, BluetoothDeviceSearchResult device) {
			if (state == BLEManager.STATUS_CONNECTED) {
				// When the link already existed at open, the first connected event only clears the
				// flag; any later one stops the scan and closes the screen.
				if (!isConnectEnter) {
					stopScan();
					getActivity().finish();
				} else {
					isConnectEnter = false;
				}
				ble_state.setImageResource(R.drawable.icon_bluetooth_green);
			} else {
				ble_state.setImageResource(R.drawable.icon_bluetooth);
				// After a disconnect the spinner runs only if a device is still bound.
				checkAnimState();
			}
		}
	};

	private Animation rotatoAnim;

	private boolean isAnimationing = false;

	private void checkAnimState() {
		String bindDevice = SPUtils.getBindedDevice(getActivity());
		if (!TextUtils.isEmpty(bindDevice))
			startAnim();
		else
			stopAnim();
	}

	private void startAnim() {
		// The flag stops a second startAnim from restarting the rotation; stopAnim always resets
		// it so the next start works.
		if (!isAnimationing) {
			mScanProgressView.setVisibility(View.VISIBLE);
			mScanProgressView.startAnimation(rotatoAnim);
			isAnimationing = true;
		}
	}

	private void stopAnim() {
		isAnimationing = false;
		mScanProgressView.setVisibility(View.INVISIBLE);
		mScanProgressView.clearAnimation();
	}
}
