/*
 * Shows one page of a three-screen wizard. newInstance stores the page index in the arguments,
 * onCreate reads it back, and onCreateView inflates the layout for index 0, 1 or 2 and gives it
 * elevation.
 */
package com.lanletia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletia.R;

public class WizardFragment extends Fragment {

    private static final String ARG_POSITION = "position";

    private int position;
    View rootView;
    private LinearLayout layout;
    private TextView icon;

    /**
     * The position travels in the arguments Bundle, which the system restores when it recreates
     * the fragment.
     */
    public static WizardFragment newInstance(int position) {
        WizardFragment f = new WizardFragment();

        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments that newInstance sets.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        switch (position) {
            case 0:
                rootView = inflater.inflate(R.layout.fragment_wizard, container, false);
                break;

            case 1:
                rootView = inflater.inflate(R.layout.fragment_wizard_screen_b, container, false);
                break;

            case 2:
                rootView = inflater.inflate(R.layout.fragment_wizard_screen_c, container, false);
                break;
        }
        // ViewCompat.setElevation takes pixels, so 50 is a pixel value, not dp.
        ViewCompat.setElevation(rootView, 50);

        return rootView;
    }
}
