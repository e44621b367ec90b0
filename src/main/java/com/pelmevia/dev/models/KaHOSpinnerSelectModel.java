/*
 * Holds one selectable option as text, value and a selected flag, reachable through public fields
 * or through getters and setters that read and write the same fields.
 */
package com.pelmevia.dev.models;

public class KaHOSpinnerSelectModel {
    public String OptionValue;

    public boolean getIsSelected() {
        return IsSelected;
    }

    public void setIsSelected(boolean selected) {
        IsSelected = selected;
    }

    public String getOptionValue() {
        return OptionValue;
    }

    public void setOptionValue(String optionValue) {
        OptionValue = optionValue;
    }

    public String getOptionText() {
        return OptionText;
    }

    public void setOptionText(String optionText) {
        OptionText = optionText;
    }

    public String OptionText;
    public boolean IsSelected;
}
