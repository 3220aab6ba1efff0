/*
 * Runs the main screen: a sliding side menu whose selections switch between four content
 * fragments. The fragments are added once and after that only shown or hidden. onCreate sets up
 * the ringtone and the current record, builds the content and the menu, listens for the task-done
 * broadcast and registers a low-power callback that opens TaskCompletedActivity. When that
 * activity finishes it broadcasts ACTION_TASK_DONE, which brings control back here to
 * HomeFragment.taskStopCheck. Settings entries open in a separate ItemActivity through
 * startSetItem.
 */
package com.evsavo.project.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.fragment.HomeFragment;
import com.evsavo.project.ui.fragment.MenuFragment;
import com.evsavo.project.ui.fragment.SetFragment;
import com.evsavo.project.ui.fragment.SupportFragment;
import com.evsavo.project.ui.fragment.TakePhotoFragment;
import com.evsavo.project.utils.FragmentUtils;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.emax.grillpro.R;
import com.zalvelio.sportwatch.ble.BLEManager;
import com.zalvelio.sportwatch.ble.BluetoothLERequest;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity implements
		MenuFragment.OnMenuSelectCallBack, SetFragment.OnSetItemChickCallBack {

	// 当前时间
	private long mcurTime;  

	private MenuFragment mMenuFragment;
	private HomeFragment mHomeFragment;
	private TakePhotoFragment mTakePhotoFragment;
	private SetFragment mSetFragment;
	private SupportFragment mSupportFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initHome and initMenu add new fragments, so after a recreate the saved ones are not
		// restored under them as well.
		super.onCreate(null);

		// TaskCompletedActivity later calls startPlayRing on this same RunningPool singleton.
		RunningPool.getInstance().initRingtone(this);

		// initData runs before the fragments are created, so RunningPool already holds a current
		// record by then.
		initData();

		initHome();
		initMenu();

		// The receiver is registered here and unregistered in onDestroy;
		// TaskCompletedActivity.finish is the sender shown.
		IntentFilter filter = new IntentFilter(SetChangeBroadCast.ACTION_TASK_DONE);
        registerReceiver(receiver, filter);

		// Each low-power report opens TaskCompletedActivity with the low-power text, which plays
		// the ring until the user dismisses it.
		BluetoothLERequest.regLowPower(new OnBleRequestCallback<Boolean>() {
			@Override
			public void onCallback(int status, Boolean result) {
				Intent intent = new Intent(MainActivity.this,
						TaskCompletedActivity.class);
				intent.putExtra(TaskCompletedActivity.SHOW_TEXT, getResources().getString(R.string.main_low_power));
				startActivity(intent);
			}
		});
	}

	/**
	 * Ignores the intent contents: any ACTION_TASK_DONE only asks the home fragment to re-check
	 * its task. It does nothing before that fragment exists.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			if (mHomeFragment != null) {
				mHomeFragment.taskStopCheck();
			}
        }
    };

    private void initHome() {
		super.setContentView(R.layout.activity_main);

		if (mHomeFragment == null) {
			mHomeFragment = new HomeFragment();
		}

		if (mTakePhotoFragment == null) {
			mTakePhotoFragment = new TakePhotoFragment();
		}

		if (mSetFragment == null) {
			mSetFragment = new SetFragment();
		}
		mSetFragment.setOnSetItemChickCallBack(this);

		if (mSupportFragment == null) {
			mSupportFragment = new SupportFragment();
		}

		// All four fragments share one container. Home stays visible and the rest are added
		// hidden, so onMenuSelect can switch between them with show and hide and never recreate
		// them.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.layout_content, mHomeFragment);
		fragmentTransaction.add(R.id.layout_content, mTakePhotoFragment);
		fragmentTransaction.add(R.id.layout_content, mSetFragment);
		fragmentTransaction.add(R.id.layout_content, mSupportFragment);

		fragmentTransaction.hide(mTakePhotoFragment);
		fragmentTransaction.hide(mSetFragment);
		fragmentTransaction.hide(mSupportFragment);

		fragmentTransaction.commit();
	}

	private void initMenu() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		super.setBehindContentView(R.layout.activity_menu);
		if (mMenuFragment == null) {
			mMenuFragment = new MenuFragment();
		}
		mMenuFragment.setOnMenuSelectCallBack(this);

		FragmentUtils.addFragment(getSupportFragmentManager(), mMenuFragment,
				R.id.layout_menu, false, null);

		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setFadeDegree(0.35f);
		// Integer math multiplies first, so a screen 1080 pixels wide gives a menu 810 pixels
		// wide.
		slidingMenu.setBehindWidth(outMetrics.widthPixels * 3 / 4);
	}

	private void initData() {
		/* 1、取出SPUtils 当前RecordInfo
		 * 2、如果没有，表示首次安装，取出SPUtils数据集，写入默认RecordInfo数据， 取第一个数据作为当前选中RecordInfo
		 * 3、保存当前数据
		 */
		SPUtils.scanDefaultRecord(this);
		RecordInfo info = SPUtils.getCurRecordInfo(this);
		// With no saved current record, SPUtils fills a fresh list, and its first entry becomes
		// the current record and is saved. Reading element 0 requires the list to come back
		// holding at least one record.
		if (info == null) {
			List<RecordInfo> listRecords = new ArrayList<RecordInfo>();
			SPUtils.setupRecordList(getApplicationContext(), listRecords);
			info = listRecords.get(0);
			
			SPUtils.setCurRecordInfo(getBaseContext(), info);
		}
		RunningPool.getInstance().setRecordInfo(info);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BLEManager.getInstance().destory();

		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onBackPressed() {
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		} else {
			Log.d("bbq", "back");
			// Leaving takes two presses within 2000 ms. mcurTime starts at 0, so the first press
			// that reaches here always shows the toast and records the time. A press 1500 ms later
			// exits; one 2500 ms later shows the toast again.
			if ((System.currentTimeMillis() - mcurTime) < 2000) {
				super.onBackPressed();
			} else {
				Toast.makeText(this, R.string.once_again_back,
						Toast.LENGTH_SHORT).show();
				mcurTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void onMenuSelect(int menuId) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Each known id leaves exactly one fragment shown. An unknown id commits an empty
		// transaction but still toggles the menu.
		switch (menuId) {
		case R.id.menu_home:
			fragmentTransaction.show(mHomeFragment);
			fragmentTransaction.hide(mTakePhotoFragment);
			fragmentTransaction.hide(mSetFragment);
			fragmentTransaction.hide(mSupportFragment);
			break;
		case R.id.menu_takePhone:
			fragmentTransaction.hide(mHomeFragment);
			fragmentTransaction.show(mTakePhotoFragment);
			// updateTem is called on the fragment right away, before the transaction is committed.
			mTakePhotoFragment.updateTem();
			fragmentTransaction.hide(mSetFragment);
			fragmentTransaction.hide(mSupportFragment);
			break;
		case R.id.menu_set:
			fragmentTransaction.hide(mHomeFragment);
			fragmentTransaction.hide(mTakePhotoFragment);
			fragmentTransaction.show(mSetFragment);
			fragmentTransaction.hide(mSupportFragment);
			break;
		case R.id.menu_support:
			fragmentTransaction.hide(mHomeFragment);
			fragmentTransaction.hide(mTakePhotoFragment);
			fragmentTransaction.hide(mSetFragment);
			fragmentTransaction.show(mSupportFragment);
			break;
		}
		fragmentTransaction.commit();
		showOrHideMenu();
	}

	/**
	 * This toggles rather than opening or closing outright, so callers get the opposite of the
	 * menu's current state.
	 */
	public void showOrHideMenu() {
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		} else {
			getSlidingMenu().showMenu();
		}
	}

	@Override
	public void startSetItem(String setItem) {
		Intent intent = new Intent(this, ItemActivity.class);
		// setItem should be one of ItemActivity's constants; any other value opens an empty
		// ItemActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ItemActivity.KEY_ITEM, setItem);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only while the photo fragment reports that it is waiting for one;
		// otherwise they go no further.
		if (mTakePhotoFragment.isActivityResult()) {
			mTakePhotoFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
