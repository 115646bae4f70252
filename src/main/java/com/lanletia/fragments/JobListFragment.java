/*
 * Reuses MainJobListFragment's view, first setting the action bar to the dark primary color and
 * calling setToolbar(true, false, "") before delegating.
 */
package com.lanletia.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;

public class JobListFragment extends MainJobListFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BasicUtils.setActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(), new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        MainActivity.getInstance().setToolbar(true, false, "");
        // The action bar and toolbar are set before the superclass builds the view, so they are
        // already in place when the list appears.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
