/*
 * Holds one list entry: two int counts and a long upload date, with plain getters and setters.
 */
package com.nortator.patriarch.model.bean;

public class NewErrorBookDjbListBean {
    private int createCount;
    private int uploadCount;
    /**
     * A long, unlike the string times in sibling beans; its unit and epoch are not fixed in this
     * class.
     */
    private long uploadDate;

    public int getCreateCount() {
        return createCount;
    }

    public void setCreateCount(int createCount) {
        this.createCount = createCount;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public long getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(long uploadDate) {
        this.uploadDate = uploadDate;
    }
}
