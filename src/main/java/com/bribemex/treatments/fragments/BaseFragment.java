/*
 * Abstract fragment whose subclasses must build their own view and handle onViewPagerScrolled,
 * which receives a visibility flag.
 */
package com.bribemex.treatments.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// ================================================================================================
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public abstract View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);
    /**
     * GameFragment uses the true case to reload the current user from AppSettings.
     */
    public abstract void onViewPagerScrolled(boolean isVisible);

}
// ================================================================================================
