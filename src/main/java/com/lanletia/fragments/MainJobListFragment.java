/*
 * Shows the app's job list in a RecyclerView, lets the user filter it by typed text over chosen
 * fields, sort it through a bottom dialog, and open a job's detail screen. loadData picks the
 * source: MainActivity's in-memory jobs while a fetch is running, otherwise the fragment's list,
 * the local jobs or a database search driven by the static key_terms. Otherwise it asks a
 * JobPresenter, which reports back through the JobView methods. onSuccessRequest either reloads
 * stored jobs or wipes them and requests pages, and updateJobDisplay handles each page until the
 * last one clears MainActivity.isJobListRequesting. The jobList field, the BasicUtils search flags
 * and the "DATE_IN_MS" preference timestamp are shared by these paths, and sorting runs in
 * AsyncTask background work before the adapter is refreshed on the UI thread.
 */
package com.lanletia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.JobListAdapter;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.JobOpenListener;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.ScreenRefreshListener;
import com.lanletia.helpers.SortCityStateSearchListener;
import com.lanletia.helpers.TextUtils;
import com.lanletia.interfaces.JobView;
import com.lanletia.jobdetails.JobDetailActivity;
import com.lanletia.models.Contact;
import com.lanletia.models.Job;
import com.lanletia.models.JobApplied;
import com.lanletia.models.JobCount;
import com.lanletia.network.Consts;
import com.lanletia.presenter.JobPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the JobView the presenter is given, as the click listener for the Change toggle and as
 * the checked-change listener for the five search-field check boxes; the host activity must
 * implement CallBackListener or onAttach throws.
 */
