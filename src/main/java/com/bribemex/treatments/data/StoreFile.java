/*
 * Loads the store catalogue from the store.json asset into static state and answers lookups
 * against it. initialize must run before any other method: it parses the file, sorts each
 * category's items by itemId, records the background category and fills a map keyed by each item's
 * unique id.
 */
package com.bribemex.treatments.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bribemex.treatments.utils.Deserializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class StoreFile {
    private static ArrayList<Category> categories = null;

    private static HashMap<String, StoreItem> itemMap = new HashMap<>();
    /**
     * Stays 0 if no category is flagged as background; if several are, the last one read wins.
     */
    private static int backgroundCatId = 0;

    private StoreFile() {
    }

    public static void initialize(Context context) {
        categories = new StoreFile().populate(context);

        itemMap.clear();
        for (Category cat : categories) {
            Collections.sort(cat.files, new ItemComparator());

            if (cat.isBackground) {
                backgroundCatId = cat.categoryId;
            }

            for (StoreItem item : cat.files) {
                // Items sharing a unique id overwrite earlier ones, so the map keeps the last.
                itemMap.put(item.getUniqueId(), item);
            }
        }
    }

    public static ArrayList<Category> getCategories() {
        return categories;
    }

    @Nullable
    public static Category findCategoryById(int categoryId) {
        for (Category category : categories) {
            if (category.categoryId == categoryId) {
                return category;
            }
        }
        return null;
    }

    public static int getBackgroundCategoryId() {
        return backgroundCatId;
    }

    private ArrayList<Category> populate(Context context) {

        StringBuilder buf = new StringBuilder();
        InputStream json;
        try {
            json = context.getAssets().open("store.json");
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (IOException e) {
            // On a read error the stack trace is printed and whatever was read so far is passed on
            // to the deserializer.
            e.printStackTrace();
        }

        return new Deserializer().deserializeArrayList(buf.toString(), Category[].class);
    }

    @NonNull
    public static StoreItem findItemByUniqueId(String uniqueId) {
        // Returns a blank StoreItem rather than null for an unknown id, so callers can read its
        // fields without a null check.
        return itemMap.containsKey(uniqueId) ? itemMap.get(uniqueId) : new StoreItem();
    }

    private static class ItemComparator implements Comparator<StoreItem> {
        @Override
        public int compare(StoreItem o1, StoreItem o2) {
            // Explicit comparisons instead of subtraction keep extreme ids from overflowing.
            return (o1.itemId > o2.itemId ? 1 : (o1.itemId < o2.itemId) ? -1 : 0);
        }
    }
}
