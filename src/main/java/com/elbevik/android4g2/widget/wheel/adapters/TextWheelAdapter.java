/*
 * Supplies wheel items from a copy of a string list, each optionally run through one String.format
 * pattern, and shows them in item_wheel_text's item_tv view.
 */
package com.elbevik.android4g2.widget.wheel.adapters;

import android.content.Context;

import com.emax.grillpro.R;

import java.util.ArrayList;
import java.util.List;

public class TextWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * Holds the copied entries, so later changes to the caller's list don't reach the wheel; a
     * null list leaves it empty.
     */
    private List<String>datas = new ArrayList<>();
    private String format;

    public TextWheelAdapter(Context context, List<String> data,String format) {
        super(context);
        this.format = format;
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
        setItemResource(R.layout.item_wheel_text);
        setItemTextResource(R.id.item_tv);

    }
    public TextWheelAdapter(Context context, List<String> data) {
        this(context,data,null);
    }
    @Override
    public int getItemsCount() {
        return datas.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        String text = null;
        // An out-of-range index yields null instead of throwing.
        if (index >= 0 && index < getItemsCount()) {
            text = datas.get(index);
            if (format != null) {
                // With format "%s °C" and item "180", the text becomes "180 °C".
                text = String.format(format,text);
            }
        }
        return text;
    }
}
