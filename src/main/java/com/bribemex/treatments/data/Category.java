/*
 * Describes one store category as read from store.json, holding its items and the asset path of
 * its icon.
 */
package com.bribemex.treatments.data;

import java.util.ArrayList;

public class Category {
    public boolean isBackground = false;
    public int categoryId = 0;
    public ArrayList<StoreItem> files = new ArrayList<>();
    public int layoutOrder = 0;

    public Category() {
    }

    public String getIcon() {
        return "file:///android_asset/store/categories/category_"+categoryId+".png";
    }
}
