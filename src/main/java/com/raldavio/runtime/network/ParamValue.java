/*
 * Holds one event parameter value. Each factory sets one of four nullable fields and leaves the
 * rest null; LogEntry's JSON writer uses the first non-null field in string, long, double, boolean
 * order.
 */
package com.raldavio.runtime.network;

public class ParamValue {
    public String stringValue;
    public Long longValue;
    public Double doubleValue;
    public Boolean booleanValue;

    public static ParamValue stringValue(String value) {
        ParamValue result = new ParamValue();
        // A string longer than 5000 chars is cut to its first 5000; a null value throws
        // NullPointerException.
        result.stringValue = value.length() > 5000 ? value.substring(0, 5000) : value;
        return result;
    }

    public static ParamValue longValue(long value) {
        ParamValue result = new ParamValue();
        result.longValue = value;
        return result;
    }

    public static ParamValue doubleValue(double value) {
        ParamValue result = new ParamValue();
        result.doubleValue = value;
        return result;
    }

    public static ParamValue booleanValue(boolean value) {
        ParamValue result = new ParamValue();
        result.booleanValue = value;
        return result;
    }
}
