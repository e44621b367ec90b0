/*
 * Plain holder for one menu entry: a title, a drawable, a has-child flag and a Class object, each
 * reachable through public fields or the matching getters and setters.
 */
package com.pelmevia.dev.models;

import android.graphics.drawable.Drawable;

public class ExpandedMenuModel {
    public String mTitle;
    public Drawable mDrawableImg;
    public boolean mIsHasChild;
    /**
     * Holds a Class object itself, not its name as text, and getClassName returns it unchanged.
     */
    public Class mClassName;

    public Class getClassName() {
        return mClassName;
    }

    public void setClassName(Class className) {
        this.mClassName = className;
    }

    public boolean getIsHasChild() {
        return mIsHasChild;
    }

    public void setIsHasChild(boolean IsHasChild) {
        this.mIsHasChild = IsHasChild;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public Drawable getDrawableImg() {
        return mDrawableImg;
    }

    public void setDrawableImg(Drawable img) {
        this.mDrawableImg = img;
    }
}
