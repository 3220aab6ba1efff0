/*
 * Runs the grill screen, which has three modes: a stored cooking record, a single target
 * temperature and a countdown timer. A popup in the action bar switches between the modes. Each
 * mode keeps its own StateHolder, and a per-second java.util.Timer in that holder posts messages
 * to mHandler on the main looper. The handler redraws the countdown (0), redraws the whole view
 * (1) or clears the current reading (2). Readings arrive from the BLE device through callback and
 * changeTempAndUnit. Settings screens report changes through changeReceiver broadcasts. Each
 * redraw also checks whether the running record, temperature or timer has reached its target, and
 * opens TaskCompletedActivity if it has.
 */
package com.evsavo.project.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsavo.project.app.MainApplication;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.PairActivity;
import com.evsavo.project.ui.TaskCompletedActivity;
import com.evsavo.project.ui.view.GradientTextView;
import com.evsavo.project.ui.view.MyProgressView;
import com.evsavo.project.utils.ResourcesUtils;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;
import com.emax.grillpro.R;
import com.zalvelio.sportwatch.ble.BLEManager;
import com.zalvelio.sportwatch.ble.BluetoothLERequest;
import com.zalvelio.sportwatch.ble.action.entity.TempHolder;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;
import com.zalvelio.sportwatch.ble.outercallback.OnDeviceConnectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements OnClickListener {

	private View mMenuPopAuchor;

	/**
	 * Chooses which holder the start button, the parameter text and the progress circle work on.
	 */
	private enum MenuType {
		Record, Temperature, Time
	}

	private PopupWindow mMenuPop;
	private TextView mMenuText;
	private TextView mRecordText;
	private TextView mParamsText;
	private Button mStartBtn;
	private Button mPauseBtn;
	private View mProgress;
	private MyProgressView mProgressView;
	/**
	 * Stays null until the first switchMenuLayout call, so that call always redraws.
	 */
	private MenuType mMenuType = null;
	private GradientTextView gradientTextView;

	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_home;
	}

	/**
	 * The holders must exist before the update*DefaultSet calls, because those calls write holder
	 * fields. switchMenuLayout(Record) comes after them, so the first redraw already shows the
	 * loaded record.
	 */
	@Override
	protected void initView(View content) {
		mRecordText = (TextView) content.findViewById(R.id.main_record_name_text);
		currTemp = (TextView) content.findViewById(R.id.tv_curr_temp);
		currUnit = (TextView) content.findViewById(R.id.tv_curr_unit);
		mParamsText = (TextView) content.findViewById(R.id.main_record_params);
		mStartBtn = (Button) content.findViewById(R.id.main_start_time_btn);
		mPauseBtn = (Button) content.findViewById(R.id.main_pause_time_btn);
		mProgress = content.findViewById(R.id.main_progress);
		mProgressView = (MyProgressView) content.findViewById(R.id.main_progress_view);
		main_cur_time = (TextView) content.findViewById(R.id.main_cur_time);
		
		mProgress.setOnClickListener(this);
		mRecordText.setOnClickListener(this);
		mParamsText.setOnClickListener(this);
		mStartBtn.setOnClickListener(this);
		mPauseBtn.setOnClickListener(this);

		setActionBarLeftIcon(R.drawable.icon_actionbar_menu);

		gradientTextView = new GradientTextView(getActivity());
		 gradientTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		 gradientTextView.setGravity(Gravity.CENTER);
		gradientTextView.setTextColor(getResources().getColor(R.color.color_app_normal));
		gradientTextView.setText(R.string.pair_actionbar_text);
		 setActionBarRight(gradientTextView);
		
		gradientTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PairActivity.class);
				startActivity(intent);
			}
		});
		
		setActionBarLeftOnChickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showOrHideMenu();
			}
		});

		createMiddleLayout();
		setActionBarMiddle(mMenuPopAuchor);
		
		updateUnit();
		
		// One receiver handles all four setting changes and is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SetChangeBroadCast.ACTION_RECORD_CHANGE);
		intentFilter.addAction(SetChangeBroadCast.ACTION_TEMP_CHANGE);
		intentFilter.addAction(SetChangeBroadCast.ACTION_TEMP_UNIT_CHANGE);
		intentFilter.addAction(SetChangeBroadCast.ACTION_TIME_CHANGE);
		
		getActivity().registerReceiver(changeReceiver, intentFilter);
		
		initDeviceConnectListener();
		recodeHolder = new StateHolder();
		tempHolder = new StateHolder();
		timerCountHolder = new TimeCountHolder();

		updateRecordDefaultSet();
		updateTempDefaultSet();
		updateTimerCountDefaultSet();
		switchMenuLayout(MenuType.Record);
		
		// The handler runs on the main looper, so Timer threads can post to it and leave the views
		// to be changed on the UI thread. Messages that arrive after onDestroy are dropped.
		mHandler = new Handler(getActivity().getMainLooper()) {

			@Override
			public void handleMessage(final Message msg) {
				if(isDestory){
					return;
				}
				switch (msg.what) {
				case 0:
					reflashCountTimeView();
					break;
				case 1:
					reflashView();
					break;
				case 2:
					resetCurrTemp();
					break;
				}
			}
		};
		// With no writable BLE channel the pair text starts animating. mOnDeviceConnectListener
		// stops that animation once a device connects.
		if (!BLEManager.getInstance().isChannelWriteEnable()) {
			if (gradientTextView != null) {
				gradientTextView.start();
			}
		}
	}

	/**
	 * Writes the clock text for the current mode. Record and Temperature modes show elapsed time
	 * as zero-padded minutes and seconds. Minutes are not wrapped at 60, so time = 3725 shows "62"
	 * and "05".
	 */
	private void reflashCountTimeView() {
		int m, s;
		String min, sec;
		switch (mMenuType) {
		case Record:
			// Example: time = 125 gives m = 2 and s = 5, which are shown as "02" and "05".
			m = recodeHolder.time / 60;
			s = recodeHolder.time % 60;
			if (m < 10)
				min = "0" + m;
			else
				min = "" + m;
			if (s < 10)
				sec = "0" + s;
			else
				sec = "" + s;
			main_cur_time.setText(getString(R.string.main_curr_time_format,
					min, sec));
			break;
		case Temperature:
			m = tempHolder.time / 60;
			s = tempHolder.time % 60;
			if (m < 10)
				min = "0" + m;
			else
				min = "" + m;
			if (s < 10)
				sec = "0" + s;
			else
				sec = "" + s;
			main_cur_time.setText(getString(R.string.main_curr_time_format,
					min, sec));
			break;
		case Time:
			// Shows the time left, not the time elapsed, and clamps it at zero. With target = 3725
			// and time = 0 this gives h = 1, m = 2, s = 5, so hours are shown in front of the
			// minutes.
			int h = Math.max(0, (timerCountHolder.target - timerCountHolder.time)
					/ 60 / 60);// 小时
			m = Math.max(0, (timerCountHolder.target - timerCountHolder.time) / 60 % 60);// 分钟
			s = Math.max(0, (timerCountHolder.target - timerCountHolder.time) % 60);// 秒
			if (m < 10)
				min = "0" + m;
			else
				min = "" + m;
			if (h > 0) {// 如果有小时,分钟加个 时 单位
				String hStr = "";
				if (h < 10)
					hStr = "0" + h;
				else
					hStr = "" + h;
				min = hStr + " " + getString(R.string.set_time_hour) + min; // 格式化 分钟显示
																			// 如：02
																			// 小时 01
																			// 分钟
			}
			if (s < 10)
				sec = "0" + s;
			else
				sec = "" + s;
			main_cur_time.setText(getString(
					R.string.main_curr_rever_time_format, min, sec));
			break;
		}
	}

	private Handler mHandler;

	private Timer unConnectTimer;
	private TextView main_cur_time;
	private StateHolder recodeHolder;
	private StateHolder tempHolder;
	private TimeCountHolder timerCountHolder;


	/**
	 * 更新档案配置部分
	 */
	private void updateRecordDefaultSet() {
		RecordInfo recordInfo = RunningPool.getInstance().getRecordInfo();
		recodeHolder.name = recordInfo.getName();

		Log.d("bbq", "档案名称:"+recodeHolder.name);
		// The first enabled entry supplies the target and the display name. Default records look
		// up both names as string resources, while custom records use the entry name with its
		// 1-based position. If no entry is enabled, the name stays the record name and target keeps
		// its old value.
		for (int i = 0; i < recordInfo.getRecordEntrys().size(); i++) {
			RecordEntry recordEntry = recordInfo.getRecordEntrys().get(i);
			if (recordEntry.getEnable() == 1) {
				recodeHolder.target = recordEntry.getTemperatureValue();
				if (recordInfo.getDefault() == 1) {
					recodeHolder.name = getResources().getString(
							ResourcesUtils.getResId(recordInfo.getName(),
									R.string.class))
							+ "\n"
							+ getResources().getString(
									ResourcesUtils.getResId(
											recordEntry.getName(),
											R.string.class));
				} else if (recordInfo.getDefault() == 0) {
					recodeHolder.name = recordInfo.getName() + "\n"
							+ recordEntry.getName() + (i + 1);
				}
				break;
			}
		}
		if (mMenuType == MenuType.Record) {
			reflashRecord();
		}
	}

	/**
	 * Only the exact unit string "C" counts as Celsius. Any other value takes the Fahrenheit
	 * conversion paths.
	 */
	private boolean isCTemp() {
		return "C".equals(RunningPool.getInstance().getTempUnit(getActivity()));
	}

	/**
	 * 更新温度配置部分
	 */
	private void updateTempDefaultSet() {
		// The target stays in Celsius here. It is converted only where it is shown or sent.
		tempHolder.target = RunningPool.getInstance().getTemperature(getActivity());
		
		if (mMenuType == MenuType.Temperature) {
			reflashTemp();
		}
	}

	/**
	 * 更新计时设置部分
	 */
	private void updateTimerCountDefaultSet() {
		// The stored time comes back as seconds and is narrowed to int. The view is redrawn only
		// while the timer mode is on screen.
		timerCountHolder.target = (int) RunningPool.getInstance().getTimeToSecond(getActivity());
		System.out.println("timerCountHolder.target:"+timerCountHolder.target);
		if (mMenuType == MenuType.Time) {
			reflashTime();
			reflashCountTimeView();
		}
	}
	
	/**
	 * This flag is set in onDestroy and makes the handler ignore any message still in flight.
	 */
	private boolean isDestory = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is set before the holders are stopped, so the message 1 that each stop() posts
		// is ignored. Otherwise those messages would redraw views that are being torn down.
		isDestory = true;
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		recodeHolder.stop();
		tempHolder.stop();
		timerCountHolder.stop();
		getActivity().unregisterReceiver(changeReceiver);
		BLEManager.getInstance().removeGlobalListener(
				mOnDeviceConnectListener);
	}

	/**
	 * Inflates the title view that serves as the popup anchor. It starts on the record label, the
	 * same mode that initView selects.
	 */
	private View createMiddleLayout() {
		mMenuPopAuchor = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_main_middle, null);
		mMenuText = (TextView) mMenuPopAuchor.findViewById(R.id.main_middle_text);
		mMenuText.setText(R.string.main_pop_record_text);

		mMenuPopAuchor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenuPop();
			}
		});
		return mMenuPopAuchor;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		updateUnit();
	}

	/**
	 * Reads the unit, updates the unit label, and then reloads the record and temperature targets
	 * so they are redrawn in that unit. The reload happens only once isCreated is set.
	 */
	private void updateUnit() {
		currTempUnit = RunningPool.getInstance().getTempUnit(getActivity());
		currUnit.setText("°" + currTempUnit);
		if(isCreated){
			updateRecordDefaultSet();
			updateTempDefaultSet();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_record_name_text:
			showItem(ItemActivity.SET_RECORD);
			break;
		case R.id.main_record_params:
			switch (mMenuType) {
			case Record:
				showItem(ItemActivity.SET_RECORD);
				break;
			case Temperature:
				showItem(ItemActivity.SET_TEMPERATURE);
				break;
			case Time:
				showItem(ItemActivity.SET_TIME);
				break;
			}
			break;
		// Record and Temperature modes toggle between running and stopped and never show the pause
		// button. startPage and stopPage then keep the device in step with the running state.
		case R.id.main_start_time_btn:
			switch (mMenuType) {
			case Record:
				mPauseBtn.setVisibility(View.GONE);
				if (recodeHolder.state == StateHolder.STARTING) {
					mStartBtn.setText(R.string.main_start_time_text);
					recodeHolder.stop();
					stopPage();
				} else {
					mStartBtn.setText(R.string.main_stop_time_text);
					recodeHolder.start();
					startPage();
				}
				break;
			case Temperature:
				mPauseBtn.setVisibility(View.GONE);
				if (tempHolder.state == StateHolder.STARTING) {
					mStartBtn.setText(R.string.main_start_time_text);
					tempHolder.stop();
					stopPage();
				} else {
					mStartBtn.setText(R.string.main_stop_time_text);
					tempHolder.start();
					startPage();
				}
				break;
			// In timer mode both running and paused count as active, so pressing start in either
			// state stops and resets the countdown. Starting shows the pause button again.
			case Time:
				if (timerCountHolder.state == StateHolder.STARTING
						|| timerCountHolder.state == StateHolder.PAUSE) {
					mStartBtn.setText(R.string.main_start_time_text);
					timerCountHolder.stop();
					mPauseBtn.setVisibility(View.GONE);
				} else {
					mStartBtn.setText(R.string.main_stop_time_text);
					timerCountHolder.start();
					mPauseBtn.setVisibility(View.VISIBLE);
					mPauseBtn.setText(R.string.main_pause_time_text);
				}
				break;
			}
			break;
		// This toggles between pause, which keeps the elapsed time, and run, which resumes from
		// that time without resetting it.
		case R.id.main_pause_time_btn:
			if (timerCountHolder.state == StateHolder.STARTING) {
				mPauseBtn.setText(R.string.main_start_time_text);
				timerCountHolder.pause();
			} else {
				mPauseBtn.setText(R.string.main_pause_time_text);
				timerCountHolder.run();
			}
			break;
		case R.id.main_progress:
			// 启动后点击圆显示图一
			if (recodeHolder.state == StateHolder.STARTING || tempHolder.state == StateHolder.STARTING) {
				showItem(ItemActivity.MAIN_CHART);
			}
			break;
		}
	}

	/**
	 * Every item screen is ItemActivity, and the extra selects which page it shows.
	 */
	private void showItem(String key) {
		Intent intent = new Intent(getActivity(), ItemActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ItemActivity.KEY_ITEM, key);
		startActivity(intent);
	}

	/** 点击下拉后显示档案.温度.计时界面 **/
	private void showMenuPop() {
		// The popup is built once and then reused. Its width follows the root view's measured
		// width at that first call.
		if (mMenuPop == null) {
			View contetnView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_main_menu_pop, null);
			contetnView.findViewById(R.id.main_pop_record).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							switchMenuLayout(MenuType.Record);
							cancelMenuPop();

							// When the chosen mode is already running, its target is sent again as
							// the device alert. This keeps the device alarm matched to the mode on
							// screen.
							if (recodeHolder.state == StateHolder.STARTING) {
								int alertValue = isCTemp() ? recodeHolder.target : TemperatureUtils
										.centigradeToFahrenheit(recodeHolder.target);
								setTempAlert(alertValue);
							}
						}
					});

			contetnView.findViewById(R.id.main_pop_temperature)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							switchMenuLayout(MenuType.Temperature);
							cancelMenuPop();

							if (tempHolder.state == StateHolder.STARTING) {
								int alertValue = isCTemp() ? tempHolder.target : TemperatureUtils
										.centigradeToFahrenheit(tempHolder.target);
								setTempAlert(alertValue);
							}
						}
					});

			contetnView.findViewById(R.id.main_pop_time).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							switchMenuLayout(MenuType.Time);
							cancelMenuPop();
						}
					});
			// The popup is 50 dp high and is shown 10 dp below the anchor.
			mMenuPop = new PopupWindow(contetnView, mRootView
					.getMeasuredWidth(), ViewUtils.dip2px(getActivity(), 50));

			// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
			mMenuPop.setBackgroundDrawable(new BitmapDrawable());
			mMenuPop.setOutsideTouchable(false);
			mMenuPop.setFocusable(true);
		}
		Log.v("bbq","width:"+mMenuPopAuchor.getLayoutParams().width);
		mMenuPop.showAsDropDown(mMenuPopAuchor, 0, ViewUtils.dip2px(getActivity(), 10));
	}

	private void cancelMenuPop() {
		if (mMenuPop != null && mMenuPop.isShowing()) {
			mMenuPop.dismiss();
		}
	}

	/**
	 * Shows the record name and its target in the current unit. The progress circle is scaled to
	 * that target.
	 */
	private void reflashRecord() {
		mRecordText.setVisibility(View.VISIBLE);
		mRecordText.setText(recodeHolder.name);
		mMenuText.setText(R.string.main_pop_record_text);
		mParamsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_main_temperature, 0, 0, 0);
	
		int recoderTemp;
		if (isCTemp()) {
			recoderTemp = recodeHolder.target;
		} else {
			recoderTemp = TemperatureUtils.centigradeToFahrenheit(recodeHolder.target);
		}
		mParamsText.setText(recoderTemp + "°" + currTempUnit);
		mProgressView.setTotalTemperature(recoderTemp);
		// The live reading is used only while the record is running. Otherwise Integer.MIN_VALUE
		// is passed in its place.
		mProgressView.setProgress(recodeHolder.state == StateHolder.STARTING ? currTempInt
				: Integer.MIN_VALUE);
		mStartBtn
				.setText(recodeHolder.state == StateHolder.STARTING ? R.string.main_stop_time_text
						: R.string.main_start_time_text);
	}

	private void reflashTemp() {
		mRecordText.setVisibility(View.INVISIBLE);
		mMenuText.setText(R.string.main_pop_temperature_text);
		mParamsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_main_temperature, 0, 0, 0);
	
		int targetTemp;
		if (isCTemp()) {
			targetTemp = tempHolder.target;
		} else {
			targetTemp = TemperatureUtils.centigradeToFahrenheit(tempHolder.target);
		}
		mParamsText.setText(targetTemp + "°" + currTempUnit);
		mProgressView.setTotalTemperature(targetTemp);
		mProgressView.setProgress(tempHolder.state == StateHolder.STARTING ? currTempInt
				: Integer.MIN_VALUE);
		mStartBtn.setText(tempHolder.state == StateHolder.STARTING ? R.string.main_stop_time_text
				: R.string.main_start_time_text);
	}

	/**
	 * Shows the timer target as hours, minutes and seconds. The hours part appears only when it is
	 * greater than zero. The progress circle shows elapsed seconds against the target.
	 */
	private void reflashTime() {
		mRecordText.setVisibility(View.INVISIBLE);
		mMenuText.setText(R.string.main_pop_time_text);
		mParamsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_main_time, 0, 0, 0);
	
		// Example: target = 3725 gives hr = 1, min = 2 and sec = 5, which are shown as "01", "02"
		// and "05" with their unit strings.
		int hr = timerCountHolder.target / 3600;
		int min = timerCountHolder.target % 3600 / 60;
		int sec = timerCountHolder.target % 60;
		StringBuffer timeSb = new StringBuffer();
		if (hr > 0) {
			if (hr < 10) {
				timeSb.append("0");
			}
			timeSb.append(hr);
			timeSb.append(getString(R.string.main_pop_time_unit_hr));
		}
		if (min < 10) {
			timeSb.append("0");
		}
		timeSb.append(min);
		timeSb.append(getString(R.string.main_pop_time_unit_min));
		if (sec < 10) {
			timeSb.append("0");
		}
		timeSb.append(sec);
		timeSb.append(getString(R.string.main_pop_time_unit_sec));
		mParamsText.setText(timeSb);
		// A completed timer shows a full circle. A paused timer keeps its progress but leaves the
		// start button text unchanged. An idle timer shows 0 of 100.
		if (timerCountHolder.isCompleted) {
			mProgressView.setTotalTemperature(100);
			mProgressView.setProgress(100);
			mStartBtn.setText(R.string.main_stop_time_text);
		} else if (timerCountHolder.state == StateHolder.STARTING) {
			mProgressView.setTotalTemperature(timerCountHolder.target);
			mProgressView.setProgress(timerCountHolder.time);
			mStartBtn.setText(R.string.main_stop_time_text);
		} else if (timerCountHolder.state == StateHolder.PAUSE) {
			mProgressView.setTotalTemperature(timerCountHolder.target);
			mProgressView.setProgress(timerCountHolder.time);
		} else {
			mProgressView.setTotalTemperature(100);
			mProgressView.setProgress(0);
			mStartBtn.setText(R.string.main_start_time_text);
		}
	}

	/**
	 * Picking the mode already on screen does nothing.
	 */
	private void switchMenuLayout(MenuType type) {
		if (mMenuType != type) {
			mMenuType = type;
			reflashView();
		}
	}

	/**
	 * The redraw order is mode view, then the reading check, then the clock text, then the
	 * completion check. This way the completion check compares the latest reading against the
	 * target.
	 */
	private void reflashView() {
		switch (mMenuType) {
		case Record:
			reflashRecord();
			break;
		case Temperature:
			reflashTemp();
			break;
		case Time:
			reflashTime();
			break;
		}
		checkRetTempShow();
		reflashCountTimeView();
		checkCompletedPage();
	}

	private void checkCompletedPage() {
		// 档案到温度则直接跳转
		if (recodeHolder.state == StateHolder.STARTING && !recodeHolder.done) {
			// The Celsius target is converted to the current unit before the comparison. For
			// example, target 60 with unit C opens the completion screen once the reading reaches
			// 60. The done flag then stops repeats while the record keeps running.
			int targetTemp = isCTemp() ? recodeHolder.target : TemperatureUtils
					.centigradeToFahrenheit(recodeHolder.target);
			if (currTempInt >= targetTemp) {
				recodeHolder.done = true; //档案设置结束
				showCompleteActivity();
			}
		}
		// 温度到达则直接跳转
		if (tempHolder.state == StateHolder.STARTING && !tempHolder.done) {
			int targetTemp = isCTemp() ? tempHolder.target : TemperatureUtils
					.centigradeToFahrenheit(tempHolder.target);
			if (currTempInt >= targetTemp) {
				showCompleteActivity();
				tempHolder.done = true; //温度结束
			}
		}
		// 计时是否完成. The timer thread marks the completion it opens itself as done, so
		// neither it nor a later redraw opens the screen a second time.
		if (timerCountHolder.isCompleted && !timerCountHolder.done) {
			timerCountHolder.done = true;
			showCompleteActivity();
		}
	}
	/**
	 * 如果设备不存在，则显示为-- 或者什么都不显示，防止无线时显示上次的温度数据
	 */
	private void checkRetTempShow() {
		// Clears the shown reading on every redraw while the channel is not writable.
		if (!BLEManager.getInstance().isChannelWriteEnable()) {
			resetCurrTemp();
		}
	}

	/**
	 * Stops each holder whose done flag or completion is set. Holders that are still running
	 * toward their target are left alone.
	 */
	public void taskStopCheck() {
		if (recodeHolder.done) {
			recodeHolder.stop();
		}
		if (tempHolder.done) {
			tempHolder.stop();
		}
		if (timerCountHolder.isCompleted) {
			timerCountHolder.stop();
		}
	}

	/**
	 * This can be called from a holder's Timer thread, so the view change is posted to the UI
	 * thread.
	 */
	private void showCompleteActivity() {
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					mPauseBtn.setVisibility(View.GONE);
				}});
				}
		Intent intent = new Intent(getActivity(),
				TaskCompletedActivity.class);
		startActivity(intent);
	}

	/**
	 * Saves each reading with a timestamp in the application's list, then shows it. The value is
	 * kept in the unit the device reported.
	 */
	public void changeTempAndUnit(int temp, String unit) {
		TempInfo mTemp = new TempInfo();
		mTemp.setTime(System.currentTimeMillis());
		mTemp.setTemp(temp);
		mTemp.setUnit(unit);
		// The Fahrenheit copy is filled in only for readings that arrive in F.
		if("F".equals(unit)){
			mTemp.setFtemp(temp);
		}
		
		MainApplication app = (MainApplication) getActivity().getApplication();
		app.addTemp(mTemp);
		currTemp.setText(temp + "");
		// The whole view is redrawn with the new reading, which can trigger the completion screen.
		currTempInt = temp;
		reflashView();
		try {
			// When the device unit differs from the app unit, the device is switched to the app
			// unit along with the current alert value.
			if (!unit.equals(currTempUnit)) {
				if (BLEManager.getInstance().isChannelWriteEnable())
					BluetoothLERequest.changeUnit(currTempUnit.equals("C"),
							getCurrAlertValue(),
							new OnBleRequestCallback<Boolean>() {
								public void onCallback(int what, Boolean value) {
								}
							});
			}
		} catch (Exception e) {

		}
	}

	public void resetCurrTemp() {
		currTemp.setText("---");
		// TEMP_DEFAULT marks that there is no reading, and startPage checks for it.
		currTempInt = TEMP_DEFAULT;
	}

	private boolean isStarting() {
		return isDeviceStarted;
	}

	/**
	 * On the first start, the view is redrawn only if a reading exists. The device then gets
	 * either alert plus read (sendTemp), once its unit has been set, or a full start. Starting
	 * again while already started only redraws the view and resends the alert.
	 */
	private void startPage() {
		if (!isDeviceStarted) {
			isDeviceStarted = true;
			if (currTempInt != TEMP_DEFAULT) {
				reflashView();
			}
			if (isSetDeviceUnit) {
				sendTemp();
			} else {
				performDeviceStart();
			}
		} else {
			reflashView();
			setTempAlert();
		}
	}

	/**
	 * The device session ends, and the stored readings are cleared, only when both the record and
	 * the temperature holders are stopped. The timer holder does not affect this.
	 */
	private void stopPage() {
		if(recodeHolder.state==StateHolder.STOP && tempHolder.state==StateHolder.STOP){
			isDeviceStarted = false;
			MainApplication.getInstance().clearTemps();
		}
		reflashView();
	}

	/**
	 * Sends a start with the app unit and the current alert value. callback receives the reply and
	 * applies the first reading.
	 */
	private void performDeviceStart() {
		if (BLEManager.getInstance().isChannelWriteEnable()) {
			int value = getCurrAlertValue();
			BluetoothLERequest.start(isCTemp(), value, callback);
		}
	}

	// 如果是温度启动，则选择温度，反之则选择档案温度
	private int getCurrAlertValue() {
		// The temperature target wins while that mode runs. Otherwise the record target is used,
		// whether or not the record is running. The value is converted to Fahrenheit when the app
		// unit is not C.
		final int value;
		if (tempHolder.state == StateHolder.STARTING) {
			if (isCTemp()) {
				value = tempHolder.target;
			} else {
				value = TemperatureUtils
						.centigradeToFahrenheit(tempHolder.target);
			}
		} else {
			if (isCTemp()) {
				value = recodeHolder.target;
			} else {
				value = TemperatureUtils
						.centigradeToFahrenheit(recodeHolder.target);
			}
		}
		return value;
	}

	private void setTempAlert() {
		if (BLEManager.getInstance().isChannelWriteEnable())
			BluetoothLERequest.alertSet(
					getCurrAlertValue(),
					new OnBleRequestCallback<Boolean>() {
						@Override
						public void onCallback(int what, Boolean value) {

						}
					});
	}

	private void setTempAlert(int value) {
		if (BLEManager.getInstance().isChannelWriteEnable())
			BluetoothLERequest.alertSet(
					value,
					new OnBleRequestCallback<Boolean>() {
						@Override
						public void onCallback(int what, Boolean value) {

						}
					});
	}

	/**
	 * Sends the alert first and then asks for a reading. The reading comes back through callback.
	 */
	private void sendTemp() {
		if (BLEManager.getInstance().isChannelWriteEnable()) {
			BluetoothLERequest.alertSet(
					getCurrAlertValue(),
					new OnBleRequestCallback<Boolean>() {
						@Override
						public void onCallback(int what, Boolean value) {
						}
					});
			BluetoothLERequest.sendTemp(callback);
		}
	}

	/**
	 * Each setting change reloads its holder. A running record or temperature also resends its new
	 * alert. Every broadcast ends with a full redraw.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SetChangeBroadCast.ACTION_RECORD_CHANGE.equals(intent.getAction())) {
				updateRecordDefaultSet();
				if (recodeHolder.state == StateHolder.STARTING) {
					int alertValue = isCTemp() ? recodeHolder.target : TemperatureUtils
							.centigradeToFahrenheit(recodeHolder.target);
					setTempAlert(alertValue);
				}
			} else if (SetChangeBroadCast.ACTION_TEMP_CHANGE
					.equals(intent.getAction())) {
				updateTempDefaultSet();
				if (tempHolder.state == StateHolder.STARTING) {
					int alertValue = isCTemp() ? tempHolder.target : TemperatureUtils
							.centigradeToFahrenheit(tempHolder.target);
					setTempAlert(alertValue);
				}
			} else if (SetChangeBroadCast.ACTION_TEMP_UNIT_CHANGE
					.equals(intent.getAction())) {
				// updateUnit reloads the targets. The device is then told the new unit together
				// with the matching alert value.
				updateUnit();
				if (BLEManager.getInstance().isChannelWriteEnable())
					BluetoothLERequest.changeUnit(currTempUnit.equals("C"),
							getCurrAlertValue(),
							new OnBleRequestCallback<Boolean>() {
								public void onCallback(int what, Boolean value) {
								}
							});
			} else if (SetChangeBroadCast.ACTION_TIME_CHANGE
					.equals(intent.getAction())) {
				updateTimerCountDefaultSet();
			}
			reflashView();
		}
	};

	/**
	 * Tells the device the unit and the alert value. Only a successful reply sets isSetDeviceUnit,
	 * which lets a later start use sendTemp instead of a full start.
	 */
	public void setDeviceUnit() {
		if (BLEManager.getInstance().isChannelWriteEnable()) {
			boolean isC = "C".equals(currTempUnit);
			int value = getCurrAlertValue();

			BluetoothLERequest
					.initDeviceSet(
							isC,
							value,
							new OnBleRequestCallback<TempHolder>() {
								@Override
								public void onCallback(int what, TempHolder value) {
									if (what == OnBleRequestCallback.STATUS_SUCCESS) {
										isSetDeviceUnit = true;
									}
								}
							});
		}
	}


	/**
	 * Per-mode run state. state is STOP, STARTING or PAUSE, and time counts seconds since
	 * start(). target is the goal: Celsius for the temperature modes and seconds for
	 * TimeCountHolder.
	 */
	private class StateHolder {
		static final int STOP = 0;
		static final int STARTING = 1;
		static final int PAUSE = 2;
		String unit;
		boolean done = false;
		int target;
		String name;
		long startTime;
		int time;
		int state = STOP;
		Timer timer;

		/**
		 * Resets elapsed time and clears done, so completion can fire again for the new run.
		 */
		public void start() {
			done = false;
			state = STARTING;
			time = 0;
			startTime = System.currentTimeMillis();
			startTimer();
		}

		/**
		 * Resumes without resetting time, unlike start.
		 */
		public void run() {
			done = false;
			state = STARTING;
			startTimer();
			mHandler.sendEmptyMessage(1);
		}
		
		/**
		 * Keeps time and cancels the timer, so ticks stop until run.
		 */
		public void pause(){
			done = false;
			state = PAUSE;
			stopTimer();
			mHandler.sendEmptyMessage(1);
		}

		/**
		 * Resets time and posts a redraw. Ticks stop because the timer is cancelled.
		 */
		public void stop() {
			time = 0;
			state = STOP;
			stopTimer();
			mHandler.sendEmptyMessage(1);
		}

		private void stopTimer() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		/**
		 * Posts the clock redraw and then counts one second.
		 */
		protected void onTimeChange() {
			mHandler.sendEmptyMessage(0);
			time++;
		}

		/**
		 * Cancels any existing timer first, so a holder never has two timers ticking.
		 */
		protected void startTimer() {
			stopTimer();

			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					onTimeChange();
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Counts toward target seconds instead of counting up without limit. isCompleted marks that
	 * the target was reached, and only stop() or start() clears it.
	 */
	private class TimeCountHolder extends StateHolder {
		boolean isCompleted = false;

		@Override
		public void start() {
			isCompleted = false;
			super.start();
		}

		/**
		 * Runs on the Timer thread once per second, the first tick one second after start. The
		 * target is checked both before and after counting, so a target of 0 or less completes on
		 * the first tick. With target = 3 the ticks leave time at 1, 2, 3, and the third tick, 3 s
		 * after start, completes.
		 */
		@Override
		protected void onTimeChange() {
			if (time >= target) {
				// This calls the base stop() on purpose: the overridden stop() would clear
				// isCompleted again and send an extra message 0. The base stop() resets time, so
				// it is set to the target again and the clock shows no time left.
				super.stop();
				time = target;
				done = true;
				isCompleted = true;
				showCompleteActivity();
			} else {
				mHandler.sendEmptyMessage(1);
				time++;
				if (time >= target) {
					super.stop();
					time = target;
					done = true;
					isCompleted = true;
					showCompleteActivity();
				}
			}
		}

		/**
		 * Clears completion and posts both the clock and the view redraw, so the countdown text
		 * resets along with the view.
		 */
		@Override
		public void stop() {
			super.stop();
			isCompleted = false;
			mHandler.sendEmptyMessage(0);
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * This holds the latest reading in the device's unit, or TEMP_DEFAULT when there is none.
	 */
	private int currTempInt = TEMP_DEFAULT;
	private TextView currTemp;
	private TextView currUnit;
	private String currTempUnit;
	private boolean isDeviceStarted = false;

	private static final int TEMP_DEFAULT = -999;

	/**
	 * A successful reply with data means the device is talking. The no-connection timer is
	 * cancelled and the unit is marked as set before the reading is applied.
	 */
	private OnBleRequestCallback<TempHolder> callback = new OnBleRequestCallback<TempHolder>() {

		public void onCallback(int what, TempHolder value) {
			if (what == OnBleRequestCallback.STATUS_SUCCESS && value != null) {
				stopConnectTimer();
				isSetDeviceUnit = true;
				changeTempAndUnit(value.getTempValue(), value.getTempUnit());
			}
		}
	};

	private boolean isSetDeviceUnit = false;

	/**
	 * One-shot timer: five seconds after it starts, message 2 clears the shown reading unless a
	 * reply cancels it first.
	 */
	private void startConnectTimer() {
		stopConnectTimer();

		unConnectTimer = new Timer();
		unConnectTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(2);
			}
		}, 5000);
	}

	private void stopConnectTimer() {
		if (unConnectTimer != null) {
			unConnectTimer.cancel();
		}
	}

	/**
	 * On connect, the device is started and the pair text animation stops. Any other status starts
	 * the five-second clear, animates the pair text and tries to reconnect to the saved device.
	 */
	private OnDeviceConnectListener mOnDeviceConnectListener = new OnDeviceConnectListener() {

		@Override
		public void onConnect(int status, BluetoothDeviceSearchResult device) {
			if (status == BLEManager.STATUS_CONNECTED) {
				performDeviceStart();
				if(gradientTextView != null){
					gradientTextView.stop();
				}
			} else {
				startConnectTimer();
				if(gradientTextView != null){
					gradientTextView.start();
				}
				// The unit must be sent again after a reconnect, so the next start goes through
				// performDeviceStart.
				isSetDeviceUnit = false;
				String address = SPUtils.getBindedDevice(getActivity());
				if (!TextUtils.isEmpty(address)) {
					List<String> list = new ArrayList<>();
					list.add(address);
					BLEManager.getInstance().autoConnect(list);
				}
			}
		}
	};

	/**
	 * Registers for connection changes before trying the saved address, so the listener is in
	 * place when the connection result arrives. With no saved address, no connection is attempted.
	 */
	private void initDeviceConnectListener() {
		BLEManager.getInstance().registerGlobalListener(mOnDeviceConnectListener);
		String address = SPUtils.getBindedDevice(getActivity());
		if (!TextUtils.isEmpty(address)) {
			List<String> list = new ArrayList<>();
			list.add(address);
			BLEManager.getInstance().autoConnect(list);
		}
	}

}
