package com.elbevik.android4g2.widget.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base adapter for a wheel of text items. Subclasses give the item count and the text of each
 * item; this class builds the item views.
 */
public abstract class AbstractWheelTextAdapter {

    /** No layout resource: a plain TextView is built for each item. */
    public static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;

    private int itemResourceId = NO_RESOURCE;
    private int itemTextResourceId = NO_RESOURCE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * Builds (or reuses convertView for) the view of one item and puts the item's text in it.
     * Returns null for an index outside the items.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView : createView(parent);
        TextView textView = getTextView(view);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text != null ? text : "");
        }
        return view;
    }

    private View createView(ViewGroup parent) {
        if (itemResourceId == NO_RESOURCE) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18);
            textView.setLines(1);
            return textView;
        }
        return inflater.inflate(itemResourceId, parent, false);
    }

    private TextView getTextView(View view) {
        if (itemTextResourceId != NO_RESOURCE) {
            View found = view.findViewById(itemTextResourceId);
            if (found instanceof TextView) {
                return (TextView) found;
            }
        }
        if (view instanceof TextView) {
            return (TextView) view;
        }
        return null;
    }
}
