/*
 * Shows the company's about page in a WebView, with a progress bar visible until the page finishes
 * loading, and sets this screen's action bar colour and toolbar title.
 */
package com.lanletia.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;

public class AboutFragment extends Fragment {

    public static final String TAG = "com.lanletia.fragments.AboutFragment";

    private WebView webViewAbout;
    /**
     * The posted runnable assigns it.
     */
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        webViewAbout = (WebView) rootView.findViewById(R.id.webViewAbout);


        Handler handler = new Handler();
        // Posted rather than run directly because getView() returns null until onCreateView has
        // returned. The handler runs the task afterwards on the main thread, when the lookup can
        // succeed.
        handler.post(loadProgressBar());

        webViewAbout.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
                progressBar.setVisibility(View.INVISIBLE);

            }
        });
        webViewAbout.loadUrl("http://www.agency.example/about-our-company/");

        BasicUtils.setActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(), new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));

        MainActivity.getInstance().setToolbar(false, true, getResources().getString(R.string.screen_about));
        return rootView;
    }

    /**
     * Returns a task that finds pbData in the fragment's inflated view and makes it visible.
     */
    private Runnable loadProgressBar() {
        return new Runnable() {
            @Override
            public void run() {
                progressBar = (ProgressBar) getView().findViewById(R.id.pbData);
                progressBar.setVisibility(View.VISIBLE);
            }
        };
    }

}
