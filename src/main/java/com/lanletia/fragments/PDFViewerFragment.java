/*
 * Displays a PDF whose URL arrives in the fragment arguments: a background task downloads it into
 * the app cache, then the file is handed to a PDFView and the loading view is swapped for the
 * viewer. The activity's views are enabled on resume and disabled on destroy.
 */
package com.lanletia.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.FileInputStream;

import java.io.File;

public class PDFViewerFragment extends Fragment {

    public static final String TAG = PDFViewerFragment.class.getCanonicalName();
    /**
     * Argument keys callers use to pass the document name and URL; onCreateView reads both.
     */
    public static String KEY_DOCUMENT_NAME = "com.lanletia.fragments.STAFF_DOCUMENT_NAME";
    public static String KEY_DOCUMENT_URL = "com.lanletia.fragments.STAFF_DOCUMENT_URL";
    private String documentName;
    private String documentUrl;
    private String documentID;
    private PDFView pdfView;
    private LinearLayout loadingView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        setupActionBar();
        initView(v);

        Bundle bundle = getArguments();
        if(bundle != null) {
            documentName = bundle.getString(KEY_DOCUMENT_NAME);
            documentUrl = bundle.getString(KEY_DOCUMENT_URL);
        }
        // Without arguments documentUrl stays null and is passed on as is.
        loadPDF(MainActivity.getInstance(), documentUrl);
        return v;
    }


    private void initView(View v) {
        pdfView = v.findViewById(R.id.pdf_view);
        loadingView = v.findViewById(R.id.loading_view);
    }

    private void setupActionBar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar support = activity.getSupportActionBar();
        ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        BasicUtils.setActionBar(support, color);
        MainActivity.getInstance().setToolbar(false,true, getResources().getString(R.string.screen_career_res));
    }



    /**
     * Every download goes to the same cache path offline_files/career_resources.pdf, so each load
     * overwrites the previous file and the viewer always shows the latest download.
     */
    public void loadPDF(final Context context, final String url){
        new AsyncTask<Void, Void, Void>() {
            File file;
            @Override
            protected Void doInBackground(Void... params) {
                File cacheDir = new File(context.getCacheDir(), "offline_files");
                // mkdir creates a single level, which is enough because the cache directory itself
                // already exists.
                if (!cacheDir.exists())
                    cacheDir.mkdir();

                file = null;
                try {
                    file = new File(cacheDir, "career_resources.pdf");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileInputStream.downloadFile(url, file);
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the download, so the viewer opens the finished
                // file from the first page with vertical scrolling and double-tap zoom.
                pdfView.fromUri(Uri.fromFile(file))
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .enableAnnotationRendering(false)
                        .password(null)
                        .scrollHandle(null)
                        .enableAntialiasing(true)
                        .load();

                // The viewer is shown and the loading view hidden only after loading starts, so
                // the spinner covers the download time.
                pdfView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onDestroy, which disables the same views when the fragment goes away.
        MainActivity.getInstance().enableViews(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.getInstance().enableViews(false);
    }
}
