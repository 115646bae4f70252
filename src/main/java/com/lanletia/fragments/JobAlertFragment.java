/*
 * Shows the stored user's alert keywords as a letter-grouped list, and lets the user add one
 * through the text box or remove selected ones in an edit mode toggled from the menu. Each network
 * path (getAlertListData, update, delete) runs an AsyncTask whose background step calls
 * APIConnections, replaces keywords, rebuilds consolidatedList through setGroupedKeywords and
 * refetches matches. Its post-execute step then builds a fresh adapter over those lists on the
 * main thread and reports both counts to the host through CallBackListener. onAttach must have
 * stored that callback first, and onResume starts a server load each time the fragment returns.
 * isEditMode selects both the adapter type and what the menu action does.
 */
package com.lanletia.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.AlertAdapter;
import com.lanletia.adapters.EditAlertAdapter;
import com.lanletia.database.DBAccess;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.TextUtils;
import com.lanletia.models.HeaderItem;
import com.lanletia.models.Item;
import com.lanletia.models.Job;
import com.lanletia.models.ListItem;
import com.lanletia.models.Match;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JobAlertFragment extends Fragment {

    public static final String TAG = "com.lanletia.fragments.JobAlertFragment";
    private EditText etAddAlert;
    private DBAccess dbAccess;
    /**
     * Replaced as a whole by each background task rather than changed in place, and adapters
     * receive the list at construction, so every refresh builds a new adapter.
     */
    private ArrayList<String> keywords = new ArrayList<>();
    private RecyclerView rvAlertList;
    private AVLoadingIndicatorView loadingIndicator;
    private RelativeLayout loadingView;
    private AlertAdapter alertAdapter;
    private FlexboxLayoutManager layoutManager;
    private LinearLayout noAlertView;
    private MenuItem menuDelete;
    /**
     * Flattened rows for the adapters: each HeaderItem is followed by Item rows for the keywords
     * grouped under it, rebuilt from keywords by setGroupedKeywords.
     */
    private List<ListItem> consolidatedList = new ArrayList<>();
    private EditAlertAdapter editAdapter;
    /**
     * True from tapping the edit action until a delete finishes or DONE is tapped with nothing
     * selected; while true the list uses EditAlertAdapter and the text box is disabled.
     */
    private boolean isEditMode = false;
    /**
     * Only its size is used here, as the second count sent to the drawer.
     */
    private List<Match> matches = new ArrayList<>();
    List<Job> jobResultList;
    CallBackListener mCallback;

    /**
     * Implemented by the host activity; receives the keyword count and match count after each
     * refresh.
     */
    public interface CallBackListener {
        void updateDrawerAlertCount(int alerts, int matches);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_job_alert, container, false);
        // Taken from the application through the MainActivity singleton; every task below reads
        // the user from it.
        dbAccess = ((AppController) MainActivity.getInstance().getApplication()).getDBAccess();
        initView(view);
        BasicUtils.setActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(), new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        MainActivity.getInstance().setToolbar(false, true, getResources().getString(R.string.screen_jobalert));
        // Used to show the alert overlay
        if (PreferenceHelper.getInstance(MainActivity.getInstance()).getBoolean("com.lanletia.first_launch.alert"))
            MainActivity.getInstance().frameAlertOverlay.setVisibility(View.GONE);
        else
            MainActivity.getInstance().frameAlertOverlay.setVisibility(View.VISIBLE);
        jobResultList = new ArrayList<>();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen reloads keywords and matches
        // from the server.
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Check that the container activity, implements the callback interface
        try {
            // Rethrown with the context named, so a host without the interface fails at attach
            // rather than at the first post-execute callback.
            mCallback = (CallBackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CallBackListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_alert, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so the tasks can disable the action while they run; a task can start before the
        // menu exists, which is why each use checks for null.
        menuDelete = menu.findItem(R.id.action_edit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            if (isEditMode) {
                // The network check comes before knowing whether anything is selected, so without
                // a connection even tapping DONE with no selection shows the toast and stays in
                // edit mode.
                if (BasicUtils.isNetworkAvailable(MainActivity.getInstance())) {
                    deleteAlert(item, editAdapter.getKeywords());
                } else {
                    Toast.makeText(MainActivity.getInstance(), "No internet Connection Available", Toast.LENGTH_LONG).show();
                }
            } else {
                // Entering edit mode: the same action now reads DONE, and the edit adapter is
                // built over the current lists so it can track selected keywords.
                item.setTitle("DONE");
                etAddAlert.setEnabled(false);
                editAdapter = new EditAlertAdapter(consolidatedList, keywords);
                rvAlertList.setAdapter(editAdapter);
                isEditMode = true;
            }
        }
        // Returning false leaves the event unconsumed, so normal menu processing elsewhere still
        // runs.
        return false;
    }

    /**
     * Initializing the views and the listeners
     *
     * @param view for job alert fragment
     */
    private void initView(View view) {

        BasicUtils.analyticLog("alerts");

        rvAlertList = view.findViewById(R.id.rv_alert_list);
        alertAdapter = new AlertAdapter(consolidatedList, keywords);
        rvAlertList.setAdapter(alertAdapter);

        layoutManager = new FlexboxLayoutManager();
        // Wrapping lets keyword rows flow onto new lines instead of one long row.
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        rvAlertList.setLayoutManager(layoutManager);

        etAddAlert = view.findViewById(R.id.et_add_alert);
        loadingIndicator = view.findViewById(R.id.indicator_loading);
        loadingView = view.findViewById(R.id.view_loading);
        noAlertView = view.findViewById(R.id.view_no_alert);

        etAddAlert.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key submits; empty text is ignored but still reported as handled,
                // while other actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etAddAlert.getText().toString().length() != 0) {
                        updateAlert(etAddAlert.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Load the job alert and matches
     */
    void loadData() {
        // With no connection nothing loads and no message is shown, so the views keep whatever
        // they last displayed.
        if (BasicUtils.isNetworkAvailable(getActivity())) {
            getAlertListData();
        }
    }

    /**
     * Checks whether the internet connection available and to update the server with alert
     *
     * @param keywordString the alert to be updated
     */
    private void updateAlert(String keywordString) {
        if (BasicUtils.isNetworkAvailable(getActivity())) {
            update(keywordString);
        } else {
            Toast.makeText(MainActivity.getInstance(), "No internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asynctask to get the list of alerts from the server
     */
    private void getAlertListData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The edit action is disabled during the load so edit mode cannot start on a list
                // about to be replaced.
                if (menuDelete != null) menuDelete.setEnabled(false);
                noAlertView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // With no stored user nothing is fetched and keywords and matches keep their
                // previous values, empty on first load, so the empty view remains.
                User user = dbAccess.getUser();
                if (user != null) {
                    keywords = APIConnections.getKeywords(user);
                    setGroupedKeywords();
                    matches = APIConnections.getMatches(user);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (menuDelete != null) menuDelete.setEnabled(true);
                if (consolidatedList != null) {
                    // The adapter matches the current mode, so a reload that finishes during edit
                    // mode keeps the edit adapter.
                    if (isEditMode) {
                        editAdapter = new EditAlertAdapter(consolidatedList, keywords);
                        rvAlertList.setAdapter(editAdapter);
                    } else {
                        alertAdapter = new AlertAdapter(consolidatedList, keywords);
                        rvAlertList.setAdapter(alertAdapter);
                    }

                    // With no keywords only the empty view shows; otherwise the list appears at
                    // once and the empty view, shown in onPreExecute, is hidden 2000 ms later by a
                    // Handler created on the main thread.
                    if (keywords.size() == 0) {
                        noAlertView.setVisibility(View.VISIBLE);
                        rvAlertList.setVisibility(View.GONE);
                    } else {
                        noAlertView.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                noAlertView.setVisibility(View.GONE);
                            }
                        }, 2000);
                        rvAlertList.setVisibility(View.VISIBLE);
                    }

                    // The layout manager is set again each time the adapter is swapped.
                    rvAlertList.setLayoutManager(layoutManager);
                    // For example 3 keywords and 5 matches give updateDrawerAlertCount(3, 5).
                    mCallback.updateDrawerAlertCount(keywords.size(), matches.size());
                }
            }
        }.execute();
    }

    /**
     * Method used to show the item list in alphabetical manner
     */
    private void setGroupedKeywords() {
        // Headers follow the iteration order of the map returned by groupedListByLetter; if it
        // yields D then N for Driver, Designer and Nurse, the rows are header D, Driver, Designer,
        // header N, Nurse.
        Map<Character, ArrayList<String>> groupedKeywordStr = TextUtils.groupedListByLetter(keywords);
        // A new list is assigned instead of clearing the old one, so an adapter still holding the
        // old list is unaffected until it is replaced.
        consolidatedList = new ArrayList<>();
        Iterator<Character> it = groupedKeywordStr.keySet().iterator();
        while (it.hasNext()) {
            HeaderItem header = new HeaderItem();
            char headerKey = it.next();
            header.setHeader(headerKey);
            consolidatedList.add(header);

            for (String keyword : groupedKeywordStr.get(headerKey)) {
                Item item = new Item();
                item.setItemLabel(keyword);
                consolidatedList.add(item);
            }
        }
    }

    /**
     * Asynctask to get the alert from local database
     */
    private void getAlertFromDB() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                User user = dbAccess.getUser();
                keywords = dbAccess.getAlerts(dbAccess.getUser().userID);
                setGroupedKeywords();
                matches = APIConnections.getMatches(user);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                alertAdapter = new AlertAdapter(consolidatedList, keywords);
                rvAlertList.setAdapter(alertAdapter);
                rvAlertList.setLayoutManager(layoutManager);
                mCallback.updateDrawerAlertCount(keywords.size(), matches.size());
            }
        }.execute();
    }

    /**
     * Asynctask to update the alert to the server
     *
     * @param keywordString the alert to be updated
     */
    private void update(String keywordString) {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... strings) {
                User user = dbAccess.getUser();

                // Filled only when the selected_nearest_office preference exists; the value is
                // passed unchanged to both API calls below.
                String nearestOfficeId = "";
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(MainActivity.getInstance());
                if (preferenceHelper.contains("selected_nearest_office")) {
                    nearestOfficeId = preferenceHelper.getString("selected_nearest_office");
                }

                // An existing user gets the keyword added, and the keyword list is then read back
                // from the server rather than updated locally.
                if (user != null) {
                    APIConnections.updateUserKeywords(user, keywordString, nearestOfficeId);
                    keywords = APIConnections.getKeywords(user);
                    setGroupedKeywords();
                    matches = APIConnections.getMatches(user);
                } else {
                    // Without a stored user, createUserApi is handed dbAccess and the user is read
                    // back from it afterwards, so the keyword is sent for that newly stored user.
                    APIConnections.createUserApi(dbAccess, nearestOfficeId);
                    User u = dbAccess.getUser();
                    APIConnections.updateUserKeywords(u, keywordString, nearestOfficeId);
                    keywords = APIConnections.getKeywords(u);
                    setGroupedKeywords();
                    matches = APIConnections.getMatches(u);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Input, menu and list are locked behind the loading overlay so a second keyword
                // cannot be submitted while this one is in flight.
                etAddAlert.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
                loadingIndicator.smoothToShow();
                if (menuDelete != null) menuDelete.setEnabled(false);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                etAddAlert.setText("");
                etAddAlert.setEnabled(true);
                BasicUtils.hideKeyboard(MainActivity.getInstance(), etAddAlert);
                // Always the normal adapter, since adding is only possible outside edit mode,
                // where the text box is enabled.
                alertAdapter = new AlertAdapter(consolidatedList, keywords);
                rvAlertList.setAdapter(alertAdapter);
                rvAlertList.setLayoutManager(layoutManager);
                if (keywords.size() == 0) {
                    noAlertView.setVisibility(View.VISIBLE);
                    rvAlertList.setVisibility(View.GONE);
                } else {
                    noAlertView.setVisibility(View.GONE);
                    rvAlertList.setVisibility(View.VISIBLE);
                }

                mCallback.updateDrawerAlertCount(keywords.size(), matches.size());
                loadingView.setVisibility(View.GONE);
                loadingIndicator.smoothToHide();
                if (menuDelete != null) menuDelete.setEnabled(true);
            }
        }.execute();
    }

    /**
     * Check whether there are anything available to delete from the list
     *
     * @param menuItem selected menu item
     * @param selectedKeywords keyword that are to be deleted
     */
    private void deleteAlert(MenuItem menuItem, List<String> selectedKeywords) {
        // With selections, the action and input are disabled until the delete task re-enables
        // them; with none, DONE simply leaves edit mode locally without any network call.
        if (selectedKeywords.size() != 0) {
            menuItem.setEnabled(false);
            etAddAlert.setEnabled(false);
            delete(menuItem, selectedKeywords);
        } else {
            menuItem.setTitle("EDIT");
            menuItem.setEnabled(true);
            isEditMode = false;
            etAddAlert.setEnabled(true);
            alertAdapter = new AlertAdapter(consolidatedList, keywords);
            rvAlertList.setAdapter(alertAdapter);
            rvAlertList.setLayoutManager(layoutManager);
        }
    }

    /**
     * asynctask to delete the alert from the server
     *
     * @param menuItem selected menu item
     * @param selectedKeywords keyword that are to be deleted
     */
    private void delete(final MenuItem menuItem, final List<String> selectedKeywords) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
                loadingIndicator.smoothToShow();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                User user = dbAccess.getUser();
                // With no stored user nothing is removed, but onPostExecute still leaves edit mode
                // and rebuilds the list from the unchanged data.
                if (user != null) {
                    APIConnections.removeKeyword(user, selectedKeywords);
                    keywords = APIConnections.getKeywords(user);
                    setGroupedKeywords();
                    matches = APIConnections.getMatches(user);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                menuItem.setTitle("EDIT");
                isEditMode = false;
                etAddAlert.setEnabled(true);
                alertAdapter = new AlertAdapter(consolidatedList, keywords);
                rvAlertList.setAdapter(alertAdapter);
                rvAlertList.setLayoutManager(layoutManager);
                if (keywords.size() == 0) {
                    noAlertView.setVisibility(View.VISIBLE);
                    rvAlertList.setVisibility(View.GONE);
                } else {
                    noAlertView.setVisibility(View.GONE);
                    rvAlertList.setVisibility(View.VISIBLE);
                }

                mCallback.updateDrawerAlertCount(keywords.size(), matches.size());
                loadingView.setVisibility(View.GONE);
                loadingIndicator.smoothToHide();
                // Re-enables the action that deleteAlert disabled before starting this task.
                menuItem.setEnabled(true);

            }
        }.execute();
    }
}
