/*
 * Mutable record of one teacher's points for a month and a type. It holds a total and separate
 * scores for five areas, all stored as Strings. Only the total has a default value.
 */
package com.pelmevia.dev.models;

public class KaHOPointsModel {
    private String teacherCode;
    private String month;
    private String type;
    /**
     * Starts as "0", so a record whose total was never set reads as zero points; every other field
     * reads null until it is set.
     */
    private String totalPoints="0";
    private String execution;
    private String IndividualAttention;

    /**
     * The per-area scores are stored apart from the total. Nothing in this class adds them up, so
     * changing one score leaves the total as it was.
     */
    private String effectiveness;
    private String parentalAtt;
    private String planning;
    private String teacherName;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherCode() {
        return teacherCode;
    }

    public void setTeacherCode(String teacherCode) {
        this.teacherCode = teacherCode;
    }


    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    public String getExecution() {
        return execution;
    }

    public void setExecution(String execution) {
        this.execution = execution;
    }

    public String getIndividualAttention() {
        return IndividualAttention;
    }

    public void setIndividualAttention(String individualAttention) {
        IndividualAttention = individualAttention;
    }

    public String getEffectiveness() {
        return effectiveness;
    }

    public void setEffectiveness(String effectiveness) {
        this.effectiveness = effectiveness;
    }

    public String getParentalAtt() {
        return parentalAtt;
    }

    public void setParentalAtt(String parentalAtt) {
        this.parentalAtt = parentalAtt;
    }

    public String getPlanning() {
        return planning;
    }

    public void setPlanning(String planning) {
        this.planning = planning;
    }
}
