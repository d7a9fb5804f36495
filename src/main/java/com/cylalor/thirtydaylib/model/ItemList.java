/*
 * Serializable wrapper over a final ActionFrame list, giving indexed access and size checks.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;
import java.util.List;

public class ItemList implements Serializable {

    public final List<ActionFrame> items;

    public ItemList(List<ActionFrame> items) {
        this.items = items;
    }

    /**
     * Returns null for a null or empty list; a non-empty list still throws from List.get on an
     * out-of-range index.
     */
    public ActionFrame getItem(int index) {
        if (items != null && items.size() > 0) {
            return items.get(index);
        }
        return null;
    }

    /**
     * True only for two or more frames.
     */
    public boolean isMultiple() {
        return getSize() > 1;
    }

    public int getSize() {
        return items.size();
    }


}
