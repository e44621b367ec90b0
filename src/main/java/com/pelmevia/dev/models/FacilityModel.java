/*
 * Mutable record of one facility entry. Its six text fields start as empty strings rather than
 * null, so every getter returns "" until a value is set.
 */
package com.pelmevia.dev.models;

public class FacilityModel {
    private String Name = "";
    private String Id = "";
    /**
     * Availability is stored as text, not as a boolean, and this class does not interpret its
     * value.
     */
    private String IsAvailable = "";
    private String Remark = "";
    private String UpdateBy = "";
    private String UpdatedDate = "";

    private boolean isUpdated;

    public String getName() {
        return Name;
    }

    /**
     * Setters assign exactly what they are given, so passing null replaces the empty default with
     * null.
     */
    public void setName(String name) {
        Name = name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getIsAvailable() {
        return IsAvailable;
    }

    public void setIsAvailable(String isAvailable) {
        IsAvailable = isAvailable;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getUpdateBy() {
        return UpdateBy;
    }

    public void setUpdateBy(String updateBy) {
        UpdateBy = updateBy;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }
}
