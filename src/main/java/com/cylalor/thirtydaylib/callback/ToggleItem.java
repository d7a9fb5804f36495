/*
 * Holds a label and a selected flag that starts false and can be toggled through its setter.
 */
package com.cylalor.thirtydaylib.callback;

public class ToggleItem {

    private String label;
    private boolean selected = false;

    /**
     * The label is fixed here, since no setter exists for it.
     */
    public ToggleItem(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

}
