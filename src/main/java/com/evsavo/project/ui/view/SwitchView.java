/*
 * Draws a toggle switch from a background drawable and a thumb image whose side follows the state.
 * A tap flips the state through open or close and then reports the new value to the listener,
 * while setChecked changes the state without reporting it.
 */
package com.evsavo.project.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.emax.grillpro.R;

public class SwitchView extends LinearLayout {
	private ImageView switch_iv;
	private LinearLayout switch_bg;
	private boolean isOpen = false;
	private OnSwitchClickListener mListener;

	public interface OnSwitchClickListener {
		void onSwitch(SwitchView switchView, boolean isOpen);
	}

	public SwitchView(Context context) {
		super(context);
		init(context);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflated without a parent and added below as the only child, filling the width.
		switch_bg = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_switch, null);
		switch_iv = (ImageView) switch_bg.findViewById(R.id.switch_iv);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isOpen) {
					close();
				} else {
					open();
				}
				if (mListener != null) {
					mListener.onSwitch(SwitchView.this, isOpen);
				}
			}
		});
		setGravity(Gravity.CENTER);
		addView(switch_bg, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Dims to alpha 80 while pressed and restores 255 on release or cancel; returning false
		// lets the click listener still receive the tap.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						switch_iv.setImageAlpha(80);
						switch_bg.getBackground().setAlpha(80);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						switch_iv.setImageAlpha(255);
						switch_bg.getBackground().setAlpha(255);
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Switches to the normal background and moves the thumb to the left; open does the reverse
	 * with the highlight background.
	 */
	public void close() {
		isOpen = false;

		switch_bg.setBackgroundResource(R.drawable.set_item_switch_normal);
		switch_bg.setGravity(Gravity.LEFT);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			switch_bg.getBackground().setAlpha(255);
			switch_iv.setImageAlpha(255);
		} else {
			switch_bg.getBackground().setAlpha(80);
			switch_iv.setImageAlpha(80);
		}
	}

	public void open() {
		isOpen = true;
		switch_bg.setBackgroundResource(R.drawable.set_item_switch_highlight);
		switch_bg.setGravity(Gravity.RIGHT);
	}

	/**
	 * Unlike a tap, this does not call the listener.
	 */
	public void setChecked(boolean isChecked) {
		if (isChecked) {
			open();
		} else {
			close();
		}
	}

	public boolean isChecked() {
		return isOpen;
	}

	public void setOnSwitchClickListener(OnSwitchClickListener l) {
		mListener = l;
	}
}
