/*
 * Store page where the current user spends accountBalance on items that change their avatar.
 * Category icons go in the first row, and the items of the selected category go in the second. An
 * item is listed when its folderId is "c" or matches the first letter of the user's gender,
 * ignoring case. Tapping a category rebuilds the item row. Tapping an item previews and offers to
 * buy it if it is not yet owned, removes it if it is active, and otherwise equips it. Each change
 * is saved through AppSettings.updateUser, and the avatar and widget are redrawn. initUi runs
 * again each time the page becomes visible, reloading mUser and both rows.
 */
package com.bribemex.treatments.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.bribemex.treatments.R;
import com.bribemex.treatments.ReminderWidget;
import com.bribemex.treatments.data.Category;
import com.bribemex.treatments.data.StoreFile;
import com.bribemex.treatments.data.StoreItem;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.dialogs.Tutorial2Dialog;
import com.bribemex.treatments.utils.AppSettings;
import com.rw.androidutils.Log;
import com.rw.androidutils.Utilities;
import com.squareup.picasso.Picasso;

public class ShopFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept so the category click listener can inflate item tiles long after onCreateView returns.
     */
    private LayoutInflater mInflater;
    private ImageView mAvatar;
    private RelativeLayout mBackground;
    private TextView mNameText;
    private TextView mBalanceText;
    private LinearLayout mCategoryLayout;
    private LinearLayout mSubCategoryLayout;
    private User mUser;
    /**
     * Built in initializeColorFilters and applied to category icons to mark the selected one.
     */
    private ColorFilter mSelectedColorFilter = null;
    private ColorFilter mDeselectedColorFilter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shop, container, false);
        mNameText = (TextView) v.findViewById(R.id.fragment_shop_name);
        mBalanceText = (TextView) v.findViewById(R.id.fragment_shop_balance);
        mCategoryLayout = (LinearLayout) v.findViewById(R.id.fragment_shop_container1);
        mSubCategoryLayout = (LinearLayout) v.findViewById(R.id.fragment_shop_container2);
        mAvatar = (ImageView) v.findViewById(R.id.fragment_shop_avatar);
        mBackground = (RelativeLayout) v.findViewById(R.id.fragment_shop_background);
        mInflater = inflater;
        initUi();
        return v;
    }

    private void initializeColorFilters() {
        // With a black multiply colour every RGB channel becomes 0 while alpha is kept, and then
        // the add colour is added. Each icon therefore turns into a solid silhouette: white when
        // deselected, rhd_yellow when selected.
        mDeselectedColorFilter = new LightingColorFilter(0xFF000000, 0xFFFFFFFF);
        mSelectedColorFilter = new LightingColorFilter(0xFF000000, ContextCompat.getColor(getContext(), R.color.rhd_yellow));
    }

    private void initUi() {
        initializeColorFilters();
        // Re-reading the user here means a user switched or edited elsewhere is picked up on the
        // next visit.
        mUser = AppSettings.getInstance().getCurrentUser();
        // Cleared first because initUi runs on every visit; without this, icons would pile up.
        mCategoryLayout.removeAllViews();
        ImageView img;
        // The dimension resource is already in pixels; the 8 dp padding is converted to pixels by
        // dpToPx.
        int size = (int)getResources().getDimension(R.dimen.shop_main_category_image_size);
        int padding = (int) Utilities.dpToPx(getContext(), 8);
        if (mUser != null) {
            updateBalance(); // sets up name and balance fields
            for (Category category : StoreFile.getCategories()) {
                if (shouldIgnoreCategory(category)) {
                    continue;
                }
                img = new ImageView(getContext());
                img.setPadding(padding, padding, padding, padding);
                Picasso.with(getContext()).load(category.getIcon()).into(img);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                mCategoryLayout.addView(img, lp);
                // The integer categoryId tag is what mCategoryClickListener reads to know which
                // category was tapped.
                img.setTag(category.categoryId);
                img.setOnClickListener(mCategoryClickListener);
                for (StoreItem storeItem : category.files) {
                    // fetch() only warms Picasso's cache with the thumbnails, so the item row
                    // fills quickly when the category is first opened.
                    Picasso.with(getContext()).load(storeItem.getThumbnail()).fetch();
                }
            }
            // Selecting the first listed category fills the item row right away.
            mCategoryLayout.getChildAt(0).performClick();
            mUser.drawAvatar(getContext(), mAvatar, mBackground, true);
        }
    }

    private boolean shouldIgnoreCategory(Category category) {
        // should ignore the category if none of the items contains applicable gender info
        boolean ret = true;
        // For example, gender "female" gives "f", so items with folderId "c", "C", "f" or "F" keep
        // the category. A category with no items stays ignored.
        for (StoreItem item : category.files) {
            if (item.folderId.equalsIgnoreCase("c") || item.folderId.equalsIgnoreCase(mUser.gender.substring(0, 1)))
                        {
                ret = false;
                break;
            }
        }
        return ret;
    }

    private void updateBalance() {
        // The points_amount string is formatted with the balance; the name is refreshed too
        // because initUi calls this for the header.
        mBalanceText.setText(getString(R.string.points_amount, mUser.accountBalance));
        mNameText.setText(mUser.fname);
    }

    private View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView img;
            TextView text;
            RelativeLayout container;
            ImageView checkBox;
            int categoryId = (int)v.getTag();
            // Every icon is reset to gray with the white filter, and only the one whose tag equals
            // the tapped categoryId is turned white with the yellow filter.
            for (int i = 0; i < mCategoryLayout.getChildCount(); i++) {
                v = mCategoryLayout.getChildAt(i);
                v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.shopBackgroundGray));
                ((ImageView)v).setColorFilter(mDeselectedColorFilter);
                if (((int)v.getTag()) == categoryId) { // selected category
                    v.setBackgroundColor(Color.WHITE);
                    ((ImageView)v).setColorFilter(mSelectedColorFilter);
                }
            }
            mSubCategoryLayout.removeAllViews(); // remove current views
            Category category = StoreFile.findCategoryById(categoryId);
            assert category != null;
            // The same gender rule as shouldIgnoreCategory decides which tiles are built.
            for (StoreItem storeItem : category.files) {
                if (storeItem.folderId.equalsIgnoreCase("c") || storeItem.folderId.equalsIgnoreCase(mUser.gender.substring(0, 1)))
                            {
                    // we want to show only applicable items based on the gender
                    container = (RelativeLayout)mInflater.inflate(R.layout.custom_view_sub_category, mSubCategoryLayout, false);
                    // Tile children are, in order, the thumbnail, the checkbox and the price text.
                    // purchaseItem, undoApplyItem and applyItem depend on indexes 1 and 2.
                    img = (ImageView)container.getChildAt(0);
                    checkBox = (ImageView)container.getChildAt(1);
                    text = (TextView)container.getChildAt(2);
                    // purchasedItems is keyed by getUniqueId; owned items hide their price.
                    if (mUser.purchasedItems.contains(storeItem.getUniqueId())) {
                        text.setVisibility(View.INVISIBLE);
                    }
                    // activeItems maps a categoryId to one itemId, so at most one tile per
                    // category starts checked.
                    if (mUser.activeItems.get(storeItem.categoryId) != null) {
                        if (mUser.activeItems.get(storeItem.categoryId) == storeItem.itemId) {
                            checkBox.setImageResource(R.drawable.ic_checkbox_checked);
                        }
                    }
                    // The StoreItem tag is read by mSubCategoryClickListener and matched by
                    // findViewWithTag in trialApplyItem's dismiss handler.
                    container.setTag(storeItem);
                    String thumbnail = storeItem.getThumbnail();
                    Picasso.with(getContext()).load(thumbnail).noFade().into(img);
                    text.setText(String.valueOf(storeItem.price));
                    mSubCategoryLayout.addView(container);
                    container.setOnClickListener(mSubCategoryClickListener);
                }
            }
        }
    };

    private View.OnClickListener mSubCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final StoreItem storeItem = (StoreItem) v.getTag();
            final RelativeLayout container = (RelativeLayout) v;
            // For example, at price 50 a balance of 30 shows the not-enough-credit dialog, while a
            // balance of 80 starts the preview.
            if (!mUser.purchasedItems.contains(storeItem.getUniqueId())) {
                if (mUser.accountBalance < storeItem.price) {
                    Utilities.showOkDialog(getContext(), null, getString(R.string.shop_not_enough_credit), "OK", null);
                } else {
                    trialApplyItem(storeItem, container);
                }
            } else if (mUser.activeItems.get(storeItem.categoryId) != null
                    && mUser.activeItems.get(storeItem.categoryId) == storeItem.itemId) {
                undoApplyItem(storeItem, container);
            } else {
                applyItem(storeItem, container); // purchased but not active
            }
        }
    };

    private void purchaseItem(StoreItem storeItem, RelativeLayout container) {
        // The item's price is passed along with its id; updateBalance then shows whatever balance
        // mUser holds afterwards.
        mUser.addPurchasedItem(storeItem.getUniqueId(), storeItem.price);
        Log.d("purchased items: " + mUser.purchasedItems);
        AppSettings.getInstance().updateUser(mUser);
        // lastly hide the price tag
        container.getChildAt(2).setVisibility(View.INVISIBLE);
        updateBalance();
    }

    private void undoApplyItem(StoreItem storeItem, RelativeLayout container) {
        // Items in the background category cannot be removed this way, so tapping the active
        // background does nothing.
        if (storeItem.categoryId != StoreFile.getBackgroundCategoryId()) {
            mUser.activeItems.remove(storeItem.categoryId);
            AppSettings.getInstance().updateUser(mUser);
            ((ImageView) container.getChildAt(1)).setImageResource(R.drawable.ic_checkbox_unchecked);
            mUser.drawAvatar(getContext(), mAvatar, mBackground, true);
            ReminderWidget.updateAppWidget(mUser, getContext(), mUser.widgetId);
        }
    }

    /**
     * Reset at the start of each preview, set by the "Yes" choice and read by the dismiss listener
     * to decide whether to roll back.
     */
    private boolean userConfirmed = false;
    private void trialApplyItem(final StoreItem storeItem, final RelativeLayout container) {
        userConfirmed = false;
        StoreItem current;
        // With no active item in the category, the key becomes, for category 3, "3_-1". The
        // dismiss handler reapplies current only when the lookup returned an item.
        int id = -1;
        if (mUser.activeItems.containsKey(storeItem.categoryId)) {
            id = mUser.activeItems.get(storeItem.categoryId);
        }
        current = StoreFile.findItemByUniqueId(storeItem.categoryId + "_" + id);
        // The preview changes activeItems in memory and redraws the avatar without saving, so the
        // user sees the item before paying.
        mUser.activeItems.put(storeItem.categoryId, storeItem.itemId);
        mUser.drawAvatar(getContext(), mAvatar, mBackground, true);
        // Sheet entries "Yes" and "No" get ids 0 and 1; the title shows the price.
        new BottomSheet.Builder(getActivity()).sheet(0, "Yes").sheet(1, "No")
               .title(getString(R.string.shop_buy_confirmation, storeItem.price))
               .setOnDismissListener(new DialogInterface.OnDismissListener() {
                   @Override
                   public void onDismiss(DialogInterface dialogInterface) {
                       // Without confirmation the preview is undone, and the previously active
                       // item of the same category is reapplied and ticked on its own tile, if
                       // it is listed.
                       if (!userConfirmed) {
                           undoApplyItem(storeItem, container);
                           if (current != null && current.categoryId == storeItem.categoryId) {
                               View currentTile = mSubCategoryLayout.findViewWithTag(current);
                               applyItem(current, currentTile != null ? (RelativeLayout) currentTile : container);
                           }
                       }
                   }
               }).listener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only id 0 buys: the item is purchased and then applied, and userConfirmed keeps
                // the dismiss listener from undoing it. Any other choice leaves the preview to be
                // rolled back.
                switch (menuItem.getItemId()) {
                    case 0:
                        purchaseItem(storeItem, container);
                        applyItem(storeItem, container);
                        userConfirmed = true;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }).build().show();
    }

    private void applyItem(StoreItem storeItem, RelativeLayout container) {
        // Saves the choice, unchecks every tile, checks the chosen one and redraws the avatar and
        // widget, so exactly one tile in the row ends up checked.
        mUser.activeItems.put(storeItem.categoryId, storeItem.itemId);
        AppSettings.getInstance().updateUser(mUser);
        for (int i = 0; i < mSubCategoryLayout.getChildCount(); i++) {
            RelativeLayout rc = (RelativeLayout) mSubCategoryLayout.getChildAt(i);
            // uncheck all items
            ((ImageView) rc.getChildAt(1)).setImageResource(R.drawable.ic_checkbox_unchecked);
        }
        // finally check the selected item
        ((ImageView) container.getChildAt(1)).setImageResource(R.drawable.ic_checkbox_checked);
        mUser.drawAvatar(getContext(), mAvatar, mBackground, true);
        ReminderWidget.updateAppWidget(mUser, getContext(), mUser.widgetId);
    }

    @Override
    public void onViewPagerScrolled(boolean isFragmentVisible) {
        if (isFragmentVisible) {
            // AppSettings decides whether the shop tutorial appears. The whole UI is then rebuilt
            // so balance and ownership are current.
            if (AppSettings.getInstance().shouldShowShopTutorial()) {
                new Tutorial2Dialog(getContext(), false).initialize().show();
            }
            initUi();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
