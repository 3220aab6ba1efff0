/*
 * Builds action-bar TextViews, posts a notification with a ringtone sound, converts between dp and
 * pixels, reads the screen size and sets a MediaPlayer to play a fixed system ringtone file. All
 * members are static and share no state. Sizes and colors come from the constants below and app
 * resources. The notification sound is the RingInfo from RunningPool or, when that is null, the
 * first internal ringtone found through MediaStore.
 */
package com.evsavo.project.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.evsavo.project.bean.RingInfo;
import com.emax.grillpro.R;

import java.io.IOException;
import java.util.Random;

public class ViewUtils
{
    /* float类型常量 */
    public static final float TEXT_SIZE_18 = 18F;

    public static final float TEXT_SIZE_20 = 20F;

    public static final float TEXT_SIZE_23 = 23F;

    public static final float TEXT_SIZE_25 = 25F;

    // 获取标题栏两侧文字
    public static TextView getActionBarBothSidesTextView(Context aty, int textId)
    {
        TextView tx = new TextView(aty);
        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_20);
        tx.setGravity(Gravity.CENTER);
        tx.setTextColor(aty.getResources().getColor(R.color.color_actionbar_text));
        tx.setText(textId);
        return tx;
    }

    // 获取标题栏中间文字
    public static TextView getActionBarMiddleTextView(Context aty, int textId)
    {
        TextView tx = new TextView(aty);
        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_23);
        tx.setGravity(Gravity.CENTER);
        tx.getPaint().setFakeBoldText(true);
        tx.setTextColor(aty.getResources().getColor(R.color.color_actionbar_text));
        tx.setText(textId);
        return tx;
    }

    /**
     * Returns the id it posted under, so the caller can cancel or update that notification.
     */
    @SuppressLint("NewApi")
    public static int showNotification(Context c, String contentTitle, String contentText,
                                       String tickerText, PendingIntent pendIntent)
    {
        final NotificationManager notificationManager = (NotificationManager) c
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Random random = new Random();
        // Ids are drawn from 0 to 99, so a repeated id makes notify replace the notification
        // already shown under it.
        int notificationId = random.nextInt(100);
        // Title, text and the caller's intent go through the builder. Icon, ticker and sound are
        // assigned to the built object's public fields below.
        Notification notification = new Notification.Builder(c).setContentIntent(pendIntent)
                .setContentTitle(contentTitle).setContentText(contentText).build();

        RingInfo ri = RunningPool.getInstance().getRingInfo(c);
        String data = "";
        if (ri == null)
        {
            // 未选择铃声时取系统第一个内置铃声
            ContentResolver cr = c.getContentResolver();
            // Selects the file path column of internal audio whose ringtone flag is not 0, ordered
            // by _ID, so the first row is the lowest-id ringtone.
            Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.IS_RINGTONE + " != ?", new String[]{"0"},
                    MediaStore.Audio.Media._ID + " asc");
            if (cursor != null)
            {
                // With no ringtone at all, the sound stays the empty default.
                if (cursor.moveToFirst())
                {
                    data = cursor.getString(0);
                }
                Log.d("bbq", "data:" + data);
                cursor.close();
            }
        }
        else
        {
            data = ri.getData();
        }

        // 图标
        notification.icon = R.drawable.ic_launcher;
        // 滚动标题
        notification.tickerText = tickerText;
        notification.sound = Uri.parse(data);

        notificationManager.notify(notificationId, notification);
        return notificationId;
    }

    // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number: at
        // density 2.0, 45 px gives 22.5 + 0.5, cast to 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way: 10 dp at density 1.5 gives 15.0 + 0.5, cast to 15 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕的宽
     */
    public static int getScreenWidth(Context context)
    {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        return display.widthPixels;
    }

    /**
     * 获取屏幕的高
     */
    public static int getScreenHeight(Context context)
    {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        return display.heightPixels;
    }

    /**
     * Resets the player, points it at a fixed system ringtone file and starts playback from the
     * onPrepared callback. It does not call prepare, so nothing plays until the caller prepares
     * the player. A null player does nothing, and setDataSource errors reach the caller.
     */
    public static void startRing(Context c, final MediaPlayer play) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException
    {
        if(play != null){
            play.reset();
            play.setDataSource("file:///system/media/audio/ringtones/Ethereal.ogg");
            play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    play.start();
                }
            });
        }
    }
}
