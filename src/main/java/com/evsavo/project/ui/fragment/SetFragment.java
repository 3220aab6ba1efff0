/*
 * Runs the settings screen. On each resume it fills the record, ring, temperature and timing rows
 * from RunningPool and highlights the saved temperature unit, and it passes row taps to a callback
 * set by the host. The two unit buttons act on their own: they restyle themselves, store the unit
 * in RunningPool, rewrite the temperature row and broadcast the change. RunningPool's temperature
 * is treated as Celsius and is converted only for display. The callback must be set before any
 * click reaches onClick, including unit clicks.
 */
package com.evsavo.project.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.constant.Preference;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.utils.ResourcesUtils;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;
import com.evsavo.project.utils.TemperatureUtils;
import com.evsavo.project.utils.ViewUtils;
import com.emax.grillpro.R;

/**
 * @ClassName: SetFragment
 * @Description: 设置列表页
 */
public class SetFragment extends BaseFragment implements View.OnClickListener {
    private TextView mRecordTextView;
    private TextView mRingTextView;
    private TextView mTemperatureTextView;
    private TextView mTimingTextView;

    /**
     * The C and F toggle buttons; display styles exactly one of them as checked and the other as
     * unchecked.
     */
    private TextView mUnitCView;
    private TextView mUnitFView;

    /**
     * The host must call this before the view gets clicks, because onClick throws
     * NullPointerException while the callback is null.
     */
    public void setOnSetItemChickCallBack(OnSetItemChickCallBack onSetItemChickCallBack) {
        this.onSetItemChickCallBack = onSetItemChickCallBack;
    }

    private OnSetItemChickCallBack onSetItemChickCallBack;

    /**
     * Receives one of ItemActivity's SET_ constants naming the tapped row; the host decides what
     * to open.
     */
    public interface OnSetItemChickCallBack {
        void startSetItem(String type);
    }

