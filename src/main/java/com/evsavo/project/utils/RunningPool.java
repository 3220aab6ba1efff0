/*
 * Holds the app's current cook settings as process-wide values backed by preferences: temperature,
 * unit, timer, chosen ring and sharing switches. Getters for unit, temperature, time and ring load
 * from SPUtils only while the cached field is empty, and setters update the field and the stored
 * entry together. Time is kept as one "hours,minutes,seconds" string that the two conversion
 * methods split. The ring is stored as one "id,name,data" string, defaulted once from the device's
 * internal ringtones by initRingtone, and played as a single alarm-stream Ringtone held in
 * mRingtone.
 */
package com.evsavo.project.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.bean.RingInfo;
import com.evsavo.project.constant.Preference;
import com.emax.grillpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 正在串行数据获取池
 */
public class RunningPool {
    /**
     * Created lazily without locking, so all access is expected from one thread.
     */
    private static RunningPool instance;

    private int temperature;
    private String time;
    private String tempUnit;
    private String hourUnit;
    private String minuteUnit;
    private String secondUnit;
    private RecordInfo recordInfo;
    private RingInfo ringInfo;
    private Ringtone mRingtone;

    private boolean isFaceBookEnable;
    private boolean isTwitterEnable;

    private RunningPool() {
    }

    public static RunningPool getInstance() {
        if (instance == null) {
            instance = new RunningPool();
        }
        return instance;
    }


    /**
     * 获取上次Record
     */
    public RecordInfo getRecordInfo() {
        return recordInfo;
    }

    /**
     * 设置上次Record
     */
    public void setRecordInfo(RecordInfo recordInfo) {
        this.recordInfo = recordInfo;
    }

    /**
     * 获取当前温度单位
     */
    public String getTempUnit(Context context) {
        if (TextUtils.isEmpty(tempUnit)) {
            tempUnit = SPUtils.getStringPreference(context, Preference.KEY_TEMPERATURE_UNIT, "C");
        }
        return tempUnit;
    }

    /**
     * 存储当前温度单位
     */
    public void setTempUnit(Context context, String tempUnit) {
        this.tempUnit = tempUnit;
        SPUtils.setEntryPreference(context, Preference.KEY_TEMPERATURE_UNIT, tempUnit);
    }

    /**
     * 获取当前温度
     */
    public int getTemperature(Context context) {
        // Zero doubles as "not loaded", so a stored or set 0 causes a preference read on every
        // call.
        if (temperature == 0) {
            temperature = SPUtils.getIntPreference(context, Preference.KEY_CUR_TEMPERATURE, 0);
        }
        return temperature;
    }

    /**
     * 存储当前温度，最高保存300
     */
    public void setTemperature(Context context, int temperature) {
        this.temperature = temperature;
        // Only the stored copy is clamped: setTemperature(350) keeps 350 in memory and writes 300,
        // so after a restart getTemperature returns 300.
        SPUtils.setEntryPreference(context, Preference.KEY_CUR_TEMPERATURE, temperature > 300 ? 300 : temperature);
        Log.v("bbq", "保存完成");
    }

    /**
     * 获取当前时间（时,分,秒）
     */
    public String getTime(Context context) {
        if (TextUtils.isEmpty(time)) {
            // The default "0,0,0" keeps the split in the two conversion methods below at three
            // fields.
            time = SPUtils.getStringPreference(context, Preference.KEY_CUR_TIME, "0,0,0");
        }
        return time;
    }

    /**
     * 获取当前时间的显示文本
     */
    public String getTimeToString(Context context) {
        time = getTime(context);
        // Assumes three comma-separated fields; a stored value with fewer throws
        // ArrayIndexOutOfBoundsException on the indexing below.
        String[] times = time.split(",");
        hourUnit = context.getString(R.string.set_time_hour);
        minuteUnit = context.getString(R.string.set_time_minute);
        secondUnit = context.getString(R.string.set_time_second);
        return StringUtils.stringFill(times[0], 2, "0", true) + " " + hourUnit
                + " " + StringUtils.stringFill(times[1], 2, "0", true)
                + " " + minuteUnit
                + " " + StringUtils.stringFill(times[2], 2, "0", true)
                + " " + secondUnit;
    }

    /**
     * 获取当前时间的总秒数
     */
    public long getTimeToSecond(Context context) {
        time = getTime(context);
        String[] times = time.split(",");
        // For "1,30,15" this is 3600 + 1800 + 15 = 5415. It is computed in int and widened to long
        // only on return, and a non-numeric field throws NumberFormatException.
        return Integer.valueOf(times[0]) * 60 * 60 + Integer.valueOf(times[1]) * 60 + Integer.valueOf(times[2]);
    }

    /**
     * 存储当前时间
     */
    public void setTime(Context context, String time) {
        this.time = time;
        SPUtils.setEntryPreference(context, Preference.KEY_CUR_TIME, time);
    }


