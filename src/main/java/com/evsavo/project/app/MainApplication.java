/*
 * Keeps the process-wide list of temperature readings and passes each new reading to registered
 * listeners, always converted to Celsius by convertToCTemp first. Readings are stored exactly as
 * given; only the copies handed to listeners are converted. A listener that registers late gets
 * the converted history once through onInit, then each later reading through onNewTemp.
 * getInstance returns the instance only after onCreate has run, which happens after BLEManager has
 * been given the application.
 */
package com.evsavo.project.app;

import android.app.Application;
import android.util.Log;

import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.utils.TemperatureUtils;
import com.zalvelio.sportwatch.ble.BLEManager;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        BLEManager.initApplication(this);
        mInstance = this;
    }

    private static MainApplication mInstance;
    public static MainApplication getInstance() {
        return mInstance;
    }

    private List<TempInfo> temps = new ArrayList<>();
    private List<OnTempChangeListener> listeners = new ArrayList<OnTempChangeListener>();

    public void regOnTempChangeListener(OnTempChangeListener l) {
        if (l != null) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }

            // A listener that is already in the list still gets a fresh onInit with the whole
            // converted history. Null readings in the list are skipped.
            List<TempInfo> ctemps = new ArrayList<>();
            for (int i = 0; i < temps.size(); i++) {
                TempInfo temp = temps.get(i);
                TempInfo newTemp = convertToCTemp(temp);
                if (newTemp != null) {
                    Log.e("TempInfo ", "" + newTemp.getTime());
                    ctemps.add(newTemp);
                }
            }
            l.onInit(ctemps);
        }
    }

    /**
     * Returns a new TempInfo with unit "C", or null for null input, holding the Fahrenheit value
     * in ftemp. Any unit other than exactly "C" is treated as Fahrenheit: the original value is
     * kept in ftemp and temp holds the converted value.
     */
    private TempInfo convertToCTemp(TempInfo temp) {
        TempInfo newTemp =null;
        if (temp != null) {
            newTemp = new TempInfo();
            newTemp.setTime(temp.getTime());
            newTemp.setUnit("C");
            // The unit check is case-sensitive, so a reading whose unit is "c" or null takes the
            // Fahrenheit branch.
            if ("C".equals(temp.getUnit())) {
                newTemp.setTemp(temp.getTemp());
                newTemp.setFtemp(TemperatureUtils.centigradeToFahrenheit(temp.getTemp()));
            } else {
                newTemp.setFtemp(temp.getFtemp());
                newTemp.setTemp(TemperatureUtils.fahrenheitToCentigrade(temp.getTemp()));
            }
        }
        return newTemp;
    }

    public void removeOnTempChangeListener(OnTempChangeListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    public void addTemp(TempInfo tempinfo) {
        // A null reading is still stored, but convertToCTemp returns null for it. No listener is
        // notified, and getLastTemp may then return null.
        temps.add(tempinfo);
        TempInfo newTemp = convertToCTemp(tempinfo);
        if (newTemp != null) {
            Log.e("TempInfo ", "" + newTemp.getTemp());
            for (OnTempChangeListener l : listeners) {
                l.onNewTemp(newTemp);
            }
        }
    }

    /**
     * Listeners are not told about the clear; they keep whatever they built from earlier onInit
     * and onNewTemp calls.
     */
    public void clearTemps() {
        if (temps != null) {
            temps.clear();
        }
    }

    public TempInfo getLastTemp() {
        // Returns the stored reading in its own unit, not the Celsius copy that listeners receive.
        return (temps != null && !temps.isEmpty()) ? temps.get(temps.size() - 1) : null;
    }

    public interface OnTempChangeListener {
        void onInit(List<TempInfo> temps);
        void onNewTemp(TempInfo temp);
    }

}