    @Override
    protected boolean isActionBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_set;
    }

    @Override
    protected void initView(View view) {
        mRecordTextView = (TextView) view.findViewById(R.id.set_record_text);
        mTemperatureTextView = (TextView) view.findViewById(R.id.set_temperature_text);
        mTimingTextView = (TextView) view.findViewById(R.id.set_timing_text);
        mRingTextView = (TextView) view.findViewById(R.id.set_ring_text);
        mUnitCView = (TextView) view.findViewById(R.id.set_unit_c);
        mUnitFView = (TextView) view.findViewById(R.id.set_unit_f);

        mUnitCView.setOnClickListener(this);
        mUnitFView.setOnClickListener(this);

        view.findViewById(R.id.set_record_item).setOnClickListener(this);
        view.findViewById(R.id.set_temperature_item).setOnClickListener(this);
        view.findViewById(R.id.set_timing_item).setOnClickListener(this);
        view.findViewById(R.id.set_ring_item).setOnClickListener(this);
        view.findViewById(R.id.set_authorize_item).setOnClickListener(this);

        // The left action bar icon toggles the side menu; the cast assumes the host activity is
        // MainActivity.
        setActionBarLeftIcon(R.drawable.icon_actionbar_menu);
        setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.set_actionbar_text));

        setActionBarLeftOnChickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showOrHideMenu();

            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        SPUtils.scanDefaultRecord(getActivity());
    }


    @Override
    public void onResume() {
        // The highlight comes from the stored preference, which defaults to "C" when none is
        // saved. The rows below read the unit from RunningPool instead, so the two sources are
        // read separately.
        display(SPUtils.getStringPreference(getActivity(), Preference.KEY_TEMPERATURE_UNIT, "C"));
        RecordInfo recordInfo = RunningPool.getInstance().getRecordInfo();
        if (recordInfo != null) {
            // Default records hold a string resource name, which is resolved through R.string;
            // user records show their name as is. A null record leaves the previous text in place.
            if (recordInfo.getDefault() == 1) {
                mRecordTextView.setText(ResourcesUtils.getResId(recordInfo.getName(), R.string.class));
            } else {
                mRecordTextView.setText(recordInfo.getName());
            }
        }
        RingInfo ringInfo = RunningPool.getInstance().getRingInfo(getActivity());
        // A missing ring clears the row, so no stale name from an earlier resume stays visible.
        if (ringInfo == null) {
            mRingTextView.setText("");
        } else {
            mRingTextView.setText(ringInfo.getName());
        }
        // For example, with unit "F" the Celsius value goes through centigradeToFahrenheit first
        // and is then shown as that number plus "°F".
        int temperature = RunningPool.getInstance().getTemperature(getActivity());
        // Any unit other than exactly "C", null included, is treated as Fahrenheit here.
        if (!"C".equals(RunningPool.getInstance().getTempUnit(getActivity()))) {
            temperature = TemperatureUtils.centigradeToFahrenheit(temperature);
        }
        mTemperatureTextView.setText(temperature + "°" + RunningPool.getInstance().getTempUnit(getActivity()));
        mTimingTextView.setText(RunningPool.getInstance().getTimeToString(getActivity()));
        // The views are filled before the base class resume runs.
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // This check runs for every click, so even the unit buttons fail without a callback.
        if (onSetItemChickCallBack == null) {
            throw new NullPointerException("SetFragment's OnSetItemChickCallBack is NULL");
        }
        switch (v.getId()) {
            //系统设置温度换算单位
            case R.id.set_unit_c:
                // The unit is stored before the broadcast is sent, so anything that reads
                // RunningPool on receipt sees the new value.
                changeUnitView("C");
                RunningPool.getInstance().setTempUnit(getActivity(), "C");
                mTemperatureTextView.setText(RunningPool.getInstance().getTemperature(getActivity()) + "°C");
                SetChangeBroadCast.sendSetBroadcast(getActivity(), SetChangeBroadCast.ACTION_TEMP_UNIT_CHANGE);
                break;
            case R.id.set_unit_f:
                changeUnitView("F");
                RunningPool.getInstance().setTempUnit(getActivity(), "F");
                // The stored value is Celsius, so it is converted here before "°F" is appended.
                mTemperatureTextView.setText(TemperatureUtils.centigradeToFahrenheit(RunningPool.getInstance().getTemperature(getActivity())) + "°F");
                SetChangeBroadCast.sendSetBroadcast(getActivity(), SetChangeBroadCast.ACTION_TEMP_UNIT_CHANGE);
                break;
            case R.id.set_record_item:
                onSetItemChickCallBack.startSetItem(ItemActivity.SET_RECORD);
                break;
            case R.id.set_temperature_item:
                onSetItemChickCallBack.startSetItem(ItemActivity.SET_TEMPERATURE);
                break;
            case R.id.set_timing_item:
                onSetItemChickCallBack.startSetItem(ItemActivity.SET_TIME);

                break;
            case R.id.set_ring_item:
                onSetItemChickCallBack.startSetItem(ItemActivity.SET_RING);
                break;
            case R.id.set_authorize_item:
                onSetItemChickCallBack.startSetItem(ItemActivity.SET_AUTHORIZE);
                break;
            // Toggles the menu the same way as the action bar listener set in initView.
            case R.id.action_left_image:
                ((MainActivity) getActivity()).showOrHideMenu();
                break;
            default:
                break;
        }
    }


    /**
     * Only forwards to display, so a unit click and a resume style the buttons the same way.
     */
    private void changeUnitView(String unit) {
        display(unit);
    }

    /**
     * Any value other than "C" highlights F. The unit must not be null, because equals is called
     * on it.
     */
    private void display(String unit) {
        if (unit.equals("C")) {
            mUnitCView.setTextColor(Color.BLACK);
            mUnitCView.setBackgroundResource(R.drawable.unit_check_drawable);
            mUnitFView.setTextColor(getResources().getColor(R.color.color_app_normal));
            mUnitFView.setBackgroundResource(R.drawable.unit_no_check_drawable);
        } else {
            mUnitFView.setTextColor(Color.BLACK);
            mUnitFView.setBackgroundResource(R.drawable.unit_check_drawable);
            mUnitCView.setTextColor(getResources().getColor(R.color.color_app_normal));
            mUnitCView.setBackgroundResource(R.drawable.unit_no_check_drawable);
        }
    }
}