public class MainJobListFragment extends Fragment implements JobView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private JobCount jobCount;
    /**
     * The sort dialog built once in initSortDialog; every option in it and its cancel button
     * dismiss this shared instance.
     */
    public static AlertDialog editDialog;
    private int currentPage = 1;
    private int noOfJobPages;

    private JobPresenter jobPresenter;
    CallBackListener mCallback;
    /**
     * Key of a boolean argument read in loadData; its value is then overridden by whether
     * key_terms is present.
     */
    public static String FROM_ADVANCED_SEARCH = "com.lanletia.fragments.MainJobListFragment";
    /**
     * Request code for opening JobDetailActivity; onActivityResult acts only on results carrying
     * this code.
     */
    public static int MAIN_JOB_LIST_REQUEST_CODE = 1111;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout pbLoading;
    private RecyclerView recyclerView;
    private RelativeLayout rlSearch;
    private EditText etSearch;
    private TextView tvJobUpdate;
    private TextView tvCancelSearch;
    private JobListAdapter jobListAdapter;
    /**
     * The list the adapter shows; several paths replace it outright or sort it in place, and the
     * adapter only gets the new reference through updateJobAdapter.
     */
    ArrayList<Job> jobList = new ArrayList<>();

    private TextView tvNotFound;
    private LinearLayout llSearchOption;
    private LinearLayout llCheckbox;
    private TextView tvChangeBtn;
    /**
     * True while the check-box panel is hidden; onClick and the cancel button flip it together
     * with the button text.
     */
    private boolean isChange = true;
    private TextView tvSelectedOpt;
    private CheckBox cbId;
    private CheckBox cbTitle;
    private CheckBox cbCity;
    private CheckBox cbDesc;
    private CheckBox cbState;
    PreferenceHelper pref;
    /**
     * Counts the checked search fields. It starts at 5 to match the five labels already in
     * selectedFieldLabels, and the handlers never let it go below 1.
     */
    private int checkBoxCounter = 5;
    /**
     * Built in onCreateView from the package name and a string resource.
     */
    String KEY_DEFAULT;

    /**
     * Set in initSortDialog from the dialog layout, so they stay null until a view has been
     * created.
     */
    public static TextView tvUnread;
    public static TextView tvRead;

    /**
     * Codes handed to onSortChanged by the sort dialog so the listener can tell which option was
     * chosen.
     */
    private final int SORT_CITY = 0;
    private final int SORT_STATE = 1;
    private final int SORT_DATE = 2;
    private final int SORT_APPLIED = 3;
    private final int SORT_UNREAD = 4;
    private final int SORT_READ = 5;

    /**
     * Assigned in onCreateView so other code can make this fragment reload through loadData.
     */
    public static ScreenRefreshListener screenRefreshListener;
    /**
     * Set to a listener that ignores both callbacks.
     */
    public static SortCityStateSearchListener sortCityStateSearchListener;


    /**
     * Each label ends in a space so labels can be appended and cut out by indexOf and delete
     * cleanly; for example removing "City " from "ID Title City State Description " leaves "ID
     * Title State Description ".
     */
    String STRING_ID = "ID ";
    String TITLE = "Title ";
    String CITY = "City ";
    String STATE = "State ";
    String DESC = "Description ";

    /**
     * Starts with all five labels, matching the starting value of checkBoxCounter.
     */
    StringBuilder selectedFieldLabels = new StringBuilder(STRING_ID + TITLE + CITY + STATE + DESC);

    /**
     * The arguments last read by loadData; static, like the two fields below, so the search state
     * outlives one fragment instance.
     */
    static Bundle searchBundle;
    static boolean isAdvancedSearch;
    /**
     * Advanced-search terms: indices 0 to 4 go to getSearchJobs and index 4 also becomes sortBy,
     * so an array here needs at least five entries.
     */
    static String[] key_terms;
    /**
     * Chooses the first key in sorting(); the empty string and any value not listed there fall to
     * the default date-first order.
     */
    private String sortBy = "";
    /**
     * Set when a job is opened so a second tap cannot start another detail screen; only
     * onActivityResult with result code 1 clears it.
     */
    private boolean isJobOpen = false;
    SearchView searchView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_joblist, container, false);
        KEY_DEFAULT = MainActivity.getInstance().getPackageName() + "." + MainActivity.getInstance().getResources().getString(R.string.prefs_key_default_phone);
        // Views are bound here, before onViewCreated calls loadData, which uses pbLoading,
        // tvJobUpdate and the adapter.
        initView(view);
        BasicUtils.setActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(), new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        // Both callbacks are empty, so this listener does nothing when called.
        sortCityStateSearchListener = new SortCityStateSearchListener() {
            @Override
            public void onCityStateSelected(int type, String name) {

            }

            @Override
            public void onSortChanged(int sortMode, String sortText) {

            }
        };
        // Lets any holder of the static reference refresh the list by rerunning loadData.
        screenRefreshListener = new ScreenRefreshListener() {
            @Override
            public void onRefreshScreen() {
                loadData();
            }
        };

        // Puts a "joblist" entry on the back stack each time the view is created.
        addToBackTag();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView returns, so every view used by loadData is already bound.
        loadData();
    }


    /**
     * Commits an otherwise empty transaction named "joblist" through MainActivity's fragment
     * manager, adding only a back-stack entry.
     */
    private void addToBackTag() {
        MainActivity.getInstance()._fragmentManager.getFragmentManager().beginTransaction().addToBackStack("joblist").commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The context must implement CallBackListener; the rethrown exception names the
            // context in its message.
            mCallback = (CallBackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CallBackListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Collects jobs matching the text in each field whose BasicUtils flag is on, so a job matching
     * two fields is added twice; the HashSet collapses the repeats and also drops the list's
     * order, so matches appear in set order.
     */
    private void filter(String text, List<Job> jobList) {
        List<Job> filteredModelList = new ArrayList<>();
        for (Job model : jobList) {
            if (BasicUtils.isID)
                if (model.getId().contains(text.toLowerCase()))
                    filteredModelList.add(model);
            if (BasicUtils.isTitle)
                if (model.getJobTitle() != null && model.getJobTitle().toLowerCase().contains(text.toLowerCase()))
                    filteredModelList.add(model);
            if (BasicUtils.isCity)
                if (model.getJobCity() != null && model.getJobCity().toLowerCase().contains(text.toLowerCase()))
                    filteredModelList.add(model);
            if (BasicUtils.isState)
                if (model.getJobState() != null && model.getJobState().toLowerCase().contains(text.toLowerCase()))
                    filteredModelList.add(model);
            if (BasicUtils.isDesc)
                if (model.getJobDesc() != null && model.getJobDesc().toLowerCase().contains(text.toLowerCase()))
                    filteredModelList.add(model);
        }
        // Example: a job whose title and city both contain "ana" is added twice above but counted
        // once in "N Matches".
        Set<Job> set = new HashSet<>(filteredModelList);
        List<Job> filteredList = new ArrayList<>();
        filteredList.addAll(set);

        // Empty text means the search was cleared, so the full list comes back with the job count
        // and time since the stored update instead of a match count.
        if (text.length() == 0) {
            // The time of the last successful update, saved by onSuccessRequest and
            // updateJobDisplay.
            long currentTime = PreferenceHelper.getInstance(MainActivity.getInstance().getApplicationContext()).getLong("com.lanletia.fragments.DATE_IN_MS");
            if (MainActivity.isJobListRequesting)
                tvJobUpdate.setText("Updating...");
            else
                tvJobUpdate.setText(jobList.size() + " Jobs - Last updated " + TextUtils.getTimeAgo(currentTime));
            // The sort is skipped during a fetch, so the full list is handed back here.
            updateJobAdapter();
            initListSortingAndUpdateAdapter();
        } else {
            // Only the adapter's filtered list changes here; jobList itself keeps every job for
            // the next filter run.
            tvJobUpdate.setText(filteredList.size() + " Matches");
            jobListAdapter.filterList(filteredList);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds the search bar menu, including the action_sort item handled below.
        menuInflater.inflate(R.menu.menu_search_bar, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The sort action opens AdvancedSearchFragment and passes the current key terms, which may
        // be null.
        if (id == R.id.action_sort) {
            Bundle param = new Bundle();
            param.putStringArray("KEYTERMS", key_terms);
            MainActivity.getInstance()._fragmentManager.switchTo(AdvancedSearchFragment.class, param);
        }
        // Returning false lets the activity and other fragments handle the item as well.
        return false;
    }

    /**
     * Sets the visibility of every menu item except the one passed as exception, which is compared
     * by reference.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the Change button is handled: it shows the check-box panel and labels itself
        // "Hide", or hides the panel and labels itself "Change".
        switch (view.getId()) {
            case R.id.tv_change_btn:
                if (isChange) {
                    isChange = false;
                    tvChangeBtn.setText("Hide");
                    llCheckbox.setVisibility(View.VISIBLE);
                } else {
                    isChange = true;
                    tvChangeBtn.setText("Change");
                    llCheckbox.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each case sets the matching BasicUtils search flag, then either adds the label and
        // counts up, or, if more than one field is selected, removes the label and counts down;
        // when it is the last selected field, the flag is set back to true and the box is checked
        // again so filter always has a field to search.
        switch (compoundButton.getId()) {
            case R.id.cb_id:
                BasicUtils.isID = isChecked;
                if (isChecked) {
                    checkBoxCounter++;
                    selectedFieldLabels.append(STRING_ID);
                } else {
                    if (checkBoxCounter != 1) {
                        checkBoxCounter--;
                        int index = selectedFieldLabels.indexOf(STRING_ID);
                        if (index != -1)
                            selectedFieldLabels.delete(index, index + STRING_ID.length());
                    } else {
                        BasicUtils.isID = true;
                        compoundButton.setChecked(true);
                    }
                }
                break;
            case R.id.cb_title:
                BasicUtils.isTitle = isChecked;
                if (isChecked) {
                    checkBoxCounter++;
                    selectedFieldLabels.append(TITLE);
                } else {
                    if (checkBoxCounter != 1) {
                        checkBoxCounter--;
                        int index = selectedFieldLabels.indexOf(TITLE);
                        if (index != -1)
                            selectedFieldLabels.delete(index, index + TITLE.length());
                    } else {
                        BasicUtils.isTitle = true;
                        compoundButton.setChecked(true);
                    }
                }
                break;
            case R.id.cb_city:
                BasicUtils.isCity = isChecked;
                if (isChecked) {
                    checkBoxCounter++;
                    selectedFieldLabels.append(CITY);
                } else {
                    if (checkBoxCounter != 1) {
                        checkBoxCounter--;
                        int index = selectedFieldLabels.indexOf(CITY);
                        if (index != -1)
                            selectedFieldLabels.delete(index, index + CITY.length());
                    } else {
                        BasicUtils.isCity = true;
                        compoundButton.setChecked(true);
                    }
                }
                break;
            case R.id.cb_state:
                BasicUtils.isState = isChecked;
                if (isChecked) {
                    checkBoxCounter++;
                    selectedFieldLabels.append(STATE);
                } else {
                    if (checkBoxCounter != 1) {
                        checkBoxCounter--;
                        int index = selectedFieldLabels.indexOf(STATE);
                        if (index != -1)
                            selectedFieldLabels.delete(index, index + STATE.length());
                    } else {
                        BasicUtils.isState = true;
                        compoundButton.setChecked(true);
                    }
                }
                break;
            case R.id.cb_desc:
                BasicUtils.isDesc = isChecked;
                if (isChecked) {
                    checkBoxCounter++;
                    selectedFieldLabels.append(DESC);
                } else {
                    if (checkBoxCounter != 1) {
                        checkBoxCounter--;
                        int index = selectedFieldLabels.indexOf(DESC);
                        if (index != -1)
                            selectedFieldLabels.delete(index, index + DESC.length());
                    } else {
                        BasicUtils.isDesc = true;
                        compoundButton.setChecked(true);
                    }
                }
                break;
            default:
                break;
        }
        // Shows the labels of the selected fields after every change.
        tvSelectedOpt.setText(selectedFieldLabels);
    }

    /**
     * Binds the views, wires the search, refresh, scroll and open handlers, builds the adapter and
     * the sort dialog, and sets the title and onboarding overlay.
     */
    void initView(View view) {
        setHasOptionsMenu(true);
        pref = PreferenceHelper.getInstance(MainActivity.getInstance());
        tvSelectedOpt = (TextView) view.findViewById(R.id.tv_selected_opt);
        llSearchOption = (LinearLayout) view.findViewById(R.id.ll_search_option);
        llCheckbox = (LinearLayout) view.findViewById(R.id.ll_checkbox);
        tvChangeBtn = (TextView) view.findViewById(R.id.tv_change_btn);
        rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        tvCancelSearch = (TextView) view.findViewById(R.id.tv_cancel);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        // The labels text is set before the check boxes are wired, from the initial five labels.
        tvChangeBtn.setOnClickListener(this);
        tvSelectedOpt.setText(selectedFieldLabels.toString());
        cbId = (CheckBox) view.findViewById(R.id.cb_id);
        cbTitle = (CheckBox) view.findViewById(R.id.cb_title);
        cbCity = (CheckBox) view.findViewById(R.id.cb_city);
        cbDesc = (CheckBox) view.findViewById(R.id.cb_desc);
        cbState = (CheckBox) view.findViewById(R.id.cb_state);
        // Listeners are attached before the saved states are applied below, so a box whose state
        // changes there runs through onCheckedChanged.
        cbId.setOnCheckedChangeListener(this);
        cbTitle.setOnCheckedChangeListener(this);
        cbCity.setOnCheckedChangeListener(this);
        cbDesc.setOnCheckedChangeListener(this);
        cbState.setOnCheckedChangeListener(this);

        // A touch makes the field focusable and shows the cancel button and field options;
        // returning false lets the EditText still handle the touch for the cursor and keyboard.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                etSearch.setFocusableInTouchMode(true);
                etSearch.setFocusable(true);
                tvCancelSearch.setVisibility(View.VISIBLE);
                llSearchOption.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // Every edit reruns filter against the current jobList, including the change to empty text
        // made by the cancel and refresh handlers.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), jobList);
            }
        });

        // Clears the search, re-sorts the full list, makes the field non-focusable again, hides
        // the cancel button and both option panels, resets the toggle and hides the keyboard.
        tvCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
                initListSortingAndUpdateAdapter();
                etSearch.setFocusableInTouchMode(false);
                etSearch.setFocusable(false);
                tvCancelSearch.setVisibility(View.GONE);
                llSearchOption.setVisibility(View.GONE);
                llCheckbox.setVisibility(View.GONE);
                isChange = true;
                tvChangeBtn.setText("Change");
                hideKeypad();
            }
        });

        // Restores the search-field choices from the static BasicUtils flags, so they carry across
        // fragment instances.
        cbId.setChecked(BasicUtils.isID);
        cbTitle.setChecked(BasicUtils.isTitle);
        cbCity.setChecked(BasicUtils.isCity);
        cbDesc.setChecked(BasicUtils.isDesc);
        cbState.setChecked(BasicUtils.isState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // The pull distance needed to start a refresh, in pixels.
        swipeRefreshLayout.setDistanceToTriggerSync(400);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the search first so the refresh shows the full list, not old matches.
                etSearch.setText("");
                Commons.hideKeyboard();
                // A zero delay still defers the work to a later pass of the main thread's message
                // queue, after the refresh callback has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // While a fetch is running only the current list is shown again; otherwise
                        // loadData starts a new load, and the spinner is stopped either way.
                        if (MainActivity.isJobListRequesting)
                            updateJobAdapter();
                        else
                            loadData();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 0);


            }
        });

        pbLoading = (RelativeLayout) view.findViewById(R.id.view_loading_indicator);
        // Stored in the static offlineView field declared at the end of the class.
        offlineView = (RelativeLayout) view.findViewById(R.id.view_offline_indicator);
        tvNotFound = (TextView) view.findViewById(R.id.tv_no_item_found);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that content changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot scroll further down, and
                // the whole adapter is then redrawn.
                if (!recyclerView.canScrollVertically(1)) {
                    jobListAdapter.notifyDataSetChanged();
                }
            }
        });
        // The adapter gets the same jobList reference, so in-place sorts change its data before
        // updateJobAdapter is called.
        jobListAdapter = new JobListAdapter(MainActivity.getInstance(), jobList, new JobOpenListener() {
            @Override
            public void onJobOpen(Job job) {
                // The guard stops a second detail screen while one is open; the bundle carries the
                // typed search term when present, the job itself, its id and the key terms when
                // set.
                if (!isJobOpen) {
                    isJobOpen = true;
                    Commons.hideKeyboard();
                    Bundle bundle = new Bundle();

                    String searchTerm = etSearch.getText().toString();
                    if (searchTerm.length() > 0) {
                        bundle.putString("SearchTerm", searchTerm);
                    }

                    bundle.putSerializable("Job", job);
                    bundle.putString("JOBID", job.getId());
                    if (key_terms != null)
                        bundle.putStringArray("KEYTERMS", key_terms);
                    Intent intent = new Intent(getActivity(), JobDetailActivity.class);
                    intent.putExtras(bundle);
                    // Started from the fragment so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, MAIN_JOB_LIST_REQUEST_CODE);

                }
            }

            @Override
            public void searchResultCount(int itemCount) {

            }

            @Override
            public void noSearchResult() {

            }

        });
        recyclerView.setAdapter(jobListAdapter);
        tvJobUpdate = (TextView) view.findViewById(R.id.tv_job_update);
        // Title is set on MainActivity's action bar, as are the colours set in onCreateView.
        MainActivity.getInstance().getSupportActionBar().setTitle(MainActivity.getInstance().getResources().getString(R.string.screen_joblist));

        // Must run here so the dialog, editDialog and the static tvUnread and tvRead exist before
        // any sort option is used.
        initSortDialog();
        // The onboarding overlay stays hidden once the job-list first-launch flag is stored as
        // true.
        if (PreferenceHelper.getInstance(MainActivity.getInstance()).getBoolean("com.lanletia.first_launch.joblist")) {
            MainActivity.getInstance().frameOnBoard.setVisibility(View.GONE);
        } else {
            MainActivity.getInstance().frameOnBoard.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the soft keyboard from the window of whichever view has focus; with no focused view
     * there is nothing to hide.
     */
    private void hideKeypad() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    /**
     * While MainActivity is fetching, shows its current jobs and returns early, skipping analytics
     * and any new request; otherwise it shows whatever list is at hand, then either runs a
     * database search with the key terms or asks the presenter for jobs.
     */
    void loadData() {

        if (MainActivity.isJobListRequesting) {
            pbLoading.setVisibility(View.GONE);
            jobList = (ArrayList<Job>) MainActivity.getInstance().getJobs();
            tvJobUpdate.setText("Updating...");
            updateJobAdapter();
            return;
        } else {
            tvJobUpdate.setText("Updating...");
            // A non-empty list is reused; an empty one is replaced by MainActivity's local jobs,
            // and the spinner shows only when those are empty too.
            if (jobList != null && jobList.size() > 0) {
                updateJobAdapter();
            } else {
                jobList = (ArrayList<Job>) MainActivity.getInstance().getLocalJobs();
                if (jobList.size() == 0) {
                    pbLoading.setVisibility(View.VISIBLE);
                } else {
                    updateJobAdapter();
                }
            }
        }

        BasicUtils.analyticLog("job_list");
        long currentTime = PreferenceHelper.getInstance(MainActivity.getInstance().getApplicationContext()).getLong("com.lanletia.fragments.DATE_IN_MS");

        // getArguments returns null when the fragment was added without arguments.
        searchBundle = getArguments();

        // Key terms from the arguments turn advanced search on and set sortBy from index 4; with
        // no arguments, terms left in the static field from before keep advanced search on.
        if (searchBundle != null) {
            isAdvancedSearch = searchBundle.getBoolean(FROM_ADVANCED_SEARCH, false);
            if (searchBundle.containsKey("KEYTERMS"))
                key_terms = searchBundle.getStringArray("KEYTERMS");
            // Arguments without "KEYTERMS" and no stored terms turn advanced search off, whatever
            // FROM_ADVANCED_SEARCH held.
            if (key_terms == null)
                isAdvancedSearch = false;
            else {
                isAdvancedSearch = true;
                sortBy = key_terms[4];

            }
        } else if (key_terms != null) {
            isAdvancedSearch = true;
            sortBy = key_terms[4];
        }
        if (isAdvancedSearch) {
            if (key_terms != null)
                getAdvanceSearchJobs(currentTime, key_terms);
        } else
            callJobsListPresenter();

    }

    /**
     * A new presenter is made on each call with the last update time; onSuccessRequest later calls
     * getJobs on this instance, so this must run before it.
     */
    private void callJobsListPresenter() {
        long currentTime = pref.getLong("com.lanletia.fragments.DATE_IN_MS");
        jobPresenter = new JobPresenter(MainActivity.getInstance(), this, currentTime);
        jobPresenter.checkJobCount();
    }

    /**
     * Queries the database with the five key terms off the main thread and keeps only jobs in the
     * nearest office's state when that option is on; the UI thread then shows the spinner, reports
     * the list, marks applied jobs and sorts.
     */
    private void getAdvanceSearchJobs(final long currentTime, final String[] keyterms) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                jobList = ((AppController) MainActivity.getInstance().getApplication()).getDBAccess().getSearchJobs(
                        keyterms[0], keyterms[1], keyterms[2], keyterms[3], keyterms[4]);
                initSortingBasedOnState();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Clears the new-launch flag once a search has finished loading.
                Consts.NEW_APP_LAUNCH = false;
                // The drawer job counter is updated only for the normal list, not for search
                // results.
                if (!isAdvancedSearch)
                    mCallback.updateDrawerJobCounter(jobList.size());
                mCallback.setJobList(jobList);
                pbLoading.setVisibility(View.GONE);
                onItemsLoadComplete(true);
                initListSortingAndUpdateAdapter();
            }
        }.execute();
    }

    /**
     * Shows the not-found text only when the adapter holds no items.
     */
    void showNotFound() {
        if (jobListAdapter.getItemCount() == 0) {
            tvNotFound.setVisibility(View.VISIBLE);
        } else {
            tvNotFound.setVisibility(View.GONE);
        }
    }

    // Returns the first non-zero comparison, starting with the field selected in sortBy.
    private int sorting(int date, int title, int state, int city, int applied) {
        // Example: with sortBy "job_city", two jobs in the same city are ordered by date, then
        // title, then state; the applied value only takes part when sortBy is "date_applied".
        switch (sortBy) {
            case "job_state":
                if (state != 0) {
                    return state;
                } else {
                    if (date != 0) {
                        return date;
                    } else if (title != 0) {
                        return title;
                    } else
                        return city;

                }
            case "job_city":
                if (city != 0) {
                    return city;
                } else {
                    if (date != 0) {
                        return date;
                    } else if (title != 0) {
                        return title;
                    } else
                        return state;
                }
            case "date_applied":
                if (applied != 0) {
                    return applied;
                } else {
                    if (date != 0) {
                        return date;
                    } else if (title != 0) {
                        return title;
                    } else if (state != 0) {
                        return state;
                    } else
                        return city;
                }
            case "date_enter":
                if (date != 0) {
                    return date;
                } else {
                    if (title != 0) {
                        return title;
                    } else if (state != 0) {
                        return state;
                    } else
                        return city;
                }
            default:
                if (date != 0) {
                    return date;
                } else {
                    if (title != 0) {
                        return title;
                    } else if (state != 0) {
                        return state;
                    } else
                        return city;
                }
        }

    }

    @Override
    public void onSuccessRequest(int totalJobs, int remaining, int totalMatchCount, int totalAlertCount) {
        mCallback.updateDrawerAlertandMatch(totalAlertCount, totalMatchCount);
        final boolean isJobEmpty = AppController.getInstance().getDBAccess().isJobEmpty();
        int storedJobCount = AppController.getInstance().getDBAccess().getJobs().size();
        // With no jobs on the server the list is hidden, the not-found text shown and the update
        // time stamped now.
        if (totalJobs == 0) {
            recyclerView.setVisibility(View.GONE);
            tvNotFound.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            long currentTime = System.currentTimeMillis();
            tvJobUpdate.setText(jobList.size() + " Jobs - Last updated " + TextUtils.getTimeAgo(currentTime));
            PreferenceHelper.getInstance(MainActivity.getInstance().getApplicationContext()).save("com.lanletia.fragments.DATE_IN_MS", currentTime);
        } else {
            // The list replaces an empty state an earlier refresh may have shown.
            recyclerView.setVisibility(View.VISIBLE);
            tvNotFound.setVisibility(View.GONE);
            // Stored jobs are reused only when no jobs remain to fetch, the table has rows and its
            // row count equals the server total.
            if (remaining <= 0 && !isJobEmpty && totalJobs == storedJobCount) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Runs off the main thread; the list is read from the database and
                        // narrowed to the nearest office's state before the UI thread uses it.
                        jobList = AppController.getInstance().getDBAccess().getJobs();
                        initSortingBasedOnState();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        onItemsLoadComplete(true);
                        initListSortingAndUpdateAdapter();
                        pbLoading.setVisibility(View.GONE);

                    }
                }.execute();
            } else {
                // Memory copies and the database table are cleared before new pages arrive.
                if (jobList != null && jobList.size() > 0)
                    jobList.clear();
                MainActivity.getInstance().getJobs().clear();
                AppController.getInstance().getDBAccess().deleteEntries();
                // Example: 25 jobs give ceil(25 / 10.0) = 3, passed as the count to getJobs
                // starting at 0.
                int count = (int) Math.ceil(totalJobs / 10.0);
                jobPresenter.getJobs(0, count);
            }
        }
    }

    @Override
    public void updateJobDisplay(List<Job> jobObjectList, boolean isLast, int page) {
        List<Contact> contactList = new ArrayList<>();
        // The state narrowing applies only when both office preferences exist and "nearest_office"
        // is true.
        if (pref.contains("selected_nearest_office") && pref.contains("nearest_office")) {
            if (pref.getBoolean("nearest_office")) {
                contactList = AppController.getInstance().getDBAccess().getDBContacts();
                Contact nearestContact = new Contact();
                // The first contact whose id equals the stored office id is used; with no match
                // the new empty Contact is passed on.
                for (Contact contact : contactList) {
                    String selectedName = pref.getString("selected_nearest_office");
                    if (contact.getId().equals(selectedName)) {
                        nearestContact = contact;
                        break;
                    }
                }
                sortByState(jobObjectList, nearestContact);
            } else
                MainActivity.getInstance().setResponseJobs(jobObjectList);
        } else {
            MainActivity.getInstance().setResponseJobs(jobObjectList);
        }
        MainActivity.getInstance().setJobPage(page);
        // Runs before the page-0 sort below so jobList already holds MainActivity's jobs while the
        // fetch is running.
        onItemsLoadComplete(isLast);
        // Each page moves the stored update time to now.
        PreferenceHelper.getInstance(MainActivity.getInstance().getApplicationContext()).save("com.lanletia.fragments.DATE_IN_MS", System.currentTimeMillis());
        // The first page is sorted by date, title, state and city at once so the list shows in
        // order while later pages load.
        if (page == 0) {
            initListSortByDefault();
            updateJobAdapter();
            tvJobUpdate.setText("Updating...");
        }
        if (isLast) {
            // The fetch is over; the full sort skips while this flag is still set.
            MainActivity.isJobListRequesting = false;
            initListSortingAndUpdateAdapter();
            // The sorted list is kept as MainActivity's local jobs, which loadData falls back on
            // later.
            MainActivity.getInstance().setLocalJobs(jobList);
        }
    }

    @Override
    public void showLoading() {
        // The spinner shows only over an empty list, so an existing list is not covered during a
        // refresh.
        if (jobList != null && jobList.size() == 0)
            pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeLoading() {
        pbLoading.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * While fetching, jobList takes MainActivity's jobs whenever they are not null; it then
     * reports the count and list to the host, and outside a fetch or on the last page marks
     * applied jobs, refreshes the stored cities and states, and shows the status line.
     */
    void onItemsLoadComplete(boolean isLast) {

        if (MainActivity.isJobListRequesting) {
            if (jobList.size() == 0 && MainActivity.getInstance().getJobs() != null) {
                jobList = (ArrayList<Job>) MainActivity.getInstance().getJobs();
            } else if (MainActivity.getInstance().getJobs() != null) {
                jobList = (ArrayList<Job>) MainActivity.getInstance().getJobs();
            }
        }

        // Search results do not change the drawer job counter.
        if (!isAdvancedSearch)
            mCallback.updateDrawerJobCounter(jobList.size());

        mCallback.setJobList(jobList);
        if (!MainActivity.isJobListRequesting || isLast) {
            // Every applied record is matched by job id against every listed job, setting the
            // applied date and the flag "true"; with no records or no jobs nothing changes.
            List<JobApplied> jobAppliedList = AppController.getInstance().getDBAccess().getJobApplied();
            if (jobAppliedList != null && jobAppliedList.size() > 0)
                if (jobList != null && jobList.size() > 0)
                    for (JobApplied jobApplied : jobAppliedList) {
                        String id = jobApplied.getJobId();
                        String appliedDate = jobApplied.getApplyDate();
                        for (int i = 0; i < jobList.size(); i++) {
                            if (id.equals(jobList.get(i).getId())) {
                                jobList.get(i).setDateApplied(appliedDate);
                                jobList.get(i).setJobApplied("true");
                            }
                        }

                    }

            // Done only when the list is complete, not after each page during a fetch.
            AppController.getInstance().getDBAccess().updateCityStates();
            long currentTime = pref.getLong("com.lanletia.fragments.DATE_IN_MS");
            if (pref.contains("selected_nearest_office") && pref.contains("nearest_office")) {
                if (pref.getBoolean("nearest_office")) {
                    tvJobUpdate.setText(jobList.size() + " Jobs - Last updated " + TextUtils.getTimeAgo(currentTime));
                } else {
                    tvJobUpdate.setText(jobList.size() + " Jobs - Last updated " + TextUtils.getTimeAgo(currentTime));
                }
            } else {
                tvJobUpdate.setText(jobList.size() + " Jobs - Last updated " + TextUtils.getTimeAgo(currentTime));
            }
        }


    }

    /**
     * Called from background work; when the nearest-office option is on, jobList becomes only the
     * jobs in the chosen office's state.
     */
    private void initSortingBasedOnState() {
        if ((pref.contains("selected_nearest_office") && pref.contains("nearest_office"))) {
            if (pref.getBoolean("nearest_office")) {
                List<Contact> contacts = AppController.getInstance().getDBAccess().getDBContacts();
                Contact contact = new Contact();
                // Uses the first contact whose id equals the stored office id, or the new empty
                // Contact when none matches.
                for (Contact office : contacts) {
                    String selectedOfficeId = pref.getString("selected_nearest_office");
                    if (office.getId().equals(selectedOfficeId)) {
                        contact = office;
                        break;
                    }
                }
                jobList = sortByStateLocalDb(jobList, contact);
            }
        }
    }

    /**
     * Keeps, in their original order, the jobs whose state equals the office's state as stored or
     * as returned by BasicUtils.getState for it, and hands that list to MainActivity.
     */
    private void sortByState(List<Job> jobObjectList, Contact contact) {

        ArrayList<Job> sortedJobList = new ArrayList<>();
        for (Job job : jobObjectList) {
            if (contact.getState().equals(job.getJobState())) {
                sortedJobList.add(job);
            } else {
                String state = BasicUtils.getState(contact.getState());
                if (state.equals(job.getJobState()))
                    sortedJobList.add(job);
            }
        }
        MainActivity.getInstance().setResponseJobs(sortedJobList);
    }

    /**
     * Same state match as sortByState but returns the list; jobList is set to a new empty list
     * here, and the caller assigns the returned list to it at once.
     */
    private ArrayList<Job> sortByStateLocalDb(List<Job> jobObjectList, Contact contact) {

        ArrayList<Job> sortedJobList = new ArrayList<>();
        for (Job job : jobObjectList) {
            if (contact.getState().equals(job.getJobState())) {
                sortedJobList.add(job);
            } else {
                String state = BasicUtils.getState(contact.getState());
                if (state.equals(job.getJobState()))
                    sortedJobList.add(job);
            }
        }
        jobList = new ArrayList<>();
        return sortedJobList;
    }

    /**
     * Builds the sort dialog once; the date, city, state and applied options sort jobList in
     * place, report the choice through AdvancedSearchFragment.cityStateListener, refresh the
     * adapter and close the dialog, while unread and read only report the choice and close it.
     */
    private void initSortDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.getInstance(), R.style.DialogSlideAnim));

        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_job_sort, null);
        alertDialogBuilder.setView(layout);

        TextView textViewDate = (TextView) layout.findViewById(R.id.tv_sort_date_btn);
        TextView textViewCity = (TextView) layout.findViewById(R.id.tv_sort_city);
        TextView textViewState = (TextView) layout.findViewById(R.id.tv_sort_state);
        TextView textViewApplied = (TextView) layout.findViewById(R.id.tv_sort_applied_btn);
        TextView textViewCancel = (TextView) layout.findViewById(R.id.tv_sort_cancel_btn);
        tvUnread = (TextView) layout.findViewById(R.id.tv_sort_unread);
        tvRead = (TextView) layout.findViewById(R.id.tv_sort_read);

        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Collections.sort(jobList, new Comparator<Job>() {
                    @Override
                    public int compare(Job lhs, Job rhs) {
                        // Newest first; a missing entry date compares as an empty string, so
                        // those jobs come last.
                        return compareText(rhs.getDateEnter(), lhs.getDateEnter());
                    }
                });

                // AdvancedSearchFragment.cityStateListener is a static reference that has to be
                // set before any sort option is tapped.
                AdvancedSearchFragment.cityStateListener.onSortChanged(SORT_DATE, "Sort by Date");
                updateJobAdapter();
                editDialog.dismiss();
            }
        });

        textViewCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ascending by city; a missing city compares as the empty string, so those jobs
                // come first.
                Collections.sort(jobList, new Comparator<Job>() {
                    public int compare(Job lhs, Job rhs) {
                        String city1 = lhs.getJobCity();
                        String city2 = rhs.getJobCity();
                        if (lhs.getJobCity() == null)
                            city1 = "";
                        if (rhs.getJobCity() == null)
                            city2 = "";


                        return city1.compareTo(city2);

                    }
                });
                AdvancedSearchFragment.cityStateListener.onSortChanged(SORT_CITY, "Sort by City");
                updateJobAdapter();
                editDialog.dismiss();
            }
        });

        textViewState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ascending by state, with a missing state first as the empty string.
                Collections.sort(jobList, new Comparator<Job>() {
                    public int compare(Job lhs, Job rhs) {
                        String state1 = lhs.getJobState();
                        String state2 = rhs.getJobState();
                        if (lhs.getJobState() == null)
                            state1 = "";
                        if (rhs.getJobState() == null)
                            state2 = "";

                        return state1.compareTo(state2);

                    }
                });
                AdvancedSearchFragment.cityStateListener.onSortChanged(SORT_STATE, "Sort by State");
                updateJobAdapter();
                editDialog.dismiss();
            }
        });

        textViewApplied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Descending by the applied value; any pair where either value is missing counts
                // as equal.
                Collections.sort(jobList, new Comparator<Job>() {
                    @Override
                    public int compare(Job lhs, Job rhs) {
                        if (lhs.getJobApplied() != null && rhs.getJobApplied() != null) {
                            return rhs.getJobApplied().compareTo(lhs.getJobApplied());
                        } else {
                            return 0;
                        }

                    }
                });
                AdvancedSearchFragment.cityStateListener.onSortChanged(SORT_APPLIED, "Sort by Applied");
                updateJobAdapter();
                editDialog.dismiss();
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });

        tvUnread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedSearchFragment.cityStateListener.onSortChanged(SORT_UNREAD, "Sort by Unread");
                editDialog.dismiss();
            }
        });

        tvRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedSearchFragment.cityStateListener.onSortChanged(SORT_READ, "Sort by Read");
                editDialog.dismiss();
            }
        });

        // Created once and reused; the window gets a transparent background, sits at the bottom
        // and slides in with the DialogSlideAnim style.
        editDialog = alertDialogBuilder.create();
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editDialog.getWindow().setGravity(Gravity.BOTTOM);
        Window window = editDialog.getWindow();
        WindowManager.LayoutParams wlp = editDialog.getWindow().getAttributes();
        // With bottom gravity this y offset lifts the dialog 70 pixels above the bottom edge.
        wlp.y = 70;
        wlp.windowAnimations = R.style.DialogSlideAnim;
        window.setAttributes(wlp);
    }

    /**
     * Compares two texts, a missing one as an empty string.
     */
    private static int compareText(String lhs, String rhs) {
        // Example: compareText(null, "A") is negative, so a missing value sorts before any text in
        // ascending order.
        return (lhs == null ? "" : lhs).compareTo(rhs == null ? "" : rhs);
    }

    /**
     * The adapter exists only after initView; each call hands it the current jobList reference,
     * which may have been replaced since the last call.
     */
    private void updateJobAdapter() {
        if (jobListAdapter != null)
            jobListAdapter.setJobList(jobList);
    }

    /**
     * Sort list by
     * 1. Date (newest first)
     * 2. Title
     * 3. State
     * 4. City
     */
    private void initListSortByDefault() {
        Collections.sort(jobList, new Comparator<Job>() {

            @Override
            public int compare(Job lhs, Job rhs) {

                // Both dates go through utcToStringDate then stringToDateFormat; comparing rhs to
                // lhs puts the later date first.
                Date date1 = BasicUtils.stringToDateFormat(BasicUtils.utcToStringDate(lhs.getDateEnter()));
                int compareTo0 = BasicUtils.stringToDateFormat(BasicUtils.utcToStringDate(rhs.getDateEnter())).compareTo(date1);

                // A missing title compares as an empty string, like a missing state or city.
                int compareTo1 = compareText(lhs.getJobTitle(), rhs.getJobTitle());

                String state1 = lhs.getJobState();
                String state2 = rhs.getJobState();
                if (state1 == null)
                    state1 = "";
                if (state2 == null)
                    state2 = "";

                int compareTo2 = state1.compareTo(state2);

                String city1 = lhs.getJobCity();
                String city2 = rhs.getJobCity();
                if (city1 == null)
                    city1 = "";
                if (city2 == null)
                    city2 = "";

                int compareTo3 = city1.compareTo(city2);

                // Each key decides only when every earlier key ties: date, then title, then state,
                // then city.
                return compareTo0 != 0 ? compareTo0 : compareTo1 != 0 ? compareTo1 : compareTo2 != 0 ? compareTo2 : compareTo3;


            }
        });
    }

    /**
     * Does nothing while a fetch is running; otherwise disables the search field, shows
     * "Updating...", sorts jobList in the background and then re-enables the field and shows the
     * count and time since the last update.
     */
    private void initListSortingAndUpdateAdapter() {
        if (MainActivity.isJobListRequesting) return;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The field stays disabled while the sort runs, so typing cannot start a filter
                // over the list mid-sort.
                etSearch.setEnabled(false);
                updateJobAdapter();
                tvJobUpdate.setText("Updating...");
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // Advanced search with any sortBy other than "date_enter" lets sorting() pick the
                // first key; otherwise the order is date, title, state, city.
                if (isAdvancedSearch && !sortBy.equals("date_enter")) {

                    Collections.sort(jobList, new Comparator<Job>() {

                        @Override
                        public int compare(Job lhs, Job rhs) {

                            Date date1 = BasicUtils.stringToDateFormat(BasicUtils.utcToStringDate(lhs.getDateEnter()));
                            int compareTo1 = BasicUtils.stringToDateFormat(BasicUtils.utcToStringDate(rhs.getDateEnter())).compareTo(date1);

                            // Missing titles, states and cities compare as empty strings.
                            int compareTo2 = compareText(lhs.getJobTitle(), rhs.getJobTitle());

                            int compareTo3 = compareText(lhs.getJobState(), rhs.getJobState());

                            int compareTo4 = compareText(lhs.getJobCity(), rhs.getJobCity());

                            String date_applied1 = lhs.getJobApplied();
                            String date_applied2 = rhs.getJobApplied();
                            int compareTo5;

                            // A missing applied value sorts after a present one; for example
                            // "true" against null gives -1, so applied jobs lead when sortBy is
                            // "date_applied".
                            if (date_applied1 == null && date_applied2 == null) {
                                compareTo5 = 0;
                            } else if (date_applied1 == null) {
                                compareTo5 = 1;
                            } else if (date_applied2 == null) {
                                compareTo5 = -1;
                            } else {
                                compareTo5 = date_applied1.compareTo(date_applied2);
                            }


                            // Arguments follow sorting()'s order of date, title, state, city,
                            // applied.
                            return sorting(compareTo1, compareTo2, compareTo3, compareTo4, compareTo5);


                        }
                    });
                } else {
                    Collections.sort(jobList, new Comparator<Job>() {

                        @Override
                        public int compare(Job lhs, Job rhs) {

                            Date date1 = BasicUtils.stringToDateFormat(BasicUtils.utcToStringDate(lhs.getDateEnter()));
                            int compareTo1 = BasicUtils.stringToDateFormat(BasicUtils.utcToStringDate(rhs.getDateEnter())).compareTo(date1);

                            String title1 = lhs.getJobTitle();
                            String title2 = rhs.getJobTitle();
                            if (title1 == null)
                                title1 = "";
                            if (title2 == null)
                                title2 = "";

                            int compareTo2 = title1.compareTo(title2);

                            String state1 = lhs.getJobState();
                            String state2 = rhs.getJobState();
                            if (state1 == null)
                                state1 = "";
                            if (state2 == null)
                                state2 = "";

                            int compareTo3 = state1.compareTo(state2);

                            String city1 = lhs.getJobCity();
                            String city2 = rhs.getJobCity();
                            if (city1 == null)
                                city1 = "";
                            if (city2 == null)
                                city2 = "";
                            int compareTo4 = city1.compareTo(city2);

                            return compareTo1 != 0 ? compareTo1 : compareTo2 != 0 ? compareTo2 : compareTo3 != 0 ? compareTo3 : compareTo4;


                        }
                    });
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                etSearch.setEnabled(true);
                long currentTime = pref.getLong("com.lanletia.fragments.DATE_IN_MS");
                updateJobAdapter();
                tvJobUpdate.setText(jobList.size() + " Jobs - Last updated " + TextUtils.getTimeAgo(currentTime));

            }
        }.execute();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MAIN_JOB_LIST_REQUEST_CODE) {
            if (resultCode == 1) {
                isJobOpen = false;
                String applySuccess = data.getStringExtra("is_apply_success");
                String date_applied = data.getStringExtra("apply_date");
                String openJobId = data.getStringExtra("job_id");

                if (applySuccess != null && applySuccess.equals("true"))
                    for (int i = 0; i < jobList.size(); i++) {
                        if (jobList.get(i).getId().equals(openJobId)) {
                            jobList.get(i).setDateApplied(date_applied);
                            jobList.get(i).setJobApplied("true");
                            updateJobAdapter();
                            // Setting the same text again fires the TextWatcher, so filter reruns
                            // and the matches show the new applied state.
                            if (etSearch.getText().length() > 0) {
                                etSearch.setText(etSearch.getText().toString());
                            }
                        }
                    }
            }
        }
    }

    /**
     * Contract the host activity must fulfil: it receives the drawer job count, the current job
     * list, and the alert and match counts.
     */
    public interface CallBackListener {

        void updateDrawerJobCounter(int totalJobsCount);

        void setJobList(ArrayList<Job> jobList);

        void updateDrawerAlertandMatch(int totalAlerts, int totalMatchCount);
    }

    /**
     * Static; assigned in initView from the offline indicator view.
     */
    private static RelativeLayout offlineView;
}
