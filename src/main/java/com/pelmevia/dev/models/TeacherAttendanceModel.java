/*
 * Holds one teacher's attendance row: name, code, photo and photo path, absent and taken flags
 * kept as strings, and a boolean checked mark. Every string field is public and also has a getter
 * and setter, so it can be changed either way.
 */
package com.pelmevia.dev.models;

public class TeacherAttendanceModel {
    public String mIsAbsent;
    public String mPhoto;
    public String mPhotoPath;
    public String mTeacherName;
    public String mIsTaken;
    public String mTeacherCode;
    /**
     * Private, unlike the other fields, and false until setIsChecked is called.
     */
    private boolean mIsChecked;

    public String getIsAbsent() {
        return mIsAbsent;
    }

    public void setIsAbsent(String mIsAbsent) {
        this.mIsAbsent = mIsAbsent;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String mPhoto) {
        this.mPhoto = mPhoto;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(String mPhotoPath) {
        this.mPhotoPath = mPhotoPath;
    }

    public String getTeacherName() {
        return mTeacherName;
    }

    public void setTeacherName(String mTeacherName) {
        this.mTeacherName = mTeacherName;
    }

    public String getIsTaken() {
        return mIsTaken;
    }

    public void setIsTaken(String mIsTaken) {
        this.mIsTaken = mIsTaken;
    }

    public String getTeacherCode() {
        return mTeacherCode;
    }

    public void setTeacherCode(String mTeacherCode) {
        this.mTeacherCode = mTeacherCode;
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
    }
}
