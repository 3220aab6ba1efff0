/*
 * Runs one-shot, high-accuracy location fixes through the AMap client and hands each outcome to a
 * single registered listener. getInstance must be called before startLocation, because it sets the
 * context the client is built with and the Handler that delivers results. startLocation first
 * tears down any earlier client through stop. onLocationChanged then reduces each callback to a
 * success flag plus latitude, longitude and address, and posts that through the Handler to the
 * listener.
 */
package com.evsavo.project.utils;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位
 *
 */
public class ALocationManager implements AMapLocationListener {

    /**
     * Created lazily with no locking, and every getInstance call overwrites its context and
     * handler.
     */
    private static ALocationManager mInstance;
    // 声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    // 声明mLocationOption对象
    private AMapLocationClientOption mLocationOption;
    // 定位结果监听
    private OnLocationListener mResultListener;
    private Context context;

    /**
     * Bound to the thread that last called getInstance; notifyListener posts every result here, so
     * the listener runs on that thread.
     */
    private Handler mHandler;

    private ALocationManager() {
    }

    private void setContext(Context mContext) {
        this.context = mContext;
        // A no-argument Handler attaches to the current thread's Looper, so getInstance must run
        // on a thread that has one, such as the main thread.
        this.mHandler = new Handler();
    }

    public static ALocationManager getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new ALocationManager();
        }
        // Runs on every call, not only the first, so the latest caller's context builds the next
        // client and its thread receives the next results.
        mInstance.setContext(mContext);
        return mInstance;
    }

    /**
     * 定位配置
     */
    public void startLocation() {
        // A client still running from an earlier call is stopped and destroyed first.
        stop();
        // 初始化定位
        mLocationClient = new AMapLocationClient(context);
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        // 初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置联网超时时间（毫秒）
        mLocationOption.setHttpTimeOut(20000);
        // 设置是否只定位一次,如果使用连续定位需要设置为false.
        mLocationOption.setOnceLocation(true);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public void stop() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // Clearing the field lets a second stop call or a later startLocation skip the destroyed
        // client.
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Any nonzero error code is reported the same way as a null location: false with no
            // result entry.
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //可在其中解析amapLocation获取相应内容。
                LocationResultEntry result = new LocationResultEntry();
                result.setLatitude(amapLocation.getLatitude());
                result.setLongitude(amapLocation.getLongitude());
                result.setAddress(amapLocation.getAddress());
                notifyListener(true, result);
            } else {
                notifyListener(false, null);
            }
        }else{
            notifyListener(false, null);
        }
    }

    private void notifyListener(final boolean hasResult, final LocationResultEntry result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, not when it is posted, so a
                // listener set in between still gets the result, and a null one drops it.
                if (mResultListener != null) {
                    mResultListener.onResult(hasResult, result);
                }
            }
        });
    }

    /**
     * 设置定位结果回调监听
     *
     * @param l
     */
    public void setOnLocationListener(OnLocationListener l) {
        this.mResultListener = l;
    }
}
