/*
 * Fetches career resource entries over the network on a background task and lists them in a
 * RecyclerView, switching between a loading view, an offline view and the list. The host activity
 * must implement CallBackListener, which onAttach enforces, and it receives the number of entries
 * once loading finishes. Tapping an entry opens PDFViewerFragment with that entry's id and
 * filename.
 */
package com.lanletia.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.CareerAdapter;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.models.Career;
import com.lanletia.network.APIConnections;

import java.util.List;

public class CareerFragment extends Fragment implements CareerAdapter.OnCareerOpen {

    public static final String TAG = CareerFragment.class.getName();

    private List<Career> careerList;
    private RecyclerView rvPDFList;
    private CareerAdapter careerAdapter;
    private LinearLayout pbLoading;
    private RelativeLayout offlineView;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is available
     * when the fetch completes.
     */
    CallBackListener mCallback;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_career, container, false);
        setupActionBar();
        initView(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (CallBackListener) context;
        } catch (ClassCastException e) {
            // Replaces the cast error with one naming the host, so a host that does not implement
            // the callback fails at attach time.
            throw new ClassCastException(context.toString() + " must implement CallBackListener");
        }
    }

    private void setupActionBar() {
        AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
        BasicUtils.setActionBar(appCompatActivity.getSupportActionBar(), new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        MainActivity.getInstance().setToolbar(false, true, getResources().getString(R.string.screen_career_res));
    }

    private void initView(View rootView) {
        rvPDFList = (RecyclerView)rootView.findViewById(R.id.rv_pdf_list);
        rvPDFList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPDFList.setHasFixedSize(true);

        pbLoading = (LinearLayout)rootView.findViewById(R.id.loading_view);
        offlineView = (RelativeLayout)rootView.findViewById(R.id.view_offline_indicator);

        // Without a network only the offline view is shown and no fetch is started.
        if (BasicUtils.isNetworkAvailable(getActivity())) {
            getCareerResources();
        } else {
            offlineView.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            rvPDFList.setVisibility(View.GONE);
        }
    }

    private void getCareerResources() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                offlineView.setVisibility(View.GONE);
                pbLoading.setVisibility(View.VISIBLE);
                rvPDFList.setVisibility(View.GONE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on a worker thread and writes the field that onPostExecute then reads on
                // the UI thread.
                careerList = APIConnections.getCareerResources();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter is built and the list made visible even when careerList is null;
                // only the counter update is skipped in that case.
                careerAdapter = new CareerAdapter(MainActivity.getInstance(), careerList, CareerFragment.this);
                rvPDFList.setAdapter(careerAdapter);
                offlineView.setVisibility(View.GONE);
                pbLoading.setVisibility(View.GONE);
                rvPDFList.setVisibility(View.VISIBLE);

                if (careerList != null) {
                    mCallback.updateCareerCounter(careerList.size());
                }
            }
        }.execute();
    }

    @Override
    public void onSelectCareer(Career career) {
        Bundle bundle = new Bundle();
        // The entry's id goes in as the document name and its filename as the document URL.
        bundle.putString(PDFViewerFragment.KEY_DOCUMENT_NAME, career.getId());
        bundle.putString(PDFViewerFragment.KEY_DOCUMENT_URL, career.getFilename());
        MainActivity.getInstance()._fragmentManager.switchTo(PDFViewerFragment.class, bundle);
    }

    public interface CallBackListener {
        void updateCareerCounter(int counter);
    }

}
