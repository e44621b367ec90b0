/*
 * Mutable record for one gallery file: ten text fields describing the file, its privacy, view
 * count, gallery and creation date, plus two boolean flags. Every field is public and also has a
 * getter and setter, so callers may use either path; both read and write the same field. Nothing
 * is validated, converted or derived here: values come out exactly as they were stored.
 */
package com.pelmevia.dev.models;

public class GalleryModel {
    /**
     * The link and the thumbnail are separate strings, and nothing here derives one from the
     * other.
     */
    public String FileLink;
    public String FileName;
    public String FileThumbNail;
    public String FileTitle;
    public String FileDesc;
    /**
     * Privacy and view count are kept as text, not as boolean or number, so any parsing belongs to
     * the caller.
     */
    public String IsPrivate;
    public String ViewCount;
    public String GalleryID;
    public String CreatedDate;
    public String FileType;
    /**
     * Both flags start false, while every String field starts null until it is set.
     */
    public boolean IsLongPressed;
    public boolean IsSelected;

    public String getFileThumbNail() {
        return FileThumbNail;
    }

    public void setFileThumbNail(String fileThumbNail) {
        FileThumbNail = fileThumbNail;
    }

    public boolean getIsLongPressed() {
        return IsLongPressed;
    }

    public void setIsLongPressed(boolean longPressed) {
        IsLongPressed = longPressed;
    }

    public boolean getIsSelected() {
        return IsSelected;
    }

    public void setIsSelected(boolean selected) {
        IsSelected = selected;
    }

    public String getFileLink() {
        return FileLink;
    }

    public void setFileLink(String fileLink) {
        FileLink = fileLink;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFileTitle() {
        return FileTitle;
    }

    public void setFileTitle(String fileTitle) {
        FileTitle = fileTitle;
    }

    public String getFileDesc() {
        return FileDesc;
    }

    public void setFileDesc(String fileDesc) {
        FileDesc = fileDesc;
    }

    public String getIsPrivate() {
        return IsPrivate;
    }

    public void setIsPrivate(String isPrivate) {
        IsPrivate = isPrivate;
    }

    public String getViewCount() {
        return ViewCount;
    }

    public void setViewCount(String viewCount) {
        ViewCount = viewCount;
    }

    public String getGalleryID() {
        return GalleryID;
    }

    public void setGalleryID(String galleryID) {
        GalleryID = galleryID;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }
}
