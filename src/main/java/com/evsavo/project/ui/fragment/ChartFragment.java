/*
 * Shows a scrolling temperature chart plus the current reading, fed by a listener registered on
 * the application in initData and removed in onDestroy. The listener's onInit seeds the chart with
 * a list of past readings, and onNewTemp passes each new sample to the chart and updates the text.
 */
package com.evsavo.project.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.app.MainApplication;
import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.ui.view.ScrollChartView;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;
import com.emax.grillpro.R;

import java.util.List;

public class ChartFragment extends BaseFragment {

	private ScrollChartView mChartView;
	private TextView mTempTextView;
	
	@Override
	protected boolean isActionBar() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_chart;
	}

	@Override
	protected void initView(View view) {
		mChartView = (ScrollChartView) view.findViewById(R.id.chart_view);
		mTempTextView = (TextView)view.findViewById(R.id.chart_cur_temp);
		
		setActionBarLeftIcon(R.drawable.icon_actionbar_back);
		setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.chart_title_text));
		setActionBarLeftOnChickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		MainApplication application = (MainApplication) getActivity().getApplication();
		application.regOnTempChangeListener(tempChangeListener);
	}
	
	private MainApplication.OnTempChangeListener tempChangeListener = new MainApplication.OnTempChangeListener() {

		public void onNewTemp(TempInfo tempinfo) {
			if (mChartView != null) {
				Log.e("ChartFragment", "onNewTemp:" + tempinfo.getTemp());
				mChartView.setTemperature(tempinfo);
				// Picks the Celsius value when the stored unit is C and the Fahrenheit value for
				// any other unit, then appends a degree sign and the unit; for example unit F with
				// a Fahrenheit value of 212 gives 212°F.
				mTempTextView.setText(("C".equals(RunningPool.getInstance().getTempUnit(getActivity())) ? tempinfo.getTemp() : tempinfo.getFtemp()) + "°" + RunningPool.getInstance().getTempUnit(getActivity()));
			}
		}

		public void onInit(List<TempInfo> temperatures) {
			// An empty list leaves the chart untouched and keeps get(size - 1) below from
			// throwing.
			if (temperatures.size() == 0) {
				return;
			}
			if (mChartView != null) {
				mChartView.setTemperatures(temperatures);
				// The last list entry is treated as the current reading.
				TempInfo tempinfo = temperatures.get(temperatures.size() - 1);
				mTempTextView.setText(("C".equals(RunningPool.getInstance().getTempUnit(getActivity())) ? tempinfo.getTemp() : tempinfo.getFtemp()) + "°" + RunningPool.getInstance().getTempUnit(getActivity()));
				onNewTemp(temperatures.get(temperatures.size() - 1));
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MainApplication application = (MainApplication) getActivity().getApplication();
		application.removeOnTempChangeListener(tempChangeListener);
	}
}
