/*
 * Describes one purchasable store item and builds the asset paths derived from its ids and price.
 * For example, category 3, item 7 and price 50 in folder hats give the unique id 3_7 and the asset
 * name store/hats/3_7_50.png.
 */
package com.bribemex.treatments.data;

import android.support.annotation.NonNull;

public class StoreItem implements Comparable<StoreItem> {
    public int categoryId = 0;
    public int itemId = 0;
    public String folderId = "";
    public int price = 0;
    public int layoutOrder = 0;
    public String pathColor = "#ffffff";

    public StoreItem() {
    }

    public String getThumbnail() {
        return "file:///android_asset/store/thumbnails/" + categoryId + "_" + itemId + "_th.png";
    }

    public String getFilePath() {
        return "file:///android_asset/store/" + folderId + "/" + categoryId + "_" + itemId + "_" + price + ".png";
    }

    public String getAssetName() {
        return "store/" + folderId + "/" + categoryId + "_" + itemId + "_" + price + ".png";
    }

    public String getUniqueId() {
        return categoryId + "_" + itemId;
    }

    /**
     * Natural order is by layoutOrder, which User uses to stack avatar layers.
     */
    @Override
    public int compareTo(@NonNull StoreItem o) {
        return (layoutOrder > o.layoutOrder ? 1 : (layoutOrder < o.layoutOrder) ? -1 : 0);
    }

}
