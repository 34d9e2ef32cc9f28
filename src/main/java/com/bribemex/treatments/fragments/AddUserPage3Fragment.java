/*
 * Lets the user choose a gender and one of three avatar images for it. Checking a gender radio
 * button rebuilds the avatar strip from asset images loaded with Picasso, storing each image's
 * full asset path in its view tag. Clicking an avatar highlights it and remembers that path in
 * mAvatarRes. updateUserDataFroUi fails with a dialog unless a gender is checked and an avatar is
 * chosen; otherwise it writes "Male" or "Female" and the path into the user. In edit mode the
 * gender buttons are hidden, and the existing gender and avatar are preloaded so the old choice
 * still passes.
 */
package com.bribemex.treatments.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.dialogs.AddUserDialogFragment;
import com.squareup.picasso.Picasso;

// ================================================================================================
public class AddUserPage3Fragment extends AddUserFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    // ============================================================================================
    private final int        NUM_AVATARS = 3;
    private User            mUser = null;
    private AppCompatRadioButton mRadioMale = null;
    private AppCompatRadioButton mRadioFemale = null;
    private LinearLayout    mAvatarContainer = null;
    /**
     * An empty string means no avatar has been chosen. Otherwise it holds the full-size asset path
     * taken from the clicked image's tag.
     */
    private String          mAvatarRes = "";

    // ============================================================================================
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_adduser_3, container, false);

        // get references to members
        mAvatarContainer = (LinearLayout) v.findViewById(R.id.fragment_adduser_3_avatarContainer);
        mRadioMale    = (AppCompatRadioButton) v.findViewById(R.id.fragment_adduser_3_rdMale);
        mRadioFemale  = (AppCompatRadioButton) v.findViewById(R.id.fragment_adduser_3_rdFemale);

        // add listeners
        mRadioMale.setOnCheckedChangeListener(this);
        // The listeners are attached before the user data is loaded below, so setChecked there
        // triggers onCheckedChanged and builds the avatar strip.
        mRadioFemale.setOnCheckedChangeListener(this);

        // no gender allowed to edit in edit mode
        String modeArg = this.getArguments().getString("arg_adduser_mode");
        // INVISIBLE hides the buttons but keeps their layout space. A preloaded gender stays
        // checked, so validation still passes.
        if (modeArg != null && modeArg.equalsIgnoreCase(AddUserDialogFragment.Mode.EditUser.toString())) {
            mRadioMale.setVisibility(View.INVISIBLE);
            mRadioFemale.setVisibility(View.INVISIBLE);
        }

        // if a user is set then fill user data
        if (mUser != null) {
            // The gender is compared case-insensitively, which matches the "Male" and "Female"
            // strings stored by updateUserDataFroUi. Any other value checks neither button and no
            // avatars are shown. mUser.gender must not be null.
            if (mUser.gender.equalsIgnoreCase("male")) {
                mRadioMale.setChecked(true);
            } else if (mUser.gender.equalsIgnoreCase("female")) {
                mRadioFemale.setChecked(true);
            }
            // This must come after setChecked, because onCheckedChanged resets mAvatarRes to "".
            // Without this order, an edit would fail validation until an avatar is tapped again.
            mAvatarRes = mUser.avatarBaseFile;
        }
        return(v);
    }

    // ============================================================================================
    @Override
    public void setUser(User user) {
        mUser = user;
    }

    // ============================================================================================
    @Override
    public boolean updateUserDataFroUi() {

        boolean ret = true;
        
        // && binds tighter than ||, so this fails when neither button is checked or when no avatar
        // is chosen. For example, Male checked with no avatar tapped returns false.
        if (mRadioMale.isChecked() == false && mRadioFemale.isChecked() == false || mAvatarRes.length() == 0) {
            ret = false;
            // show a message dialog to choose the avatar first
            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
            ad.setTitle("Choose Avatar")
                    .setMessage(getString(R.string.adduser_page3_error_msg))
                    .setNeutralButton("OK", null)
                    .create()
                    .show();
        } else {
            // update gender
            mUser.gender = (mRadioMale.isChecked() == true) ? "Male" : "Female";
            mUser.avatarBaseFile = mAvatarRes;
        }
        return ret;
    }

    // ============================================================================================
    @Override
    public void onClick(View v) {

        // Only views whose parent is the avatar container are handled; other clicks do nothing.
        if (((View)v.getParent()).getId() == R.id.fragment_adduser_3_avatarContainer) {

            // reset all avatars to the grey background, then highlight the clicked one
            String tag = (String)v.getTag();

            // Reads children 0..NUM_AVATARS-1. The container holds exactly three children after a
            // gender has been checked.
            for (int i=0; i<NUM_AVATARS; i++) {
                mAvatarContainer.getChildAt(i).setBackgroundResource(R.drawable.rounded_rect_grey);
            }

            // finally set red version
            v.setBackgroundResource(R.drawable.rounded_rect_red);
            mAvatarRes = tag;
        }
    }

    // ============================================================================================
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the newly checked button rebuilds the strip; uncheck events are ignored.
        if (isChecked) {

            // clear layout container
            mAvatarContainer.removeAllViews();
            // Switching gender drops the earlier avatar, so the user has to pick one from the new
            // set.
            mAvatarRes = "";

            // prepare resource path to load
            String prefix = "store/avatars/";

            switch (buttonView.getId()) {
                case R.id.fragment_adduser_3_rdMale:
                    prefix += "avatar_m_";
                    break;
                case R.id.fragment_adduser_3_rdFemale:
                    prefix += "avatar_f_";
                    break;
            }

            for (int i=1; i<4; i++) {
                String imgPath = "file:///android_asset/"+prefix+i+".png";
                String imgPathPreview = "file:///android_asset/"+prefix+i+"_cl.png";
                ImageView img = new ImageView(getContext());
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                img.setBackgroundResource(R.drawable.rounded_rect_grey);
                img.setPadding(5,5,5,5);

                // load and set image
                Picasso.with(getContext()).load(imgPathPreview).into(img);

                // fixed width, full height, with side margins
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(App.get().dpToPx(100), ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMarginEnd(App.get().dpToPx(10));
                lp.setMarginStart(App.get().dpToPx(10));
                mAvatarContainer.addView(img, lp);


                // save path into tag
                img.setTag(imgPath);
                img.setOnClickListener(this);

                // highlight the user's current avatar
                if (mUser != null && imgPath.equalsIgnoreCase(mUser.avatarBaseFile)) {
                    img.setBackgroundResource(R.drawable.rounded_rect_red);
                }
            }

            mAvatarContainer.scrollTo(0,0);
        }
    }
}
// ================================================================================================
