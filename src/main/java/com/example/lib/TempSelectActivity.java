/*
 * Builds a three-wheel picker and shows the wheels' current positions in a text view. The first
 * wheel offers "-" and 0 to 3, and the other two offer digits. Changing the first wheel swaps the
 * adapter of the second and third wheels: at its last entry ("3") they hold only "0", otherwise 0
 * to 9, and both are reset to their first entry. initList must fill the lists before any adapter
 * reads them.
 */
package com.example.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.emax.grillpro.R;
import com.elbevik.android4g2.widget.wheel.OnWheelChangedListener;
import com.elbevik.android4g2.widget.wheel.WheelView;
import com.elbevik.android4g2.widget.wheel.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 三个滚轮选取温度：首位为 "-" 或 0~3，后两位为数字
 */
public class TempSelectActivity extends Activity {
    private TextView tv;
    private WheelView oneWheelView;
    private WheelView twoWheelView;
    private WheelView threeWheelView;
    /**
     * Digits "0" to "9" for the second and third wheels in the normal case.
     */
    private List<String> numberList = new ArrayList<>();
    private List<String> datas = new ArrayList<>();
    /**
     * Single-entry list for the second and third wheels while the first wheel sits on its last
     * entry.
     */
    private List<String> zerodatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the adapters are built, so each adapter wraps an already filled list.
        initList();
        setContentView(R.layout.activity_wheel_temp_select_test);
        tv = (TextView) findViewById(R.id.currItemTv);
        TextWheelAdapter adapter = new TextWheelAdapter(this, datas, "%s");
        oneWheelView = (WheelView) findViewById(R.id.one);
        oneWheelView.setViewAdapter(adapter);
        oneWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                System.out.println("oldValue :" + oldValue + ",newValue :" + newValue);
                // With five entries the last index is 4, the "3" entry, so the selection can only
                // become "3", "0", "0".
                if (newValue == datas.size() - 1) {
                    TextWheelAdapter adapter = new TextWheelAdapter(TempSelectActivity.this, zerodatas, "%s");
                    twoWheelView.setViewAdapter(adapter);
                    threeWheelView.setViewAdapter(adapter);
                } else {
                    setData();
                }
                // Both are reset because the old index may lie beyond the new adapter, which for
                // zerodatas holds one item.
                twoWheelView.setCurrentItem(0);
                threeWheelView.setCurrentItem(0);
                display();
            }
        });

        twoWheelView = (WheelView) findViewById(R.id.two);
        twoWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                display();
            }
        });

        threeWheelView = (WheelView) findViewById(R.id.three);
        threeWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                display();
            }
        });

        // Gives the lower wheels their digit adapter before any first-wheel change happens.
        setData();
    }

    private void setData() {
        // One adapter instance is shared by both lower wheels, as in the zero case.
        TextWheelAdapter adapter = new TextWheelAdapter(this, numberList, "%s");
        twoWheelView.setViewAdapter(adapter);
        threeWheelView.setViewAdapter(adapter);
    }

    private void initList() {
        for (int i = 0; i < 10; i++) {
            numberList.add("" + i);
        }
        datas.add("-");
        datas.add("0");
        datas.add("1");
        datas.add("2");
        datas.add("3");

        zerodatas.add("0");
    }

    private void display() {
        // Shows item indices, not the strings: the first wheel on "-" shows 0, and on "0" it shows
        // 1.
        tv.setText("ONE"
                + " :" + oneWheelView.getCurrentItem() + "," + "TWO" + ":" + twoWheelView.getCurrentItem() + "," + "THREE" + ":" + threeWheelView.getCurrentItem());
    }
}