    public RingInfo getRingInfo(Context context) {
        if (ringInfo == null) {
            String ringString = SPUtils.getStringPreference(context, Preference.KEY_CURRENT_RING, null);
            if (!TextUtils.isEmpty(ringString)) {
                // The stored value is "id,name,data": the id runs to the first comma and the data
                // (a file path) starts after the last, so a name may hold commas. If nothing is
                // stored, this returns null and the next call reads again.
                int first = ringString.indexOf(','), last = ringString.lastIndexOf(',');
                ringInfo = new RingInfo(ringString.substring(0, first),
                        ringString.substring(first + 1, last), ringString.substring(last + 1));
            }
        }
        return ringInfo;
    }

    public void setRingInfo(Context context, RingInfo ringInfo) {
        this.ringInfo = ringInfo;
        // The field order must match getRingInfo's split: id before the first comma, data after
        // the last.
        String ringString = ringInfo.getId() + "," + ringInfo.getName() + "," + ringInfo.getData();
        SPUtils.setEntryPreference(context, Preference.KEY_CURRENT_RING, ringString);
    }


    /**
     * 关闭播放已选定铃声
     */
    public void stopPlayRing() {
        if (mRingtone != null) {
            mRingtone.stop();
            // Clearing the reference lets a repeated stop call do nothing.
            mRingtone = null;
        }
    }

    /**
     * 播放已选定铃声
     */
    public void startPlayRing(Context context) {
        RingInfo ringInfo = getRingInfo(context);
        if (ringInfo != null) {
            // Stops any ring already playing, so that at most one Ringtone is held at a time.
            stopPlayRing();
            Uri uri = Uri.fromFile(new File(ringInfo.getData()));
            mRingtone = RingtoneManager.getRingtone(context, uri);
            // Plays on the alarm stream, so the alarm volume governs it, not the ringer volume.
            mRingtone.setStreamType(AudioManager.STREAM_ALARM);
            mRingtone.play();
        }
    }


    /**
     * 获取系统铃声赋予默认铃声
     */
    public void initRingtone(final Context context) {
        RingInfo ringInfo = RunningPool.getInstance().getRingInfo(context);
        if (ringInfo == null) {
            // The MediaStore query runs off the main thread, on the shared pool rather than
            // AsyncTask's serial executor.
            new AsyncTask<Void, Void, List<RingInfo>>() {
                @Override
                protected List<RingInfo> doInBackground(Void... params) {
                    List<RingInfo> listRingInfo = new ArrayList<>();
                    ContentResolver cr = context.getContentResolver();
                    // Selects internal audio whose IS_RINGTONE flag is not 0, in ascending id
                    // order, so the first row is the lowest id.
                    Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                            MediaStore.Audio.Media.IS_RINGTONE + " != ?",
                            new String[]{"0"},
                            MediaStore.Audio.Media._ID + " asc");
                    if (cursor != null) {
                        // 游标初始位于第一行之前
                        while (cursor.moveToNext()) {
                            listRingInfo.add(new RingInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                        }
                        cursor.close();
                    }
                    return listRingInfo;
                }

                @Override
                protected void onPostExecute(List<RingInfo> ringInfos) {
                    // Checked again because a ring may have been chosen while the query ran; only
                    // an unset ring is defaulted, and with no rows nothing is saved.
                    RingInfo ringInfo = RunningPool.getInstance().getRingInfo(context);
                    if (ringInfo == null && !ringInfos.isEmpty()) {
                        RunningPool.getInstance().setRingInfo(context, ringInfos.get(0));
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 分享设置，从写入文件中获取
     */
    public boolean isFaceBookEnable(Context context) {
        // Always reads the stored value with a default of true and never returns the cached field;
        // the field only mirrors the last read or write.
        isFaceBookEnable = SPUtils.getBooleanPreference(context, Preference.KEY_FACEBOOK_ENABLE, true);
        return isFaceBookEnable;
    }

    /**
     * 分享设置，写入保存文件
     */
    public void setFaceBookEnable(Context context, boolean isFaceBookEnable) {
        this.isFaceBookEnable = isFaceBookEnable;
        SPUtils.setEntryPreference(context, Preference.KEY_FACEBOOK_ENABLE, isFaceBookEnable);
    }

    /**
     * 分享设置，从写入文件中获取
     */
    public boolean isTwitterEnable(Context context) {
        // Same pattern as the Facebook switch: read from preferences on every call, defaulting to
        // true.
        isTwitterEnable = SPUtils.getBooleanPreference(context, Preference.KEY_TWITTER_ENABLE, true);
        return isTwitterEnable;
    }

    /**
     * 分享设置，写入保存文件
     */
    public void setTwitterEnable(Context context, boolean isTwitterEnable) {
        this.isTwitterEnable = isTwitterEnable;
        SPUtils.setEntryPreference(context, Preference.KEY_TWITTER_ENABLE, isTwitterEnable);
    }
}
