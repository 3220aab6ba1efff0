/*
 * Sets the target temperature with three digit wheels, showing Celsius or Fahrenheit according to
 * the unit stored in RunningPool. initView builds the digit lists and wheels that initData then
 * positions from the stored value, so initView must run first. After any wheel stops,
 * clampAndSaveTemperature reads the three digits as one number, snaps the wheels back inside the
 * unit's range and saves the value. It always saves in Celsius and then broadcasts
 * ACTION_TEMP_CHANGE so other parts can react.
 */
package com.evsavo.project.ui.fragment.set;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;
import com.emax.grillpro.R;
import com.elbevik.android4g2.widget.wheel.OnWheelScrollListener;
import com.elbevik.android4g2.widget.wheel.WheelView;
import com.elbevik.android4g2.widget.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置温度
 */
public class TemperatureFragment extends BaseFragment {
    private WheelView mWheelViewHundred;
    private WheelView mWheelViewTen;
    private WheelView mWheelViewOne;
    private TextView mTemUnitView;

    /**
     * Back the three wheels. Wheel position is an index into these lists, so a value is rebuilt by
     * concatenating the selected strings.
     */
    private List<String> mHundreds;
    private List<String> mTens;
    private List<String> mOnes;

    private String temUnit;

    /**
     * The Fahrenheit limits are the Celsius ones converted: 300 °C is 300×9/5+32 = 572 °F and −25
     * °C is −45+32 = −13 °F.
     */
    private final int MAX_C_TEMPERATURE = 300;
    private final int MIN_C_TEMPERATURE = -25;

    private final int MAX_F_TEMPERATURE = 572;
    private final int MIN_F_TEMPERATURE = -13;

