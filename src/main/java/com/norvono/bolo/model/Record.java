/*
 * Carries one record's person, case and display data as strings and ints, with getters and
 * setters. It is Serializable so that MainListAdapter can put a whole record into an Intent extra.
 * SearchResultGridAdapter reads its type and image path, and MainListAdapter checks its loading
 * flag.
 */
package com.norvono.bolo.model;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so default Java serialization covers the whole object.
 */
public class Record implements Serializable {
    private int recordId;
    private String firstName;
    private String lastName;
    private String location;
    /**
     * Shown as the label of a search result cell.
     */
    private String boloType;
    private String caseNumber;
    private String comment;
    private String sharedBy;
    private String group;
    private String category;
    /**
     * The category id and the category name are stored separately; this class does not keep them
     * in sync.
     */
    private int categoryId;
    /**
     * Kept as text; this class does no parsing.
     */
    private String createdDate;
    /**
     * Passed to the image loader as the source of the record's image in search results.
     */
    private String imagePath;
    /**
     * Has a getter but no setter in this class; a new instance reads 0.
     */
    private int imageResource;
    private boolean highlighted;
    /**
     * While this is true, tapping the record in a category's horizontal list does nothing.
     */
    private boolean loading;
    private boolean seen;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBoloType() {
        return boloType;
    }

    public void setBoloType(String boloType) {
        this.boloType = boloType;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImageResource() {
        return imageResource;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
