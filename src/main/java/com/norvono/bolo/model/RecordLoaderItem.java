/*
 * Immutable bundle of a limit, a type code and a timestamp string, set once in the constructor and
 * only read afterwards.
 */
package com.norvono.bolo.model;

public class RecordLoaderItem {
    private int limit;
    private int type;
    private String timeStamp;

    public RecordLoaderItem(int limit, int type, String timeStamp) {
        this.limit = limit;
        this.type = type;
        this.timeStamp = timeStamp;
    }

    public int getLimit() {
        return limit;
    }

    public int getType() {
        return type;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
