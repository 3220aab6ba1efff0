/*
 * Shows a completion message and plays the ring while open. When closed it stops the ring and
 * broadcasts ACTION_TASK_DONE so MainActivity can re-check its task.
 */
package com.evsavo.project.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evsavo.project.broadcast.SetChangeBroadCast;
import com.evsavo.project.utils.RunningPool;
import com.emax.grillpro.R;

public class TaskCompletedActivity extends BaseActivity {
	public final static String SHOW_TEXT = "SHOW_TEXT";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_complete_actionbar);
		String text = getIntent().getStringExtra(SHOW_TEXT);
		// Without SHOW_TEXT, the layout's own text in show_text stays.
		if (!TextUtils.isEmpty(text)) {
			TextView tv = (TextView) findViewById(R.id.show_text);
			tv.setText(text);
		}

		RunningPool.getInstance().startPlayRing(this);

		findViewById(R.id.layout_task_done).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	/**
	 * Putting the cleanup in finish covers both the tap on layout_task_done and any other call to
	 * finish.
	 */
	@Override
	public void finish() {
		super.finish();

		RunningPool.getInstance().stopPlayRing();

		SetChangeBroadCast.sendSetBroadcast(this, SetChangeBroadCast.ACTION_TASK_DONE);
	}

}
