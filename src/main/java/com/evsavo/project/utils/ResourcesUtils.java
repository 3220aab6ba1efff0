package com.evsavo.project.utils;

public class ResourcesUtils {
    /**
     * Returns the id named name in the given R inner class, such as R.string.class, read by
     * reflection from its static field, or 0 when there is no such field.
     */
    public static int getResId(String name, Class<?> c) {
        try {
            return c.getField(name).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
