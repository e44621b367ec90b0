/*
 * Holds one evaluation template for the picker, with plain getters and setters and a mutable
 * selection flag the list toggles. Only id, title and the flag can be read back; class and subject
 * values are write-only here.
 */
package com.pelmevia.dev.models;

/**
 * One evaluation template row of the template picker (Template_ID, Title, class and subject),
 * with its selected flag.
 */
public class EvaluationTemplateModel {
    private String evalID, title, classCode, className, subjectName, subjectCode;
    /**
     * Starts false for every new row.
     */
    private boolean selected;

    public String getEvalID() {
        return evalID;
    }

    public void setEvalID(String evalID) {
        this.evalID = evalID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