    @Override
    protected boolean isActionBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_temperature;
    }

    @Override
    protected void initView(View content) {
        mWheelViewHundred = (WheelView) content.findViewById(R.id.wheel_view_hundred);
        mWheelViewTen = (WheelView) content.findViewById(R.id.wheel_view_ten);
        mWheelViewOne = (WheelView) content.findViewById(R.id.wheel_view_one);
        mTemUnitView = (TextView) content.findViewById(R.id.tem_unit_text);
        mHundreds = new ArrayList<String>();
        mTens = new ArrayList<String>();
        mOnes = new ArrayList<String>();
        // Index 0 of the hundreds list is "-" for negatives, so index k above 0 means digit k−1.
        // Celsius needs digits up to 3 and Fahrenheit up to 6, for 300 and 572.
        if (isCTemp()) {
            mHundreds.add("-");
            mHundreds.add("0");
            mHundreds.add("1");
            mHundreds.add("2");
            mHundreds.add("3");
        } else {
            mHundreds.add("-");
            mHundreds.add("0");
            mHundreds.add("1");
            mHundreds.add("2");
            mHundreds.add("3");
            mHundreds.add("4");
            mHundreds.add("5");
            mHundreds.add("6");
        }
        // Tens and ones start with the full 0–9 range; the Celsius clamp may shrink them to "0"
        // and later refill them.
        for (int i = 0; i < 10; i++) {
            mTens.add(String.valueOf(i));
            mOnes.add(String.valueOf(i));
        }
        mWheelViewHundred.setViewAdapter(new TextWheelAdapter(getActivity(), mHundreds, "%s"));
        mWheelViewTen.setViewAdapter(new TextWheelAdapter(getActivity(), mTens, "%s"));
        mWheelViewOne.setViewAdapter(new TextWheelAdapter(getActivity(), mOnes, "%s"));
        // Validation and saving happen only when a wheel stops, not on every intermediate
        // position.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                clampAndSaveTemperature();
            }
        };
        mWheelViewHundred.addScrollingListener(scrollListener);
        mWheelViewTen.addScrollingListener(scrollListener);
        mWheelViewOne.addScrollingListener(scrollListener);
        setActionBarLeftIcon(R.drawable.icon_actionbar_back);
        setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
        setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.temperature_title_text));
        setActionBarLeftOnChickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void clampAndSaveTemperature() {
        String hundred = mHundreds.get(mWheelViewHundred.getCurrentItem());
        String ten = mTens.get(mWheelViewTen.getCurrentItem());
        String one = mOnes.get(mWheelViewOne.getCurrentItem());
        // Concatenation turns the digits into a signed number: "-", "2", "5" gives "-25" and "0",
        // "4", "2" gives "042", that is 42.
        int current = Integer.parseInt(hundred + ten + one);
        int max;
        int min;
        if (isCTemp()) {
            max = MAX_C_TEMPERATURE;
            min = MIN_C_TEMPERATURE;
            // At 300 or more the hundreds wheel goes to "3" and the tens and ones wheels are cut
            // to a single "0", so the wheels can only show 300 until hundreds changes.
            if (current >= MAX_C_TEMPERATURE) {
                mWheelViewHundred.setCurrentItem(mHundreds.size() - 1, true);
                mTens.clear();
                mTens.add("0");
                mWheelViewTen.setViewAdapter(new TextWheelAdapter(getActivity(), mTens, "%s"));
                mWheelViewTen.setCurrentItem(0);
                mOnes.clear();
                mOnes.add("0");
                mWheelViewOne.setViewAdapter(new TextWheelAdapter(getActivity(), mOnes, "%s"));
                mWheelViewOne.setCurrentItem(0);
            } else if (current < MIN_C_TEMPERATURE) {
                mWheelViewTen.setCurrentItem(2, true);
                mWheelViewOne.setCurrentItem(5, true);
            } else {
                // Inside the range, a wheel cut to "0" by the maximum case gets 1–9 appended again
                // and is reset to 0; after scrolling hundreds from "3" to "2", this gives 200.
                if (mTens.size() == 1) {
                    for (int i = 1; i < 10; i++) {
                        mTens.add(i + "");
                    }
                    mWheelViewTen.setViewAdapter(new TextWheelAdapter(getActivity(), mTens, "%s"));
                    mWheelViewTen.setCurrentItem(0, true);
                }
                if (mOnes.size() == 1) {
                    for (int i = 1; i < 10; i++) {
                        mOnes.add(i + "");
                    }
                    mWheelViewOne.setViewAdapter(new TextWheelAdapter(getActivity(), mOnes, "%s"));
                    mWheelViewOne.setCurrentItem(0, true);
                }
            }
        } else {
            max = MAX_F_TEMPERATURE;
            min = MIN_F_TEMPERATURE;
            // Over 572, the indexes 6, 7 and 2 select "5", "7" and "2", giving 572; under −13, the
            // indexes 0, 1 and 3 give "-13".
            if (current > MAX_F_TEMPERATURE) {
                mWheelViewHundred.setCurrentItem(6, true);
                mWheelViewTen.setCurrentItem(7, true);
                mWheelViewOne.setCurrentItem(2, true);
            } else if (current < MIN_F_TEMPERATURE) {
                mWheelViewHundred.setCurrentItem(0, true);
                mWheelViewTen.setCurrentItem(1, true);
                mWheelViewOne.setCurrentItem(3, true);
            }
        }
        // Reads the wheels again after the adjustments and clamps the number as well, so the saved
        // value is within [min, max] whatever the wheels now show.
        hundred = mHundreds.get(mWheelViewHundred.getCurrentItem());
        ten = mTens.get(mWheelViewTen.getCurrentItem());
        one = mOnes.get(mWheelViewOne.getCurrentItem());
        current = Integer.parseInt(hundred + ten + one);
        if (current > max) {
            current = max;
        } else if (current < min) {
            current = min;
        }
        Log.v("bbq", "curr temp:"+current);
        // Storage is in Celsius, so a Fahrenheit reading is converted before saving; initData
        // converts back when showing it.
        RunningPool.getInstance().setTemperature(getActivity(), isCTemp() ? current :
                TemperatureUtils.fahrenheitToCentigrade(current));
        SetChangeBroadCast.sendSetBroadcast(getActivity(), SetChangeBroadCast.ACTION_TEMP_CHANGE);
    }

    /**
     * Only the exact string "C" selects Celsius; any other stored unit is treated as Fahrenheit.
     */
    private boolean isCTemp() {
        return "C".equals(RunningPool.getInstance().getTempUnit(getActivity()));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        temUnit = "°" + RunningPool.getInstance().getTempUnit(getActivity());
        mTemUnitView.setText(temUnit);
        // The stored value is Celsius and is converted for display when the unit is Fahrenheit.
        int temp = RunningPool.getInstance().getTemperature(getActivity());
        if (!isCTemp()) {
            temp = TemperatureUtils.centigradeToFahrenheit(temp);
        }
        // Negative values use the "-" entry and split the magnitude, so −13 selects tens 1 and
        // ones 3.
        if (temp < 0) {
            mWheelViewHundred.setCurrentItem(0);
            mWheelViewTen.setCurrentItem(Math.abs(temp) / 10);
            mWheelViewOne.setCurrentItem(Math.abs(temp) % 10);
        } else {
            // The +1 skips the "-" entry: 250 selects hundreds index 3 ("2"), tens 5 and ones 0.
            mWheelViewHundred.setCurrentItem(temp / 100 + 1);
            mWheelViewTen.setCurrentItem((temp % 100) / 10);
            mWheelViewOne.setCurrentItem(temp % 10);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
