/*
 * Holds one named group of records together with a type number and a HorizotalListViewAdapter, and
 * only stores what callers set.
 */
package com.norvono.bolo.model;

import com.norvono.bolo.adapters.HorizotalListViewAdapter;

import java.util.ArrayList;

public class Category {
    private ArrayList<Record> records = new ArrayList<Record>();
    private String categoryName;
    private int boloType;
    private HorizotalListViewAdapter horizotalListViewAdapter;

    public HorizotalListViewAdapter getHorizotalListViewAdapter() {
        return horizotalListViewAdapter;
    }

    public void setHorizotalListViewAdapter(HorizotalListViewAdapter horizotalListViewAdapter) {
        this.horizotalListViewAdapter = horizotalListViewAdapter;
    }

    public int getBoloType() {
        return boloType;
    }

    public void setBoloType(int boloType) {
        this.boloType = boloType;
    }

    /**
     * Returns the live list, not a copy, so callers add records to it directly. The list starts
     * empty, so it is non-null unless setRecords is given null.
     */
    public ArrayList<Record> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<Record> records) {
        this.records = records;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
