/*
 * Hosts JobMatchesFragment as a child inside its frame, passing along the FROM_SCREEN and
 * ALERT_KEYWORD arguments it received. The action bar is hidden while this screen is shown and
 * shown again in onDestroy, which also calls enableViews(false) to pair with onResume's
 * enableViews(true). The back icon and label both switch the activity's fragment manager to
 * JobAlertFragment.
 */
package com.lanletia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.jobmatches.JobMatchesFragment;

public class JobAlertMatchesFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "com.lanletia.fragments.JobAlertMatchesFragment";

    Fragment alertMatchesFragment;
    FragmentTransaction transaction;

    FrameLayout frameAlertMatches;
    private ImageView ivBackToJobAlert;
    private TextView tvBackToJobAlert;

    /**
     * Both stay null when no arguments were given, and are then copied into the child's bundle as
     * null.
     */
    String FROM_SCREEN, ALERT_KEYWORD;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_job_alert_matches, container, false);
        // Hidden here and again in onResume, so returning to this screen hides it even if another
        // screen showed it.
        MainActivity.getInstance().getSupportActionBar().hide();

        frameAlertMatches = view.findViewById(R.id.frame_job_alert_matches);
        ivBackToJobAlert = view.findViewById(R.id.iv_back_job_alert);
        tvBackToJobAlert = view.findViewById(R.id.tv_back_job_alert);

        ivBackToJobAlert.setOnClickListener(this);
        tvBackToJobAlert.setOnClickListener(this);

        alertMatchesFragment = new JobMatchesFragment();

        Bundle bundle = getArguments();
        if (bundle != null) {
            FROM_SCREEN = bundle.getString("FROM_SCREEN");
            ALERT_KEYWORD = bundle.getString("ALERT_KEYWORD");
        }
        Bundle alertInfo = new Bundle();
        alertInfo.putString("FROM_SCREEN", FROM_SCREEN);
        alertInfo.putString("ALERT_KEYWORD", ALERT_KEYWORD);

        alertMatchesFragment.setArguments(alertInfo);
        // The child manager ties JobMatchesFragment's lifecycle to this fragment. A child it still
        // holds when this view is made again is kept, not joined by a second one.
        transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentById(R.id.frame_job_alert_matches) == null)
            transaction.add(R.id.frame_job_alert_matches, alertMatchesFragment);
        transaction.commit();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back views fall through to the same switch, which passes no arguments to
            // JobAlertFragment.
            case R.id.iv_back_job_alert:
            case R.id.tv_back_job_alert:
                MainActivity.getInstance()._fragmentManager
                        .switchTo(JobAlertFragment.class, null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getInstance().getSupportActionBar().hide();
        MainActivity.getInstance().enableViews(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.getInstance().getSupportActionBar().show();
        MainActivity.getInstance().enableViews(false);
        transaction.remove(alertMatchesFragment);
    }
}
