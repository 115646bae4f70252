/*
 * Lets the user filter jobs by title, description, state and city and pick a sort order, then runs
 * the search against the local database and returns to whichever list screen opened it. Earlier
 * terms arrive as a five-slot "KEYTERMS" string array (title, description, state, city, sort key),
 * prefill the form, and are sent back in the same layout. City, state and sort choices come in
 * through the static cityStateListener, which updates the form and dismisses the city or state
 * dialog that showCity or showState stored in a field. The search runs in an AsyncTask, and a
 * result list that is non-empty triggers navigation; otherwise a message dialog is shown.
 */
package com.lanletia.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.CityAdapter;
import com.lanletia.adapters.StateAdapter;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.SortCityStateSearchListener;
import com.lanletia.jobmatches.JobMatchesFragment;
import com.lanletia.models.City;
import com.lanletia.models.Job;
import com.lanletia.models.State;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSearchFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = AdvancedSearchFragment.class.getName();

    private ImageView ivBackToJobList;

    private TextView tvBackToJobList,
                     tvSearchDone,
                     tvSortBy,
                     tvClearOptions;

    /**
     * Public and static so code outside this instance can set them; each onCreateView call rebinds
     * them to the newest layout.
     */
    public static TextView tvSearchCity,
                           tvSearchState;

    private EditText etSearchTitle,
                     etSearchDesc;

    /**
     * Each dialog field is assigned only when its dialog is built, so cityDialog and stateDialog
     * stay null until showCity or showState has run once.
     */
    Dialog cityDialog, stateDialog, genericDialog;
    Resources res;
    private List<City> arrCity;
    private List<State> arrState;

    /**
     * These codes are shared by onCityStateSelected (0 and 1 only) and onSortChanged (0
     * to 5). Each sort code maps to one sort key string.
     */
    private final int SORT_CITY = 0,
                      SORT_STATE = 1,
                      SORT_DATE = 2,
                      SORT_APPLIED = 3,
                      SORT_UNREAD = 4,
                      SORT_READ = 5;
    /*
     * Key Terms:
     * [0] title = ""
     * [1] desc = ""
     * [2] state = ""
     * [3] city = ""
     * [4] sort = ""
    */
    private String key_terms[] = null;
    /**
     * Current sort key, defaulting to date order; it is replaced by slot 4 of restored terms and
     * by onSortChanged, and getAdvancedSearch reads it.
     */
    String SORT_LIST_BY = "date_enter";

    /**
     * Static, so the last created fragment's listener wins; it is reassigned on every
     * onCreateView.
     */
    public static SortCityStateSearchListener cityStateListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_advanced_search, container, false);

        // Hidden here and shown again in onDestroy, so the screen runs without the action bar
        // while it is open.
        MainActivity.getInstance().getSupportActionBar().hide();

        /* Restore the search terms passed in from a previous search */
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("KEYTERMS")) {
                key_terms = args.getStringArray("KEYTERMS");
                if (key_terms != null) {
                    // Only the sort key is read up front; the other four slots are applied after
                    // the views are bound.
                    SORT_LIST_BY = key_terms[4];
                }
            }
        }
        ivBackToJobList = (ImageView)rootView.findViewById(R.id.iv_back_job_list);
        tvBackToJobList = (TextView)rootView.findViewById(R.id.tv_back_job_list);
        tvSearchDone = (TextView)rootView.findViewById(R.id.tv_search_done);
        tvSortBy = (TextView)rootView.findViewById(R.id.tv_sort_by);
        etSearchTitle = (EditText)rootView.findViewById(R.id.et_search_title);
        etSearchDesc = (EditText)rootView.findViewById(R.id.et_search_desc);
        tvSearchCity = (TextView)rootView.findViewById(R.id.tv_search_city);
        tvSearchState = (TextView)rootView.findViewById(R.id.tv_search_state);
        tvClearOptions = (TextView)rootView.findViewById(R.id.tv_clear_options);

        ivBackToJobList.setOnClickListener(this);
        tvBackToJobList.setOnClickListener(this);
        tvSearchDone.setOnClickListener(this);
        tvSortBy.setOnClickListener(this);
        tvSearchCity.setOnClickListener(this);
        tvSearchState.setOnClickListener(this);
        tvClearOptions.setOnClickListener(this);

        /* City, State List */
        res = getResources();
        // Both lists are loaded once per view creation and reused by every city or state dialog
        // opened afterwards.
        arrCity = AppController.getInstance().getDBAccess().getCities();
        arrState = AppController.getInstance().getDBAccess().getStates();

        if (key_terms != null) {
            String title = key_terms[0];
            String desc = key_terms[1];
            String state = key_terms[2];
            String city = key_terms[3];
            // Empty slots are skipped so the layout's placeholder text ("City", "State") stays,
            // which getAdvancedSearch later maps back to empty.
            if (!title.equals("")) etSearchTitle.setText(title);
            if (!desc.equals("")) etSearchDesc.setText(desc);
            if (!state.equals("")) tvSearchState.setText(state);
            if (!city.equals("")) tvSearchCity.setText(city);
        }
        // Sets the button label from the sort key; a key outside these six leaves the layout's
        // default label.
        switch (SORT_LIST_BY) {
            case "job_city":
                tvSortBy.setText("Sort by City");
                break;
            case "job_state":
                tvSortBy.setText("Sort by State");
                break;
            case "date_enter":
                tvSortBy.setText("Sort by Date");
                break;
            case "date_applied":
                tvSortBy.setText("Sort by Applied");
                break;
            case "sort_unread":
                tvSortBy.setText("Sort by Unread");
                break;
            case "sort_read":
                tvSortBy.setText("Sort by Read");
                break;
        }
        cityStateListener = new SortCityStateSearchListener() {
            @Override
            public void onCityStateSelected(int type, String name) {
                // Type 0 fills the city field and 1 the state field; each case dismisses the
                // dialog field of the same kind, so it relies on that dialog having been opened
                // through showCity or showState.
                switch (type) {
                    case SORT_CITY: // [CITY]
                        tvSearchCity.setText(name);
                        cityDialog.dismiss();
                        break;
                    case SORT_STATE: // [STATE]
                        tvSearchState.setText(name);
                        stateDialog.dismiss();
                        break;
                }
            }

            @Override
            public void onSortChanged(int sortMode, String label) {
                // An unknown sortMode keeps the current sort key but still shows the new label
                // text.
                switch (sortMode) {
                    case SORT_CITY: // [SORT_BY_CITY]
                        SORT_LIST_BY = "job_city";
                        break;
                    case SORT_STATE: // [SORT_BY_STATE]
                        SORT_LIST_BY = "job_state";
                        break;
                    case SORT_DATE: // [SORT_BY_DATE]
                        SORT_LIST_BY = "date_enter";
                        break;
                    case SORT_APPLIED: // [SORT_BY_APPLIED]
                        SORT_LIST_BY = "date_applied";
                        break;
                    case SORT_UNREAD: // [SORT_BY_UNREAD]
                        SORT_LIST_BY = "sort_unread";
                        break;
                    case SORT_READ: // [SORT_BY_READ]
                        SORT_LIST_BY = "sort_read";
                        break;
                }
                tvSortBy.setTextColor(Color.BLACK);
                tvSortBy.setText(label);
            }
        };
        // Coming from the plain job list hides the read/unread labels on MainJobListFragment; any
        // other origin shows them, and both branches skip the step while those static views are
        // null.
        if (MainActivity.PREVIOUS_TAG.equals("job_list")) {
            tvBackToJobList.setText("Job List");
            if (MainJobListFragment.tvRead != null && MainJobListFragment.tvUnread != null) {
                MainJobListFragment.tvRead.setVisibility(View.GONE);
                MainJobListFragment.tvUnread.setVisibility(View.GONE);
            }
        } else {
            tvBackToJobList.setText("Job Matches");
            if (MainJobListFragment.tvRead != null && MainJobListFragment.tvUnread != null) {
                MainJobListFragment.tvRead.setVisibility(View.VISIBLE);
                MainJobListFragment.tvUnread.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_job_list:
            case R.id.tv_back_job_list:
                // Returns without searching, handing back the terms this fragment was opened with
                // (possibly null) rather than what is now typed on screen; if PREVIOUS_TAG is
                // neither "job_list" nor "match_list", nothing happens.
                Commons.hideKeyboard();
                Bundle bundle = new Bundle();
                bundle.putStringArray("KEYTERMS", key_terms);
                bundle.putBoolean(MainJobListFragment.FROM_ADVANCED_SEARCH, true);
                if (MainActivity.PREVIOUS_TAG.equals("job_list")) {
                    MainActivity.getInstance()._fragmentManager.switchTo(JobListFragment.class, bundle);
                } else if (MainActivity.PREVIOUS_TAG.equals("match_list")) {
                    MainActivity.getInstance()._fragmentManager.switchTo(JobMatchesFragment.class, bundle);
                }
                break;

            case R.id.tv_search_done:
                Commons.hideKeyboard();
                getAdvancedSearch();
                break;

            case R.id.tv_sort_by:
                // Opens the sort dialog held statically by MainJobListFragment; this fragment does
                // not build it.
                MainJobListFragment.editDialog.show();
                break;

            case R.id.tv_search_city:
                // Posting to a Handler on the main looper defers building the dialog until the
                // current click handling has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showCity();
                    }
                });
                break;

            case R.id.tv_search_state:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showState();
                    }
                });
                break;

            case R.id.tv_clear_options:
                // Resets the four search fields to their placeholders but leaves the sort key and
                // its label unchanged.
                etSearchTitle.setText("");
                etSearchDesc.setText("");
                tvSearchCity.setText("City");
                tvSearchState.setText("State");
                break;

            default:
                break;
        }
    }

    /**
     * Gathers the form values, trims only the typed text, and turns the placeholder labels back
     * into empty filters; for example "  nurse " with state still showing "State" searches title
     * "nurse" and state "".
     */
    private void getAdvancedSearch() {

        String title = etSearchTitle.getText().toString().trim();
        String desc = etSearchDesc.getText().toString().trim();
        String state = tvSearchState.getText().toString();
        String city = tvSearchCity.getText().toString();

        if (state.equals("State")) {
            state = "";
        }
        if (city.equals("City")) {
            city = "";
        }
        // Read/unread sorting is not a query order; search by date instead
        if (SORT_LIST_BY.equals("sort_read") || SORT_LIST_BY.equals("sort_unread")) {
            initAdvancedSearch(title, desc, state, city, "date_enter");

        } else {
            initAdvancedSearch(title, desc, state, city, SORT_LIST_BY);
        }
    }

    /**
     * Runs the database query off the UI thread, then navigates on success or shows a message; an
     * empty string in any filter argument is passed through to getSearchJobs as is.
     */
    private void initAdvancedSearch(final String searchTitle, final String jobDesc, final String jobState,
                                    final String jobCity, final String sortBy) {

        new AsyncTask<Void, Void, ArrayList<Job>>() {

            ProgressDialog epd;
            ArrayList<Job> jobResultList = new ArrayList<>();

            @Override
            protected ArrayList<Job> doInBackground(Void... voids) {
                // The query runs on a worker thread; only onPreExecute and onPostExecute touch
                // views.
                jobResultList = ((AppController) MainActivity.getInstance().getApplication())
                        .getDBAccess().getSearchJobs(searchTitle, jobDesc, jobState, jobCity, sortBy);
                return jobResultList;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                epd = new ProgressDialog(MainActivity.getInstance());
                epd.setMessage("Searching...");
                // Non-cancellable, so the user cannot act on the form until the query returns.
                epd.setCancelable(false);
                epd.show();
            }

            @Override
            protected void onPostExecute(ArrayList<Job> jobs) {
                super.onPostExecute(jobs);
                if (epd.isShowing()) epd.dismiss();
                if (jobs != null) {
                    if (jobs.size() > 0) {
                        // Stores SORT_LIST_BY rather than sortBy, so a read/unread choice reaches
                        // the list screen even though the query itself was ordered by date.
                        String[] search_terms = new String[] {
                                searchTitle,
                                jobDesc,
                                jobState,
                                jobCity,
                                SORT_LIST_BY
                        };
                        // Return to the list the search was opened from
                        Bundle updated_search_args = new Bundle();
                        updated_search_args.putStringArray("KEYTERMS", search_terms);
                        updated_search_args.putBoolean(MainJobListFragment.FROM_ADVANCED_SEARCH, true);
                        if (MainActivity.PREVIOUS_TAG.equals("job_list")) {
                            MainActivity.getInstance()._fragmentManager.switchTo(JobListFragment.class, updated_search_args);
                        } else if (MainActivity.PREVIOUS_TAG.equals("match_list")) {
                            MainActivity.getInstance()._fragmentManager.switchTo(JobMatchesFragment.class, updated_search_args);
                        }

                    } else {
                        // A null result and an empty one are treated the same: the user stays on
                        // the form and sees the message.
                        showGenericDialog("No record(s) found.");
                    }
                } else {
                    showGenericDialog("No record(s) found.");
                }
            }
        }.execute();
    }

    void showGenericDialog(String message) {
        // The dismiss listener reads the genericDialog field, which holds the new dialog because
        // the assignment finishes before show is called.
        genericDialog = Commons.getMessageDialog(MainActivity.getInstance(), message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (genericDialog.isShowing()) genericDialog.dismiss();
            }
        });
        genericDialog.show();
    }

    private void showCity() {
        // A fresh adapter and dialog are built on each open, and the field is overwritten so
        // onCityStateSelected dismisses the most recent one.
        final CityAdapter cityAdapter = new CityAdapter(arrCity);
        cityDialog = Commons.getCityDialog(MainActivity.getInstance(), cityAdapter, arrCity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cityDialog.dismiss();
            }
        });
        cityDialog.show();
    }

    private void showState() {
        // Same pattern as showCity, for the state list; onCityStateSelected with type 1 dismisses
        // this stateDialog.
        final StateAdapter stateAdapter = new StateAdapter(arrState);
        stateDialog = Commons.getStateDialog(MainActivity.getInstance(), stateAdapter, arrState, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stateDialog.dismiss();
            }
        });
        stateDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated here because the fragment can resume after another screen has shown the action
        // bar again.
        MainActivity.getInstance().getSupportActionBar().hide();
        MainActivity.getInstance().enableViews(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the setup done on creation and resume: keyboard hidden, action bar shown, and
        // enableViews switched back to false.
        Commons.hideKeyboard();
        MainActivity.getInstance().getSupportActionBar().show();
        MainActivity.getInstance().enableViews(false);
    }
}
