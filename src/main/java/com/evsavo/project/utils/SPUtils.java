package com.evsavo.project.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.constant.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method opens the preference file from the Context passed in, so the class keeps no fields
 * and calls can come from any Context of the app.
 */
public class SPUtils
{
    /** 获取指定SharedPreferences */
    public static SharedPreferences getSharedPreferences(Context context, String name)
    {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** *获取保存的指定的字符串 */
    public static String getStringPreference(Context c, String key, String defaultValue)
    {
        // Starts from the default so that a failed lookup still returns defaultValue, and the
        // exception is only logged; one such failure is the ClassCastException thrown when the key
        // holds a value of another type.
        String returnvalue = defaultValue;
        try
        {
            SharedPreferences sp = c.getSharedPreferences(
                    Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);
            returnvalue = sp.getString(key, defaultValue);
        }
        catch (Exception e)
        {
            Log.w("TAG", e);
        }
        return returnvalue;
    }

    /** * 获取保存的指定的int */
    public static int getIntPreference(Context c, String key, int defValue)
    {
        // Same fallback as the string getter: a missing key, or a key saved as another type,
        // yields defValue.
        int returnvalue = defValue;
        try
        {
            SharedPreferences sp = c.getSharedPreferences(
                    Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);
            returnvalue = sp.getInt(key, defValue);
        }
        catch (Exception e)
        {
            Log.w("TAG", e);
        }
        return returnvalue;
    }

    /** * 获取保存的指定的long */
    public static long getLongPreference(Context c, String key, long defValue)
    {
        // Example: a key saved through setEntryPreference with an Integer is not read here,
        // because getLong throws on an int value and the default comes back.
        long returnvalue = defValue;
        try
        {
            SharedPreferences sp = c.getSharedPreferences(
                    Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);
            returnvalue = sp.getLong(key, defValue);
        }
        catch (Exception e)
        {
            Log.w("TAG", e);
        }
        return returnvalue;
    }

    /** * 获取保存的指定的boolean*/
    public static boolean getBooleanPreference(Context c, String key, boolean defValue)
    {
        // Same fallback; a boolean saved as the string "true" is not converted and also returns
        // defValue.
        boolean returnvalue = defValue;
        try
        {
            SharedPreferences sp = c.getSharedPreferences(
                    Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);
            returnvalue = sp.getBoolean(key, defValue);
        }
        catch (Exception e)
        {
            Log.w("TAG", e);
        }
        return returnvalue;
    }

    /** * 保存常量的值，根据value的类型来决定存储的类型，支持的类型有：String、int、boolean和long */
    public static boolean setEntryPreference(Context c, String key, Object value)
    {
        SharedPreferences.Editor editor = c.getSharedPreferences(
                Preference.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        // The value's runtime type picks the put method, so an int must arrive boxed as Integer
        // and a long as Long; any other type, or null, writes nothing, yet commit still runs.
        if (value instanceof String)
        {
            editor.putString(key, String.valueOf(value));
        }
        else if (value instanceof Integer)
        {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Long)
        {
            editor.putLong(key, (Long) value);
        }
        // commit writes to disk before returning and reports whether the write succeeded.
        return editor.commit();
    }

    /**
     * Unlike the other writers, this works on the preference file named by prefName rather than
     * the fixed one.
     */
    public static boolean remove(Context c, String prefName, String key)
    {
        SharedPreferences.Editor editor = c.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        return editor.remove(key).commit();
    }

    /** * 保存绑定的设备  */
    public static void setBindedDevice(Context context, String devAddr)
    {
        SharedPreferences share = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Saved under the literal key BINDEDDEVICE, which getBindedDevice reads back.
        share.edit().putString("BINDEDDEVICE", devAddr).commit();
    }

    public static String getBindedDevice(Context context)
    {
        SharedPreferences share = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no device has been bound.
        return share.getString("BINDEDDEVICE", "");
    }

    public static void addRecord(Context context, RecordInfo recordInfo)
    {
        SharedPreferences sp = context.getSharedPreferences(
                Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);
        String recordLine = scanDefaultRecord(context);
        StringBuffer readLine = new StringBuffer();
        readLine.append(recordLine);
        readLine.append("\u222e").append(recordInfo.getName())
                .append("@").append(recordInfo.getDefault())
                .append("@");
        for (int i = 0; i < recordInfo.getRecordEntrys().size(); i++)
        {
            RecordEntry re = recordInfo.getRecordEntrys().get(i);
            readLine.append(re.getName()).append("#-#")
                    .append(re.getTemperatureValue())
                    .append("#-#")
                    .append(re.getInittemperatureValue())
                    .append("#-#")
                    .append(re.getEnable());
            // A separator goes only between entries, never after the last one.
            if (i != recordInfo.getRecordEntrys().size() - 1)
            {
                readLine.append("\u00a7");
            }
        }
        SharedPreferences.Editor sped = sp.edit();
        Log.d("bbq", "档案:" + readLine.toString());
        sped.putString(Preference.KEY_RECORD, readLine.toString());
        sped.commit();
    }

    /**
     * Replaces the whole stored list with the given records in order, without reading the old
     * value. An empty list stores an empty string, which the next scanDefaultRecord call treats as
     * absent and replaces with the built-in defaults.
     */
    public static void addRecordList(Context context, List<RecordInfo> listRecordInfo)
    {
        SharedPreferences sp = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);

        StringBuffer readLine = new StringBuffer();

        for (int j = 0; j < listRecordInfo.size(); j++)
        {
            RecordInfo recordInfo = listRecordInfo.get(j);
            readLine.append(recordInfo.getName()).append("@")
                    .append(recordInfo.getDefault())
                    .append("@");
            for (int i = 0; i < recordInfo.getRecordEntrys().size(); i++)
            {
                RecordEntry re = recordInfo.getRecordEntrys().get(i);
                readLine.append(re.getName()).append("#-#")
                        .append(re.getTemperatureValue())
                        .append("#-#")
                        .append(re.getInittemperatureValue())
                        .append("#-#")
                        .append(re.getEnable());
                if (i != recordInfo.getRecordEntrys().size() - 1)
                {
                    readLine.append("\u00a7");
                }
            }
            if (j != listRecordInfo.size() - 1)
            {
                readLine.append("\u222e");
            }
        }

        SharedPreferences.Editor sped = sp.edit();
        Log.d("bbq", "档案:" + readLine.toString());
        sped.putString(Preference.KEY_RECORD, readLine.toString());
        sped.commit();
    }

    /**
     * Parses the stored list, seeding the defaults first through scanDefaultRecord when the store
     * is empty, and appends one RecordInfo per well-formed record to listRecordInfo. The list is
     * not cleared, so two calls on the same list give every record twice.
     */
    public static void setupRecordList(Context context, List<RecordInfo> listRecordInfo)
    {
        if (listRecordInfo == null)
        {
            listRecordInfo = new ArrayList<RecordInfo>();
        }

        String recordLine = scanDefaultRecord(context);
        System.out.println("recordLine:" + recordLine);

        String[] listLineinfo = recordLine.split("\u222e");
        for (String lineinfo : listLineinfo)
        {
            // Example: x@2@a#-#70#-#70#-#1 splits into x, 2 and the entry text.
            String[] listinfo = lineinfo.split("@");
            // Exactly three parts are required. Java's split drops trailing empty strings, so a
            // record saved with no entries (x@2@) gives two parts and is skipped, as is any record
            // whose name contains @.
            if (listinfo.length != 3)
                continue;
            String[] listEntryinfo = listinfo[2]
                    .split("\u00a7");

            RecordInfo ri = new RecordInfo();
            ri.setName(listinfo[0]);
            // An empty default becomes 0; other non-numeric text throws NumberFormatException,
            // which is not caught here.
            ri.setDefault(TextUtils.isEmpty(listinfo[1]) ? 0 : Integer.valueOf(listinfo[1]));

            List<RecordEntry> listEntrys = new ArrayList<RecordEntry>();
            for (String entryInfo : listEntryinfo)
            {
                String[] listEntry = entryInfo.split("#-#");

                // Entries without exactly four #-# fields are skipped; the three number fields are
                // parsed like the default, so non-numeric text there throws.
                if (listEntry.length == 4)
                {
                    listEntrys.add(new RecordEntry(listEntry[0], Integer.valueOf(listEntry[1]),
                            Integer.valueOf(listEntry[2]), Integer.valueOf(listEntry[3])));
                }
            }
            ri.setRecordEntrys(listEntrys);
            listRecordInfo.add(ri);
        }
    }

    /**
     * Returns the stored list text. When the key is missing or empty it builds the built-in list,
     * commits it and returns it, so callers always get a non-empty string.
     */
    public static String scanDefaultRecord(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(
                Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);
        String recordLine = sp.getString(Preference.KEY_RECORD, "");
        if (TextUtils.isEmpty(recordLine))
        {
            List<RecordEntry> listEntry = null;
            RecordEntry re;
            RecordInfo ri;

            // The built-in list has eight records in fixed order, each made with 1 as its third
            // constructor argument; within each record only the first entry has enable 1, and
            // every entry is given the same value for both temperatures.
            List<RecordInfo> listRecords = new ArrayList<RecordInfo>();

            listEntry = new ArrayList<RecordEntry>();
            re = new RecordEntry("record_setting_type_cooked_fully", 79, 79,
                    1);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_WELL", 76, 76, 0);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_seven", 73, 73, 0);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_semi", 68, 68, 0);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_third", 65, 65, 0);
            listEntry.add(re);
            ri = new RecordInfo("record_setting_type_name_beef", listEntry, 1);
            listRecords.add(ri);

            listEntry = new ArrayList<RecordEntry>();
            re = new RecordEntry("record_setting_type_cooked_fully", 76, 76, 1);
            listEntry.add(re);
            ri = new RecordInfo("record_setting_type_name_chicken", listEntry, 1);
            listRecords.add(ri);

            listEntry = new ArrayList<RecordEntry>();
            re = new RecordEntry("record_setting_type_cooked_fully", 76, 76, 1);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_WELL", 73, 73, 0);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_seven", 68, 68, 0);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_semi", 65, 65, 0);
            listEntry.add(re);
            ri = new RecordInfo("record_setting_type_name_calf", listEntry, 1);
            listRecords.add(ri);

