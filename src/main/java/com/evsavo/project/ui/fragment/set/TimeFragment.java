/*
 * Sets a timer value as hours, minutes and seconds on three wheels and keeps it in RunningPool as
 * one comma-separated string. initView builds the value lists and wheels, and initData later uses
 * those lists to turn the stored string back into wheel positions. Whenever a wheel stops
 * scrolling, save writes the current selection and broadcasts ACTION_TIME_CHANGE.
 */
package com.evsavo.project.ui.fragment.set;

import android.os.Bundle;
import android.view.View;

import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;
import com.emax.grillpro.R;
import com.elbevik.android4g2.widget.wheel.OnWheelScrollListener;
import com.elbevik.android4g2.widget.wheel.WheelView;
import com.elbevik.android4g2.widget.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimeFragment extends BaseFragment {
    private WheelView mWheelViewHour;
    private WheelView mWheelViewMinute;
    private WheelView mWheelViewSecond;

    /**
     * Each wheel's position indexes the matching list, whose entries are unpadded numbers such as
     * "5", not "05".
     */
    private List<String> mHours;
    private List<String> mMinutes;
    private List<String> mSeconds;

    @Override
    protected boolean isActionBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_time;
    }

    @Override
    protected void initView(View content) {
        mWheelViewHour = (WheelView) content.findViewById(R.id.wheel_view_hour);
        mWheelViewMinute = (WheelView) content.findViewById(R.id.wheel_view_minute);
        mWheelViewSecond = (WheelView) content.findViewById(R.id.wheel_view_second);
        mHours = new ArrayList<String>();
        mMinutes = new ArrayList<String>();
        mSeconds = new ArrayList<String>();
        for (int i = 0; i < 24; i++) mHours.add(String.valueOf(i));
        for (int i = 0; i < 60; i++) {
            mMinutes.add(String.valueOf(i));
            mSeconds.add(String.valueOf(i));
        }
        mWheelViewHour.setViewAdapter(new TextWheelAdapter(getActivity(), mHours, "%s"));
        mWheelViewMinute.setViewAdapter(new TextWheelAdapter(getActivity(), mMinutes, "%s"));
        mWheelViewSecond.setViewAdapter(new TextWheelAdapter(getActivity(), mSeconds, "%s"));
        // Saving happens once a wheel stops scrolling, not during the scroll.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                save();
            }
        };
        mWheelViewHour.addScrollingListener(scrollListener);
        mWheelViewMinute.addScrollingListener(scrollListener);
        mWheelViewSecond.addScrollingListener(scrollListener);
        setActionBarLeftIcon(R.drawable.icon_actionbar_back);
        setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
        setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.time_title_text));
        setActionBarLeftOnChickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The stored form is "hour,minute,second", the same form save writes.
        String timer = RunningPool.getInstance().getTime(getActivity());
        String[] time = timer.split(",");
        // Lookup is by exact string, so "5" matches index 5 but "05" gives −1.
        int hour = mHours.indexOf(time[0]);
        int minute = mMinutes.indexOf(time[1]);
        int second = mSeconds.indexOf(time[2]);
        // A part that is not found shows as 0 instead of an invalid position.
        mWheelViewHour.setCurrentItem(hour != -1 ? hour : 0);
        mWheelViewMinute.setCurrentItem(minute != -1 ? minute : 0);
        mWheelViewSecond.setCurrentItem(second != -1 ? second : 0);
    }

    /**
     * Builds "h,m,s" from the wheels, for example "1,5,30", saves it and tells listeners the time
     * changed.
     */
    private void save() {
        String hour = mHours.get(mWheelViewHour.getCurrentItem());
        String minute = mMinutes.get(mWheelViewMinute.getCurrentItem());
        String second = mSeconds.get(mWheelViewSecond.getCurrentItem());
        RunningPool.getInstance().setTime(getActivity(), hour + "," + minute + "," + second);
        SetChangeBroadCast.sendSetBroadcast(getActivity(), SetChangeBroadCast.ACTION_TIME_CHANGE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
