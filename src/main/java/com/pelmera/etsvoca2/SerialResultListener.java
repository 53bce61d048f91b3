/*
 * Result codes for a serial check, each delivered through onSerialResult.
 */
package com.pelmera.etsvoca2;

public interface SerialResultListener {
    public static Integer RESULT_VALID = 1;
    public static Integer RESULT_INVALID = 2;
    public static Integer RESULT_UNKNOWN = 3;
    public static Integer RESULT_ERROR = 4;

    public void onSerialResult(Integer result);
}