            listEntry = new ArrayList<RecordEntry>();
            re = new RecordEntry("record_setting_type_cooked_fully", 76, 76, 1);
            listEntry.add(re);
            ri = new RecordInfo("record_setting_type_name_turkey", listEntry, 1);
            listRecords.add(ri);

            listEntry = new ArrayList<RecordEntry>();
            re = new RecordEntry("record_setting_type_cooked_fully", 79, 79,
                    1);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_WELL", 76, 76, 0);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_seven", 73, 73, 0);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_semi", 65, 65, 0);
            listEntry.add(re);
            ri = new RecordInfo("record_setting_type_name_lamb", listEntry, 1);
            listRecords.add(ri);

            listEntry = new ArrayList<RecordEntry>();
            re = new RecordEntry("record_setting_type_cooked_fully", 72, 72, 1);
            listEntry.add(re);
            ri = new RecordInfo("record_setting_type_name_fish", listEntry, 1);
            listRecords.add(ri);

            listEntry = new ArrayList<RecordEntry>();
            re = new RecordEntry("record_setting_type_cooked_fully", 79, 79,
                    1);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_WELL", 76, 76, 0);
            listEntry.add(re);
            re = new RecordEntry("record_setting_type_cooked_seven", 73, 73, 0);
            listEntry.add(re);
            ri = new RecordInfo("record_setting_type_name_pig", listEntry, 1);
            listRecords.add(ri);

            listEntry = new ArrayList<RecordEntry>();
            re = new RecordEntry("record_setting_type_cooked_fully", 73, 73, 1);
            listEntry.add(re);
            ri = new RecordInfo("record_setting_type_name_hamburger", listEntry, 1);
            listRecords.add(ri);

            // Same layout as addRecordList, so the saved defaults parse back through
            // setupRecordList.
            StringBuffer readLine = new StringBuffer();
            for (int j = 0; j < listRecords.size(); j++)
            {
                RecordInfo recordInfo = listRecords.get(j);
                readLine.append(recordInfo.getName())
                        .append("@")
                        .append(recordInfo.getDefault())
                        .append("@");
                for (int i = 0; i < recordInfo.getRecordEntrys().size(); i++)
                {
                    re = recordInfo.getRecordEntrys().get(i);
                    readLine.append(re.getName()).append("#-#")
                            .append(re.getTemperatureValue())
                            .append("#-#")
                            .append(re.getInittemperatureValue())
                            .append("#-#")
                            .append(re.getEnable());
                    if (i != recordInfo.getRecordEntrys().size() - 1)
                    {
                        readLine.append("\u00a7");
                    }
                }
                if (j != listRecords.size() - 1)
                {
                    readLine.append("\u222e");
                }
            }// end records

            SharedPreferences.Editor sped = sp.edit();
            sped.putString(Preference.KEY_RECORD, readLine.toString());
            sped.commit();
            // Returns the built text itself, which matches what was just committed.
            recordLine = readLine.toString();
        }
        else
        {
            // The key is read again here; the text is the same non-empty value fetched above.
            recordLine = sp.getString(Preference.KEY_RECORD, "");
        }
        return recordLine;
    }

    public static void setCurRecordInfo(Context context, RecordInfo recordInfo)
    {
        SharedPreferences sp = context.getSharedPreferences(
                Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);

        StringBuffer readLine = new StringBuffer();
        readLine.append(recordInfo.getName()).append("@")
                .append(recordInfo.getDefault())
                .append("@");
        for (int i = 0; i < recordInfo.getRecordEntrys().size(); i++)
        {
            RecordEntry re = recordInfo.getRecordEntrys().get(i);
            readLine.append(re.getName()).append("#-#").append(re.getTemperatureValue())
                    .append("#-#").append(re.getInittemperatureValue())
                    .append("#-#").append(re.getEnable());
            if (i != recordInfo.getRecordEntrys().size() - 1)
            {
                readLine.append("\u00a7");
            }
        }

        SharedPreferences.Editor sped = sp.edit();
        Log.d("bbq", "当前档案:" + readLine.toString());
        sped.putString(Preference.KEY_CURRENT_RECORD, readLine.toString());
        sped.commit();
    }

    /**
     * Returns null when no current record is saved, when the text is empty (as clearInfo leaves
     * it), or when it does not split into three @ parts, which includes a record saved with no
     * entries. Otherwise malformed entries are skipped and non-numeric numbers throw
     * NumberFormatException.
     */
    public static RecordInfo getCurRecordInfo(Context context)
    {
        RecordInfo curRecord = null;

        SharedPreferences sp = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);
        String recordLine = sp.getString(Preference.KEY_CURRENT_RECORD, null);
        if (!TextUtils.isEmpty(recordLine))
        {
            RecordEntry re;
            String[] listinfo = recordLine.split("@");
            if (listinfo.length != 3)
            {
                return null;
            }
            String[] listEntryinfo = listinfo[2]
                    .split("\u00a7");

            curRecord = new RecordInfo();
            curRecord.setName(listinfo[0]);
            curRecord.setDefault(TextUtils.isEmpty(listinfo[1]) ? 0 : Integer.valueOf(listinfo[1]));

            List<RecordEntry> listEntrys = new ArrayList<RecordEntry>();
            for (String s : listEntryinfo)
            {
                String[] listEntry = s.split("#-#");
                if (listEntry.length == 4)
                {
                    re = new RecordEntry(listEntry[0], Integer.valueOf(listEntry[1]),
                            Integer.valueOf(listEntry[2]), Integer.valueOf(listEntry[3]));
                    listEntrys.add(re);
                }
            }
            curRecord.setRecordEntrys(listEntrys);
        }

        return curRecord;
    }

    //清除用户派生的具体数据
    public static void clearInfo(Context context)
    {
        // Clears only while SHAREDPREFERENCE_VERSION is missing or 0, then stores 1, so later
        // calls do nothing. Afterwards scanDefaultRecord reseeds the built-in list and
        // getCurRecordInfo returns null until a current record is saved again.
        SharedPreferences sp = context.getSharedPreferences(Preference.PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sp.getInt(Preference.SHAREDPREFERENCE_VERSION, 0) == 0)
        {
            sp.edit().putString(Preference.KEY_RECORD, "").commit();
            sp.edit().putString(Preference.KEY_CURRENT_RECORD, "").commit();
            sp.edit().putInt(Preference.SHAREDPREFERENCE_VERSION, 1).commit();
        }
    }
}
