/*
 * Edits records, which are named lists of RecordEntry temperatures, and keeps the current record
 * in RunningPool. initData loads the list through SPUtils and hands it to SwitchContentView, for
 * which this fragment is the switch listener; onSwitchItemChilck then makes the chosen record
 * current and rebuilds its rows with buildRecordInfo. Each row has press-and-hold plus and minus
 * buttons driven by a Timer. checkClickEnable clamps these buttons, and tapping a row makes its
 * entry the only enabled one. save writes the whole list, and notifyRecodeChange stores the
 * current record and broadcasts ACTION_RECORD_CHANGE. Values are kept in Celsius and converted
 * only for display when the unit preference is not "C".
 */
package com.evsavo.project.ui.fragment.set;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.constant.Preference;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.ui.view.SwitchContentView;
import com.evsavo.project.ui.view.SwitchContentView.OnSwitchItemChickListener;
import com.evsavo.project.utils.ResourcesUtils;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;
import com.emax.grillpro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordFragment extends BaseFragment implements OnClickListener, OnSwitchItemChickListener {

	/**
	 * Select whether each timer tick adds or subtracts one degree.
	 */
	private final int UDDATE_TYPE_ADD = 0;
	private final int UPDATE_TYPE_REDUCE = 1;
	
	private TextView mResetTempView;
	private SwitchContentView mSwitchContentView;
	private LinearLayout mRecordItemLayout;
	private TextView mAddRecordView;
	private TextView mRemoveRecordView;
	
	private List<RecordInfo>mListRecord;
	
	/**
	 * At most one timer/task pair exists at a time. stopUpdateTemp cancels both and nulls them, so
	 * each press builds a new pair; a cancelled Timer cannot be scheduled again.
	 */
	private Timer mUpdateTempTimer;

	private TimerTask mUpdateTempTimerTask;
	
	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_record;
	}

	@Override
	protected void initView(View content) {
		mResetTempView = (TextView)content.findViewById(R.id.record_set_temperature_reset);
		mSwitchContentView = (SwitchContentView)content.findViewById(R.id.switch_content_view);
		mRecordItemLayout = (LinearLayout)content.findViewById(R.id.record_set_temperature_layout);
		mSwitchContentView.setOnSwitchItemChickListener(this);
		
		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.record_title_text));
		setActionBarRight(createRightLayout());
		setActionBarLeftOnChickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
               getActivity().onBackPressed();				
			}
		});
		
		// Finds the first entry whose enable flag is 1 and restores its initial temperature. The
		// search stops at that entry even if its value is unchanged. The list is saved, broadcast
		// and rebuilt only when a value actually changed.
		mResetTempView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordInfo info = RunningPool.getInstance().getRecordInfo();
				boolean isReset = false;
				for (RecordEntry entry : info.getRecordEntrys()){
					if (entry.getEnable() == 1){
						if (entry.getTemperatureValue() != entry.getInittemperatureValue()){
							entry.setTemperatureValue(entry.getInittemperatureValue());
							isReset = true;
						}
						break;
					}
				}
				if (isReset){
					save();
					notifyRecodeChange();
					buildRecordInfo(info);
				}
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mListRecord = new ArrayList<RecordInfo>();
		// SPUtils fills the list passed in, so it must be created first.
		SPUtils.setupRecordList(getActivity(), mListRecord);
		mSwitchContentView.setSwitchContents(RunningPool.getInstance().getRecordInfo(), mListRecord);
	}
	
	private View createRightLayout(){
		View rightLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_record_action_right, null);
		mAddRecordView = (TextView)rightLayout.findViewById(R.id.record_set_add);
		mRemoveRecordView = (TextView)rightLayout.findViewById(R.id.record_set_remove);
		
		mAddRecordView.setOnClickListener(this);
		mRemoveRecordView.setOnClickListener(this);
		
		return rightLayout;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.record_set_add:
			showAddRecord();
			break;
		case R.id.record_set_remove:
			showRemoveRecord();
			break;
		}
		// These run as soon as a dialog opens, before the user confirms. The dialog handlers do
		// not call save themselves, so a confirmed add or remove is written by a later save, such
		// as the one in onDestroy.
		save();
		notifyRecodeChange();
	}

	/**
	 * Steps the entry by one Celsius degree per tick, whatever the display unit. The first tick
	 * runs at once and later ticks follow every 200 ms, so holding for about one second gives
	 * about six steps. The entry is changed on the timer thread, while the text update and bound
	 * check are posted to the main looper.
	 */
	private void startUpdateTemp(final int updateType, final RecordInfo recordInfo, final RecordEntry entry,final String temperatureUnit,final TextView temperatureView,final View itemLayout){
		 stopUpdateTemp();
		if (mUpdateTempTimer == null) {
			mUpdateTempTimer = new Timer();
		}

		// stopUpdateTemp has just nulled both fields, so this check always passes and each call
		// creates a new task bound to the given entry and views.
		if (mUpdateTempTimerTask == null) {
			mUpdateTempTimerTask = new TimerTask() {
				@Override
				public void run() {
					
					int temperatureValue = 0;
					switch (updateType){
					case UDDATE_TYPE_ADD:
						temperatureValue = entry.getTemperatureValue() + 1;
						break;
					case UPDATE_TYPE_REDUCE:
						temperatureValue = entry.getTemperatureValue() - 1;
						break;
					}
					
					entry.setTemperatureValue(temperatureValue);
					
					final int newTemperatureValue = temperatureUnit.equals("C") ? entry.getTemperatureValue()
							: TemperatureUtils.centigradeToFahrenheit(entry.getTemperatureValue());
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// Runs after each step, so a step that reaches a bound (for example
							// 299 to 300 on a custom record) stops the timer and disables that
							// button.
							temperatureView.setText(String.valueOf(newTemperatureValue) + "\u00b0" + temperatureUnit);
						    checkClickEnable(recordInfo, entry, itemLayout);
						}
					});
				}
			};
		}
		
		mUpdateTempTimer.schedule(mUpdateTempTimerTask, 0, 200L);
	}
	
	/**
	 * Called when a press starts and when it ends, from bound checks and from onDestroy. Each call
	 * also broadcasts the current record.
	 */
	private void stopUpdateTemp(){
		Log.d("bbq", "stopTime");
		if (mUpdateTempTimer != null){
			mUpdateTempTimer.cancel();
		}
		
		if (mUpdateTempTimerTask != null){
			mUpdateTempTimerTask.cancel();
		}
		
		mUpdateTempTimer = null;
		mUpdateTempTimerTask = null;
		notifyRecodeChange();
	}

	@Override
	public void onSwitchItemChilck(RecordInfo recordInfo,boolean isInit) {
		RunningPool.getInstance().setRecordInfo(recordInfo);
		buildRecordInfo(recordInfo);
		if (!isInit){
			save();
			notifyRecodeChange();
		}
	}

	/**
	 * Rebuilds every row from scratch for the given record and reads the unit preference once per
	 * build. The remove button is disabled for default records (getDefault() == 1), so only custom
	 * records can be removed through it.
	 */
	private void buildRecordInfo(final RecordInfo recordInfo){
		if (recordInfo.getDefault() == 1){
			mRemoveRecordView.setEnabled(false);
			mRemoveRecordView.setTextColor(getResources().getColor(R.color.bg_divide_line));
		}else{
			mRemoveRecordView.setEnabled(true);
			mRemoveRecordView.setTextColor(getResources().getColor(R.color.color_app_normal));
		}
		final String temperatureUnit = SPUtils.getStringPreference(getActivity(), Preference.KEY_TEMPERATURE_UNIT, "C");
		mRecordItemLayout.removeAllViews();		
		for (int i=0;i<recordInfo.getRecordEntrys().size();i++){
			final RecordEntry entry = recordInfo.getRecordEntrys().get(i);
			final View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_record_item, null);
			
			// Custom records show the entry name plus a 1-based index, for example a name followed
			// by 1 for the first row. Default records treat the entry name as a string resource
			// name and show that string.
			if (recordInfo.getDefault() == 0){
				((TextView)itemLayout.findViewById(R.id.record_set_temperature_text)).setText(entry.getName() + (i+1));
			}else{
				entry.getName();
				((TextView)itemLayout.findViewById(R.id.record_set_temperature_text)).setText(getResources().getString(ResourcesUtils.getResId(entry.getName(), R.string.class)));
			}
			
			// For example, 100 stored shows as 100°C, or as TemperatureUtils' Fahrenheit value
			// when the unit is not "C".
			final TextView temperatureView = (TextView)itemLayout.findViewById(R.id.record_set_temperature_value);
			int temperatureValue;
			if (temperatureUnit.equals("C")){
				temperatureValue = entry.getTemperatureValue();
			}else{
				temperatureValue = TemperatureUtils.centigradeToFahrenheit(entry.getTemperatureValue());
			}
			temperatureView.setText(String.valueOf(temperatureValue) + "\u00b0" + temperatureUnit);
			
			itemLayout.findViewById(R.id.record_set_temperature_add).setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes ACTION_DOWN so the later ACTION_UP is delivered
					// here, or ACTION_CANCEL when a parent takes over the gesture.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startUpdateTemp(UDDATE_TYPE_ADD, recordInfo, entry, temperatureUnit, temperatureView,itemLayout);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						stopUpdateTemp();
						break;
					}
					return true;
				}
			});
			
		   // Same press-and-hold handling as the plus button, counting down.
		   itemLayout.findViewById(R.id.record_set_temperature_reduce).setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startUpdateTemp(UPDATE_TYPE_REDUCE, recordInfo, entry, temperatureUnit, temperatureView,itemLayout);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						stopUpdateTemp();
						break;
					}
					return true;
				}
			});
			
			// Clears the highlight on all rows, highlights this one and sets enable to 1 only on
			// this entry (matched by identity), with 0 on the rest. The change is broadcast but
			// not saved here.
			itemLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (int i=0;i<mRecordItemLayout.getChildCount();i++){
						View child = mRecordItemLayout.getChildAt(i);
						child.setBackgroundResource(0);
					}
					itemLayout.setBackgroundResource(R.color.bg_check_record);
					for (int i=0;i<recordInfo.getRecordEntrys().size();i++){
						RecordEntry item = recordInfo.getRecordEntrys().get(i);
						if (item != entry){
							item.setEnable(0);
						}else{
							entry.setEnable(1);
						}
						
					}
					
					notifyRecodeChange();
				}
			});
			
			// The initial highlight follows the stored enable flag.
			if (entry.getEnable() == 1){
				itemLayout.setBackgroundResource(R.color.bg_check_record);
			}else{
				itemLayout.setBackgroundResource(0);
			}
			
			mRecordItemLayout.addView(itemLayout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			
			// Sets the button states for values loaded at build time. No timer runs between press
			// cycles, so this normally only changes the enabled state and colours.
			checkClickEnable(recordInfo, entry, itemLayout);
		}
	}

	private void checkClickEnable(RecordInfo recordInfo, RecordEntry entry,
			final View itemLayout) {
		// Both buttons are looked up inside the given row, so the same method serves the build
		// pass and each timer tick.
		final TextView redeceView = (TextView)itemLayout.findViewById(R.id.record_set_temperature_reduce);
		final TextView addView = (TextView)itemLayout.findViewById(R.id.record_set_temperature_add);
		if (recordInfo.getDefault() == 1){
			// Default records may move only 2 degrees either side of the initial value, e.g.
			// initial 100 allows 98 to 102. Custom records range from -30 to 300. Hitting a bound
			// stops a running repeat and disables that button; a build at a bound stores nothing.
			if (entry.getTemperatureValue() <= entry.getInittemperatureValue() - 2){
				if (mUpdateTempTimer != null) stopUpdateTemp();
				redeceView.setEnabled(false);
				redeceView.setTextColor(getResources().getColor(R.color.half_white));
			}else{
				redeceView.setEnabled(true);
				redeceView.setTextColor(getResources().getColor(R.color.color_app_normal));
			}
			if (entry.getTemperatureValue() >= entry.getInittemperatureValue() + 2){
				if (mUpdateTempTimer != null) stopUpdateTemp();
				addView.setEnabled(false);
				addView.setTextColor(getResources().getColor(R.color.half_white));
			}else{
				addView.setEnabled(true);
				addView.setTextColor(getResources().getColor(R.color.color_app_normal));
			}
		}else{
			if (entry.getTemperatureValue() <= -30){
				if (mUpdateTempTimer != null) stopUpdateTemp();
				redeceView.setEnabled(false);
				redeceView.setTextColor(getResources().getColor(R.color.half_white));
			}else{
				redeceView.setEnabled(true);
				redeceView.setTextColor(getResources().getColor(R.color.color_app_normal));
			}
			if (entry.getTemperatureValue() >= 300){
				if (mUpdateTempTimer != null) stopUpdateTemp();
				addView.setEnabled(false);
				addView.setTextColor(getResources().getColor(R.color.half_white));
			}else{
				addView.setEnabled(true);
				addView.setTextColor(getResources().getColor(R.color.color_app_normal));
			}
		}
	}
	
	/**
	 * The name is limited to 10 characters, and an empty name only shows a toast. A new record
	 * gets four entries, each at 100 with an initial value of 100, and only the first is enabled.
	 * Its default flag is 0, so it uses the custom range of -30 to 300.
	 */
	private void showAddRecord(){
		AlertDialog.Builder builder = new Builder(getActivity());
		builder.setTitle(R.string.record_dialog_add_title_text);
		
		final EditText recordNameEdit =  new EditText(getActivity());
		recordNameEdit.setHint(R.string.record_dialog_hint);
		recordNameEdit.setTextColor(getResources().getColor(R.color.color_app_normal));
		recordNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		recordNameEdit.setFilters(new InputFilter[]{new LengthFilter(10)});
		builder.setView(recordNameEdit);
			
		builder.setPositiveButton(R.string.record_dialog_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				   String name = recordNameEdit.getText().toString();
				   if (TextUtils.isEmpty(name)){
					   Toast.makeText(getActivity(), R.string.record_dialog_add_no_name, Toast.LENGTH_SHORT).show();
				   }else{
					   List<RecordEntry>recordEntrys = new ArrayList<RecordEntry>();
					   for (int i=0;i<4;i++){
						   recordEntrys.add(new RecordEntry(getString(R.string.record_setting_temperature),100,100,i == 0 ? 1 : 0));
					   }
					   RecordInfo record = new RecordInfo(recordNameEdit.getText().toString(), recordEntrys,0);
					   mListRecord.add(record);
					   RunningPool.getInstance().setRecordInfo(record);
					   mSwitchContentView.setSwitchContents(record, mListRecord);
					   dialog.cancel();
				   }
			}
		});
		
		builder.setNeutralButton(R.string.record_dialog_cancel, null);
		
		builder.show();
	}
	
	/**
	 * With no current record, this only greys out the button. Otherwise, confirming removes the
	 * current record and makes the last remaining record current before the switcher is refreshed.
	 */
	private void showRemoveRecord(){
		if (RunningPool.getInstance().getRecordInfo() == null){
			mRemoveRecordView.setEnabled(false);
			mRemoveRecordView.setTextColor(getResources().getColor(R.color.bg_divide_line));
		}else{
			AlertDialog.Builder builder = new Builder(getActivity());
			builder.setMessage(R.string.record_dialog_remove_message);			
			builder.setPositiveButton(R.string.record_dialog_sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mListRecord.remove(RunningPool.getInstance().getRecordInfo());
					RunningPool.getInstance().setRecordInfo(mListRecord.get(mListRecord.size() - 1));
					mSwitchContentView.setSwitchContents(RunningPool.getInstance().getRecordInfo(), mListRecord);
					dialog.cancel();
				}
			});
			
			builder.setNeutralButton(R.string.record_dialog_cancel, null);
			
			builder.show();
		}
	}

	/**
	 * Stops any running repeat so the task no longer posts to this fragment's views, then saves
	 * the list.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopUpdateTemp();
		save();
	}
	
	/**
	 * Writes the whole list each time rather than a single change.
	 */
	private void save(){
		SPUtils.addRecordList(getActivity(), mListRecord);
	}
	
	/**
	 * Falls back to the first record in the list when none is current, so the stored and broadcast
	 * record is always set.
	 */
	private void notifyRecodeChange(){
		if (RunningPool.getInstance().getRecordInfo() == null){
			RunningPool.getInstance().setRecordInfo(mListRecord.get(0));
		}
		SPUtils.setCurRecordInfo(getActivity(), RunningPool.getInstance().getRecordInfo());
		SetChangeBroadCast.sendSetBroadcast(getActivity(), SetChangeBroadCast.ACTION_RECORD_CHANGE);
	}
}
