/*
 * Shows the device's built-in ringtones as a list and lets the user pick the one that is saved and
 * played. initData queries the media store on a background thread and hands the rows to
 * onPostExecute on the UI thread, which settles the selected ring id and only then attaches the
 * adapter and click listener. The selected id lives in mRingID and in RunningPool. Each click
 * writes both, redraws the check marks and starts playback, and destroying the fragment stops
 * playback.
 */
package com.evsavo.project.ui.fragment.set;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.ViewUtils;
import com.emax.grillpro.R;

import java.util.ArrayList;
import java.util.List;

public class RingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mRingListView;

    private RingAdapter mRingAdapter;

    /**
     * Id of the selected ring, compared with each row's id in getView to place the check mark;
     * while it is null or empty no row is checked.
     */
    private String mRingID;

    @Override
    protected boolean isActionBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_set_ring;
    }

    @Override
    protected void initView(View content) {
        mRingListView = (ListView) content.findViewById(R.id.set_ring_list);
        setActionBarLeftIcon(R.drawable.icon_actionbar_back);
        setActionBarLeftText(getResources().getString(R.string.menu_set_text), false);
        setActionBarMiddle(ViewUtils.getActionBarMiddleTextView(getActivity(), R.string.ring_title_text));
        setActionBarLeftOnChickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 加载铃声放在异步加载
        new AsyncTask<Void, Void, List<RingInfo>>() {
            @Override
            protected List<RingInfo> doInBackground(Void... params) {
                List<RingInfo> listRingInfo = new ArrayList<RingInfo>();
                ContentResolver cr = getActivity().getContentResolver();
                // Reads id, title and file path from internal storage only, for rows whose
                // IS_RINGTONE flag is not "0", ordered by ascending id so the first row, the
                // default pick, stays the same between runs.
                Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        new String[]{BaseColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA},
                        MediaStore.Audio.AudioColumns.IS_RINGTONE + " != ?", new String[]{"0"},
                        BaseColumns._ID + " asc");
                if (cursor != null) {
                    // moveToNext runs before the size test, so the cursor advances once more than
                    // needed, but at most 20 rings are added; an empty cursor yields an empty
                    // list.
                    while (cursor.moveToNext() && listRingInfo.size() < 20) {
                        RingInfo ringInfo = new RingInfo(cursor.getString(0), cursor.getString(1),
                                cursor.getString(2));
                        listRingInfo.add(ringInfo);
                    }
                    cursor.close();
                }
                return listRingInfo;
            }

            @Override
            protected void onPostExecute(List<RingInfo> result) {
                // When no ring has been saved yet, the first loaded ring becomes the selection and
                // is persisted; with an empty result nothing is saved and mRingID stays null. A
                // saved ring that is missing from this list leaves every row unchecked.
                RingInfo ringInfo = RunningPool.getInstance().getRingInfo(getActivity());
                if (ringInfo == null) {
                    if (!result.isEmpty()) {
                        mRingID = result.get(0).getId();
                        RunningPool.getInstance().setRingInfo(getActivity(), result.get(0));
                    }
                } else {
                    mRingID = ringInfo.getId();
                }
                // The click listener is attached only here, after data exists, so onItemClick
                // never runs before mRingAdapter is set.
                mRingAdapter = new RingAdapter(result);
                mRingListView.setAdapter(mRingAdapter);
                mRingListView.setOnItemClickListener(RingFragment.this);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the ring from the clicked adapter position, then saves it before playback so
        // startPlayRing uses the new choice.
        Adapter adapter = parent.getAdapter();
        RingInfo ringInfo = (RingInfo) adapter.getItem(position);
        RunningPool.getInstance().setRingInfo(getActivity(), ringInfo);
        mRingID = ringInfo.getId();
        // Redraws rows so the check mark moves from the old ring to the clicked one.
        mRingAdapter.notifyDataSetChanged();
        // 播放选择铃声
        RunningPool.getInstance().startPlayRing(getActivity());
    }

    /**
     * Shows the loaded rings in order; it keeps the list it is given and reads mRingID from the
     * enclosing fragment at draw time.
     */
    private class RingAdapter extends BaseAdapter {
        private List<RingInfo> mList;

        public RingAdapter(List<RingInfo> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since RingInfo ids are strings.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Hold hold;
            // Recycled rows carry their Hold in the view tag, so the child views are looked up
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).
                        inflate(R.layout.layout_set_ring_adapter_item, null);
                hold = new Hold();
                hold.name = (TextView) convertView.findViewById(R.id.set_ring_adapter_text);
                hold.check = (ImageView) convertView.findViewById(R.id.set_ring_adapter_check);
                convertView.setTag(hold);
            } else {
                hold = (Hold) convertView.getTag();
            }
            RingInfo ringInfo = mList.get(position);
            hold.name.setText(ringInfo.getName());
            // Exactly one row shows the check, the one whose id equals mRingID; INVISIBLE keeps
            // the icon's space so names stay aligned.
            if (TextUtils.isEmpty(mRingID)) {
                hold.check.setVisibility(View.INVISIBLE);
            } else if (ringInfo.getId().equals(mRingID)) {
                hold.check.setVisibility(View.VISIBLE);
            } else {
                hold.check.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's name text and check icon between getView calls.
     */
    private class Hold {
        public TextView name;
        public ImageView check;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any ring started by onItemClick once the fragment goes away.
        RunningPool.getInstance().stopPlayRing();
    }
}
