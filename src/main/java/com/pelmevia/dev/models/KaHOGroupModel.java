/*
 * Mutable record of one group member entry: name, user code, in-group marker, photo and photo path
 * as text, plus a checked flag. The flag starts false and every String starts null.
 */
package com.pelmevia.dev.models;

public class KaHOGroupModel {
    private String mName;
    private String mUserCode;
    /**
     * Membership is kept as text rather than as a boolean, and this class does not interpret it.
     */
    private String mInGroup;
    /**
     * The photo and the photo path are independent strings, and neither is derived from the other.
     */
    private String mPhoto;
    private String mPhotoPath;
    private boolean mIsChecked;

    public String getUserCode() {
        return mUserCode;
    }

    public void setUserCode(String mCode) {
        mUserCode = mCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String mPhoto) {
        this.mPhoto = mPhoto;
    }

    public String getInGroup() {
        return mInGroup;
    }

    public void setInGroup(String mInGroup) {
        this.mInGroup = mInGroup;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(String mPhotoPath) {
        this.mPhotoPath = mPhotoPath;
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
    }
}
