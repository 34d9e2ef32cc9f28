/*
 * Holds one user's profile, wallet, purchases, equipped store items and injection history, and
 * builds avatar images from those items. Equipped items live in activeItems as category id to item
 * id and are turned into StoreItems through StoreFile, which therefore must be initialized first.
 * Notification methods hand the user to a NotificationScheduler, and birthday bonuses are tracked
 * in a per-user JSON file in internal storage through BirthdayHistory.
 */
package com.bribemex.treatments.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.bribemex.treatments.App;
import com.bribemex.treatments.utils.Constants;
import com.bribemex.treatments.utils.DateUtils;
import com.bribemex.treatments.utils.InternalStorage;
import com.bribemex.treatments.utils.NotificationScheduler;
import com.rw.androidutils.Log;
import com.rw.androidutils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class User {
    public String fname = "";
    public String lname = "";
    public int id = -1;
    public String gender = "";

    public int accountBalance = 0;
    public String avatarBaseFile = "";
    public boolean remindersEnabled = true;

    //String of store item ids separated by ';'
    public String purchasedItems = "";

    public ArrayList<Injection> injectionHistory = new ArrayList<>();

    public ArrayList<String> scheduledNotifications = new ArrayList<>();

    public int widgetId = -1;
    public boolean isDueDateEdited = false;

    /**
     * Maps a category id to the item id equipped in it, so at most one item per category is
     * active; the pair is joined as category_item to look the item up.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, Integer> activeItems = new HashMap<>();

    @Nullable
    public Date dob = null;
    public Date nextDueDate = null;

    //concatenates purchased store items ids separated by ';'
    public void addPurchasedItem(String fullStoreItemId, int cost) {
        // Example: with purchasedItems equal to 3_7, adding 4_2 gives 3_7;4_2, and the cost is
        // subtracted from the balance as given.
        if (purchasedItems.length() == 0) {
            purchasedItems = fullStoreItemId;
        } else {
            purchasedItems = purchasedItems + ";" + fullStoreItemId;
        }

        accountBalance -= cost;
    }

    /**
     * Uses the path color of the equipped item in the background category and falls back to white
     * when none is found.
     */
    public String getPathColorString() {
        String pathColor = "#ffffff";
        ArrayList<StoreItem> activeStoreItems = new ArrayList<>();

        for (int catId : activeItems.keySet()) {
            activeStoreItems.add(StoreFile.findItemByUniqueId(catId + "_" + activeItems.get(catId)));
        }

        for (StoreItem item : activeStoreItems) {
            if (item.categoryId == StoreFile.getBackgroundCategoryId()) {
                pathColor = item.pathColor;
                break;
            }
        }

        return pathColor;
    }

    /**
     * Stacks the base avatar image and the equipped items, ordered by layoutOrder, into a
     * LayerDrawable for imgView, while the background item is set on backgroundGroup instead of
     * being layered. Either view may be null to skip that output.
     */
    public void drawAvatar(Context ctx, @Nullable ImageView imgView, @Nullable ViewGroup backgroundGroup, boolean keepBgAspectRatio) {

        LayerDrawable layerDrawable;
        ArrayList<Drawable> drawable_list = new ArrayList<>();

        try {
            // The base image is stored as a file URI, so its prefix is stripped to get a name the
            // AssetManager can open.
            drawable_list.add(Drawable.createFromStream(ctx.getAssets().open(avatarBaseFile.replace("file:///android_asset/", "")), null));

            ArrayList<StoreItem> activeStoreItems = new ArrayList<>();
            for (int catId : activeItems.keySet()) {
                activeStoreItems.add(StoreFile.findItemByUniqueId(catId + "_" + activeItems.get(catId)));
            }

            // Sorting by layoutOrder sets the stacking order: a later item is drawn above an
            // earlier one.
            Collections.sort(activeStoreItems);

            for (StoreItem item : activeStoreItems) {
                Log.d("order: " + item.layoutOrder + ", catid: " + item.categoryId);

                if (item.categoryId == StoreFile.getBackgroundCategoryId()) {
                    if (backgroundGroup != null) {
                        // Example: a 400x800 background in a group 1080 px wide has ratio 0.5, so
                        // it is scaled to 1080x2160 and tiled vertically to fill any remaining
                        // height.
                        if (keepBgAspectRatio) {
                            Bitmap bmp = Constants.getBitmapFromAsset(ctx, item.getAssetName());
                            if (bmp != null) {
                                float widthHeightRatio = (float) bmp.getWidth() / bmp.getHeight();
                                int finalWidth = backgroundGroup.getWidth();
                                int finalHeight = (int) (backgroundGroup.getWidth() / widthHeightRatio);

                                bmp = Utilities.resizeBitmapKeepingRatio(bmp, finalWidth, finalHeight, true);
                                BitmapDrawable drawable = new BitmapDrawable(ctx.getResources(), bmp);
                                drawable.setTileModeY(Shader.TileMode.REPEAT);
                                backgroundGroup.setBackground(drawable);
                            }
                        } else {
                            backgroundGroup.setBackground(Drawable.createFromStream(ctx.getAssets().open(item.getAssetName()), null));
                        }
                    }
                } else {
                    drawable_list.add(Drawable.createFromStream(ctx.getAssets().open(item.getAssetName()), null));
                }
            }

        } catch (IOException e) {
            // An IOException stops the loop, but the layers gathered before it are still shown
            // below.
            Log.d(e.toString());
            e.printStackTrace();
        }


        if (drawable_list.size() > 0) {
            Drawable[] layers = new Drawable[drawable_list.size()];
            layers = drawable_list.toArray(layers);
            layerDrawable = new LayerDrawable(layers);

            if (imgView != null) {
                imgView.setImageDrawable(layerDrawable);
            }

            drawable_list.clear();
        }
    }

    @Nullable
    public Bitmap getAvatarBitmapForNotification(Context ctx) throws Exception {
        return getAvatarBitmapForNotification(ctx, 100);
    }

    /**
     * Draws the base avatar and each equipped non-background item onto one ARGB bitmap of the
     * given width, keeping the base image's aspect ratio. Example: a 200x300 base at width 100 has
     * a ratio of about 0.667, so the bitmap is 100x150.
     */
    @Nullable
    public Bitmap getAvatarBitmapForNotification(Context ctx, int width) throws Exception {

        Bitmap bb = Constants.getBitmapFromAsset(ctx, avatarBaseFile.replace("file:///android_asset/", ""));

        float widthHeightRatio = (float) bb.getWidth() / bb.getHeight();

        int finalWidth = width;
        int finalHeight = (int) (width / widthHeightRatio);

        Rect baseDst = new Rect(0, 0, bb.getWidth(), bb.getHeight());
        Rect adjustedDst = new Rect(0, 0, finalWidth, finalHeight);


        Bitmap avatar = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(avatar);

        // Each layer is scaled from the base image's full size to the target size, so item images
        // are read over the same source rectangle as the base.
        c.drawBitmap(bb, baseDst, adjustedDst, null);

        ArrayList<StoreItem> activeStoreItems = new ArrayList<>();

        for (int catId : activeItems.keySet()) {
            activeStoreItems.add(StoreFile.findItemByUniqueId(catId + "_" + activeItems.get(catId)));
        }

        Collections.sort(activeStoreItems);

        for (StoreItem storeItem : activeStoreItems) {
            if (storeItem.categoryId != StoreFile.getBackgroundCategoryId()) {
                Bitmap item = Constants.getBitmapFromAsset(ctx, storeItem.getAssetName());

                if (item != null) {
                    c.drawBitmap(item, baseDst, adjustedDst, null);
                }
            }
        }

        //no longer needed
        bb.recycle();

        return avatar;
    }


    public void setScheduledNotifications() {
        Log.d("Setup notifications for " + fname);
        // The scheduler receives isDueDateEdited for the injection alarms, while the birthday
        // methods below construct it without that flag.
        NotificationScheduler helper = new NotificationScheduler(App.get(), isDueDateEdited);
        helper.createAlarms(this);
    }

    public void clearAllScheduledNotifications() {
        Log.d("Clear notifications for " + fname);
        NotificationScheduler helper = new NotificationScheduler(App.get(), isDueDateEdited);
        helper.clearAlarms(this);
    }

    public void setBirthdayNotifications() {
        Log.d("Setup birthday notifications for " + fname);
        NotificationScheduler helper = new NotificationScheduler(App.get());
        helper.createBirthdayAlarms(this);
    }

    public void clearBirthdayNotification() {
        Log.d("Clear birthday notifications for " + fname);
        NotificationScheduler helper = new NotificationScheduler(App.get());
        helper.clearBirthdayAlarms(this);
    }


    public int getDaysToNextInjection() {
        Date today = new Date();
        return DateUtils.calculateDiffDays(nextDueDate, today);
    }


    //birthday bonus
    private String getBirthdayHistoryFilename() {
        // One history file per user id, for example history_12.json.
        return "history_" + id + ".json";
    }

    /**
     * Loads the stored history, appends the given date and writes the whole history back; dates
     * must be appended in chronological order because hasReceivedBonus reads only the last one.
     */
    public void receivedBirthdayBonus(Context context, Calendar date) {
        BirthdayHistory birthdayHistory = getUserBirthdayHistory(context);
        birthdayHistory.addBirthdayBonusHistory(date);
        InternalStorage i = InternalStorage.getInstance();

        Gson gson = new Gson();

        i.saveFile(context, getBirthdayHistoryFilename(), gson.toJson(birthdayHistory));
    }

    /**
     * Reads the user's history file; when it is missing or empty, a new empty history is created
     * and saved at once, so the file exists after the first check.
     */
    private BirthdayHistory getUserBirthdayHistory(Context context) {
        String history = InternalStorage.getInstance().readFile(context, getBirthdayHistoryFilename());
        Gson gson = new Gson();

        BirthdayHistory birthdayHistory;

        if (history == null || history.isEmpty()) {
            birthdayHistory = new BirthdayHistory(this);
            InternalStorage.getInstance().saveFile(context, getBirthdayHistoryFilename(), gson.toJson(birthdayHistory));
        } else {
            birthdayHistory = gson.fromJson(history, BirthdayHistory.class);
        }

        return birthdayHistory;
    }

    /**
     * Grants a bonus only on the day and month of dob, and only if the newest recorded bonus is
     * not from the current year. A dob of 29 February matches only in leap years.
     */
    public boolean shouldGiveBirthdayBonus(Context context) {
        boolean shouldGiveBonus = false;
        Calendar currentDay = Calendar.getInstance();

        if (dob != null) {
            Calendar birthdate = Calendar.getInstance();
            birthdate.setTime(dob);

            if (currentDay.get(Calendar.DAY_OF_MONTH) == birthdate.get(Calendar.DAY_OF_MONTH) &&
                    currentDay.get(Calendar.MONTH) == birthdate.get(Calendar.MONTH)) {
                int year = Calendar.getInstance().get(Calendar.YEAR);

                // Checking the history here also creates the history file if it did not exist yet.
                BirthdayHistory birthdayHistory = getUserBirthdayHistory(context);
                shouldGiveBonus = !birthdayHistory.hasReceivedBonus(year);
            }
        }

        return shouldGiveBonus;
    }


    /**
     * Counts the leading entries of injectionHistory whose dateDiff is zero or more, stopping at
     * the first late one, and reports only the milestones 3, 5 and 10. Example: diffs 0, 2, 1, -1
     * give a streak of 3 and return 3, while diffs 0, 2, -1 give 2 and return 0.
     */
    public int checkOnTimeStreaks() {
        //check streak count
        int streak = 0;

        if (injectionHistory.size() == 0) {
            return 0;
        }

        for (int i = 0; i < injectionHistory.size(); i++) {
            Injection inj = injectionHistory.get(i);

            if (inj.dateDiff < 0) {
                //late, break out
                break;
            } else { //day 0 is on time
                streak++;
            }
        }

        //if we landed on a milestone return streak #, otherwise 0
        if (streak != 3 && streak != 5 && streak != 10) {
            streak = 0;
        }

        return streak;
    }
}
