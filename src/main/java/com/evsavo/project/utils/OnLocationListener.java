package com.evsavo.project.utils;

/**
 * Result of a location request: hasResult is false, with a null entry, when no fix came.
 */
public interface OnLocationListener {
    void onResult(boolean hasResult, LocationResultEntry entry);
}
