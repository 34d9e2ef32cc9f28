/*
 * Base for user-form pages: each receives a User, writes its widget input back into it and reports
 * whether that input is valid.
 */
package com.bribemex.treatments.fragments;

import android.support.v4.app.Fragment;

import com.bribemex.treatments.data.User;

public abstract class AddUserFragment extends Fragment {

    public abstract void setUser(User user);
    public abstract boolean updateUserDataFroUi();
}
