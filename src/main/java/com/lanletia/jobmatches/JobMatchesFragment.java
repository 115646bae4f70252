/*
 * Shows the user's job matches in a list and keeps a header reading "N Matches, M Unread" in step
 * with it. When search terms arrive as the KEYTERMS argument, matches come from the local
 * database. Otherwise they come from the server through JobMatchesPresenter, and only when the
 * network is up. Both paths fill the shared mergedList that the adapter displays, mark jobs found
 * in the stored applied records, sort with a comparator whose key order sorting() picks from
 * keyTerms[4], and report a count to the host activity through CallBackListener. Opening a match
 * marks it read locally and on the server, and the detail screen's result records a successful
 * application.
 */
package com.lanletia.jobmatches;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.MatchAdapter;
import com.lanletia.database.DBAccess;
import com.lanletia.fragments.AdvancedSearchFragment;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.JobOpenListener;
import com.lanletia.jobdetails.JobDetailActivity;
import com.lanletia.models.Job;
import com.lanletia.models.JobApplied;
import com.lanletia.models.Match;
import com.lanletia.network.APIConnections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Fragment to show the match list
 */
public class JobMatchesFragment extends Fragment implements JobOpenListener {

    /**
     * Request code for the detail screen started in onJobOpen; onActivityResult ignores results
     * that carry any other code.
     */
    public static int JOB_MATCHES_REQUEST_CODE = 1112;
    private DBAccess dbAccess;
    private TextView tvMatchesCount;
    private RecyclerView rvMatchList;
    private MatchAdapter matchAdapter;
    private JobMatchesPresenter presenter;
    private RelativeLayout loadingView;
    private RelativeLayout offlineView;
    private LinearLayout noMatchView;
    /**
     * Set in onAttach; both load paths call updateDrawerMatchCounter on it when a load finishes.
     */
    CallBackListener mCallback;
    /**
     * On the local path matchList holds the filtered query results, and mergedList holds separate
     * copies of them that the adapter shows.
     */
    private List<Match> matchList, mergedList;
    private List<Job> jobList;
    /**
     * The header's unread figure is matchCount minus readCount: with 10 matches and 3 read it
     * reads "10 Matches, 7 Unread", and each markAsRead of an unread item raises readCount so it
     * then reads 6 Unread.
     */
    private int matchCount;
    private int readCount;
    /**
     * Tally of read items built in the local search's background step, then copied into readCount.
     */
    int readCounter = 0;
    /**
     * Blocks a second detail screen while one is open; onJobOpen sets it and onActivityResult
     * clears it.
     */
    private boolean isJobOpen = false;
    private AlertDialog editDialog;
    private ArrayList<String> keywords;
    /**
     * Static, so the value read from the last loaded arguments is shared by every instance of this
     * fragment.
     */
    public static String FROM_SCREEN;
    String ALERT_KEYWORD;
    /**
     * When non-null it selects the local search; entries 0 to 3 are the terms handed to
     * getMatchJobs and entry 4 is the sort key, so at least five entries are needed.
     */
    private String[] keyTerms;

    /**
     * mergedList is created once per fragment instance and handed to the adapter in initView, so
     * every load, sort and read update works on the list the adapter shows. Each load empties it
     * first.
     */
    public JobMatchesFragment() {
        mergedList = new ArrayList<>();
        matchCount = 0;
        readCount = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu add the sort entry to the toolbar.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_job_matches, container, false);
        dbAccess = ((AppController) (MainActivity.getInstance().getApplication())).getDBAccess();
        // Starts empty; the local search replaces it in its background step.
        matchList = new ArrayList<>();
        // Must run before loadData, which onViewCreated calls, because loading writes to the views
        // and the adapter set up here.
        initView(rootView);
        BasicUtils.setActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(), new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        MainActivity.getInstance().setToolbar(false, true, getResources().getString(R.string.screen_jobmatches));
        // Adds a back-stack entry named "matchlist" on each view creation.
        addToBackTag();
        return rootView;
    }

    /**
     * Commits a transaction whose only effect is the back-stack entry, so no fragment is added or
     * replaced.
     */
    private void addToBackTag() {
        MainActivity.getInstance()._fragmentManager.getFragmentManager().beginTransaction().addToBackStack("matchlist").commit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because both load paths update views found in
        // initView.
        loadData();
    }

    /**
     * The host activity must implement this; it gets a match count after each load.
     */
    public interface CallBackListener {
        void updateDrawerMatchCounter(int matchCount);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails early if the host does not implement CallBackListener; the rethrown
            // exception names the context in its message.
            mCallback = (CallBackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CallBackListener");
        }
    }

    @Override
    public void onJobOpen(Job job) {
        // The flag is set before the activity starts, so repeated taps are ignored until
        // onActivityResult clears it.
        if (!isJobOpen) {
            isJobOpen = true;
            Bundle bundle = new Bundle();
            // The keywords were saved on MainActivity by the server path; they are passed on only
            // when the list is non-empty.
            keywords = MainActivity.getInstance().getKeyword();
            if (keywords != null && keywords.size() > 0) {
                bundle.putStringArrayList("Keywords", keywords);
            }
            bundle.putSerializable("Job", job);
            bundle.putString("JOBID", job.getId());
            // Runs before the detail screen opens, so the header already shows one fewer unread
            // when the user returns.
            markAsRead(job.getId());
            Intent intent = new Intent(getActivity(), JobDetailActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, JOB_MATCHES_REQUEST_CODE);
        }
    }

    private void markAsRead(final String jobID) {
        // Only items not yet read raise readCount, so opening the same job twice lowers the unread
        // figure once. With matchCount 5 and readCount 2, opening an unread job sets readCount to
        // 3 and shows "5 Matches, 2 Unread".
        for (int i = 0; i < mergedList.size(); i++) {
            String id = mergedList.get(i).getId();
            boolean isRead = mergedList.get(i).isRead();
            if (id.equals(jobID) && !isRead) {
                readCount++;
                int unreadCount = matchCount - readCount;
                mergedList.get(i).setRead(true);
                tvMatchesCount.setText(matchCount + " Matches, " + unreadCount + " Unread");
            }
        }

        // Both local tables and the server call are updated off the main thread, and this runs
        // even when the item was already read.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                AppController.getInstance().getDBAccess().markAsReadLocal(jobID);
                AppController.getInstance().getDBAccess().markAsReadLocalJobMatch(jobID);
                APIConnections.markAsRead(jobID);
                return null;
            }
        }.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu's sort item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_matches, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every path returns false, which lets normal menu processing continue after the sort
        // screen is opened.
        switch (menuItem.getItemId()) {
            case R.id.action_sort:
                Bundle bundle = new Bundle();
                if (keyTerms != null) {
                    // Passes the current terms to the advanced search screen only when a local
                    // search is active.
                    bundle.putStringArray("KEYTERMS", keyTerms);
                }
                MainActivity.getInstance()._fragmentManager.switchTo(AdvancedSearchFragment.class, bundle);
                break;
        }
        return false;
    }

    void initView(View view) {
        // Logs a "matches" analytics event each time the view is built.
        BasicUtils.analyticLog("matches");
        tvMatchesCount = (TextView) view.findViewById(R.id.tv_matches_count);
        rvMatchList = (RecyclerView) view.findViewById(R.id.rv_matches_list);
        rvMatchList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fixed size lets the RecyclerView skip relayout of itself when adapter contents change.
        rvMatchList.setHasFixedSize(true);
        loadingView = (RelativeLayout) view.findViewById(R.id.view_loading_indicator);
        offlineView = (RelativeLayout) view.findViewById(R.id.view_offline_indicator);
        noMatchView = (LinearLayout) view.findViewById(R.id.view_no_match);
        initSortDialog();
        // The adapter receives mergedList itself, so changes made to that list are what it
        // renders; this fragment is its JobOpenListener, so taps reach onJobOpen.
        matchAdapter = new MatchAdapter(MainActivity.getInstance(), mergedList, JobMatchesFragment.this);
        rvMatchList.setAdapter(matchAdapter);
    }

    /**
     * Builds the sort dialog once per view. Each option reorders mergedList in place by a single
     * key and then dismisses the dialog.
     */
    void initSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_matches_sort, null);
        builder.setView(dialogView);

        TextView sortByCity = (TextView) dialogView.findViewById(R.id.tv_sort_city_btn);
        sortByCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String.compareTo is case-sensitive, so "Austin" sorts before "austin", and every
                // uppercase letter sorts before any lowercase one.
                Collections.sort(mergedList, new Comparator<Match>() {
                    @Override
                    public int compare(Match o1, Match o2) {
                        return o1.getJobCity().compareTo(o2.getJobCity());
                    }
                });
                editDialog.dismiss();
            }
        });

        TextView sortByState = (TextView) dialogView.findViewById(R.id.tv_sort_state_btn);
        sortByState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Collections.sort(mergedList, new Comparator<Match>() {
                    @Override
                    public int compare(Match o1, Match o2) {
                        return o1.getJobState().compareTo(o2.getJobState());
                    }
                });
                editDialog.dismiss();
            }
        });

        TextView sortByRead = (TextView) dialogView.findViewById(R.id.tv_sort_read_btn);
        sortByRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Collections.sort(mergedList, new Comparator<Match>() {
                    @Override
                    public int compare(Match o1, Match o2) {
                        // Ordering by read state is delegated to Match.sortRead; sortUnread below
                        // does the same for unread.
                        return Match.sortRead(o1, o2);
                    }
                });
                editDialog.dismiss();
            }
        });

        TextView sortByUnread = (TextView) dialogView.findViewById(R.id.tv_sort_unread_btn);
        sortByUnread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Collections.sort(mergedList, new Comparator<Match>() {
                    @Override
                    public int compare(Match o1, Match o2) {
                        return Match.sortUnread(o1, o2);
                    }
                });
                editDialog.dismiss();
            }
        });

        TextView cancelDialog = (TextView) dialogView.findViewById(R.id.tv_sort_cancel_btn);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });

        // The click handlers read editDialog only when clicked, so creating it last still gives
        // them the dialog.
        editDialog = builder.create();
    }

    //read the arguments, then load matches locally by search terms or from the server
    void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // These argument values are read anew on every load.
            FROM_SCREEN = bundle.getString("FROM_SCREEN");
            ALERT_KEYWORD = bundle.getString("ALERT_KEYWORD");
            if (bundle.containsKey("KEYTERMS")) {
                keyTerms = bundle.getStringArray("KEYTERMS");
            }
        }

        // A recreated view loads again, so the previous load's matches are dropped first.
        mergedList.clear();
        // The server path builds its Match items by joining the server list against these stored
        // jobs.
        jobList = AppController.getInstance().getDBAccess().getJobs();
        // Once keyTerms is set, only the local database is queried and network state is not
        // checked.
        if (keyTerms != null) {
            getSpecificMatches();
        } else {
            if (BasicUtils.isNetworkAvailable(getActivity())) {
                offlineView.setVisibility(View.GONE);
                callJobMatchesPresenter();
            } else {
                // Offline with no search terms, nothing is loaded and the list keeps whatever it
                // held.
                offlineView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * All stored matches; after a local search its size, not the filtered count, goes to the
     * drawer counter.
     */
    List<Match> jobMatches = new ArrayList<>();

    /**
     * Runs the local search on a background task, with the loading view shown from onPreExecute
     * until onPostExecute.
     */
    void getSpecificMatches() {

        new AsyncTask<Void, Void, Void>() {

            // Filled in the background step and shown in the header by onPostExecute.
            String matchCountStr;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
                rvMatchList.setVisibility(View.GONE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                matchList = new ArrayList<>();

                jobMatches = AppController.getInstance().getDBAccess().getMatches();
                String sortBy;
                // For the read and unread keys the query is ordered by date_enter, and the read
                // ordering comes from the comparator in onPostExecute.
                if (keyTerms[4].equals("sort_read") || keyTerms[4].equals("sort_unread")) {
                    sortBy = "date_enter";
                } else {
                    sortBy = keyTerms[4];
                }

                // Entries 0 to 3 of keyTerms are passed as the query arguments, plus the chosen
                // ordering column.
                List<Match> matches = AppController.getInstance().getDBAccess().getMatchJobs(keyTerms[0], keyTerms[1], keyTerms[2], keyTerms[3], sortBy);
                // Keeps only results whose id is among the stored matches and takes the read flag
                // from the stored match. A query result of A, B, C with stored matches A (read)
                // and C (unread) gives matchList A read, C unread; a stored id listed twice adds
                // its result twice.
                for (int i = 0; i < matches.size(); i++) {
                    String linkId = matches.get(i).getId();

                    for (int j = 0; j < jobMatches.size(); j++) {
                        if (linkId.equals(jobMatches.get(j).getId())) {
                            matches.get(i).setRead(jobMatches.get(j).isRead());
                            matchList.add(matches.get(i));
                        }
                    }
                }

                matchCountStr = String.valueOf(matchList.size());

                // mergedList gets new Match objects, so later read and applied changes on them
                // leave the matchList items untouched.
                for (Match match : matchList) {
                    Match matchCopy = new Match();
                    matchCopy.setApplyLink(match.getApplyLink());
                    matchCopy.setId(match.getId());
                    matchCopy.setJobTitle(match.getJobTitle());
                    matchCopy.setJobDesc(match.getJobDesc());
                    matchCopy.setJobCity(match.getJobCity());
                    matchCopy.setJobState(match.getJobState());
                    matchCopy.setJobCategory(match.getJobCategory());
                    matchCopy.setJobEmploymentTerm(match.getJobEmploymentTerm());
                    matchCopy.setRead(match.isRead());
                    matchCopy.setDateEnterString(match.getDateEnterString());
                    matchCopy.setJobApplied(match.getJobApplied());
                    matchCopy.setDateApplied(match.getDateApplied());
                    matchCopy.setReference(match.getReference());
                    matchCopy.setEmail(match.getEmail());
                    matchCopy.setRead(match.isRead());
                    mergedList.add(matchCopy);
                }

                readCounter = 0;
                // Counts read items in the copies just added, which carry the same read flags as
                // matchList.
                for (Match m : mergedList) {
                    if (m.isRead()) {
                        readCounter++;
                    }
                }

                List<JobApplied> jobApplied = AppController.getInstance().getDBAccess().getJobApplied();
                // Applied records from the local table override the applied state and date of any
                // matching item.
                if (jobApplied != null && jobApplied.size() > 0 && mergedList != null && mergedList.size() > 0) {
                    for (JobApplied job : jobApplied) {
                        String jobId = job.getJobId();
                        String dateApplied = job.getApplyDate();

                        for (int i = 0; i < mergedList.size(); i++) {
                            if (jobId.equals(mergedList.get(i).getId())) {
                                mergedList.get(i).setDateApplied(dateApplied);
                                mergedList.get(i).setJobApplied("true");
                            }
                        }
                    }
                }

                // Each matchList item was copied once, so this equals the number of items added to
                // mergedList.
                matchCount = matchList.size();
                readCount = readCounter;
                int unreadCount = matchCount - readCount;
                // Replaces the plain count stored earlier with the full header text.
                matchCountStr = matchCount + " Matches, " + unreadCount + " Unread";
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                loadingView.setVisibility(View.GONE);
                tvMatchesCount.setText(matchCountStr);
                // An empty result shows the no-match view instead of the list.
                if (matchList.size() == 0) {
                    noMatchView.setVisibility(View.VISIBLE);
                    rvMatchList.setVisibility(View.GONE);
                } else {
                    rvMatchList.setVisibility(View.VISIBLE);
                    noMatchView.setVisibility(View.GONE);
                }
                // The final sort runs on the main thread after the list was filled in the
                // background step; its key order comes from sorting().
                Collections.sort(mergedList, new Comparator<Match>() {
                    @Override
                    public int compare(Match match1, Match match2) {

                        String date1 = BasicUtils.dateFormatter(match1.getDateEnterString());
                        Date date = BasicUtils.stringToDateFormat(date1);

                        String date2 = BasicUtils.dateFormatter(match2.getDateEnterString());
                        Date requiredDate = BasicUtils.stringToDateFormat(date2);

                        // Arguments are reversed so newer entry dates come first: an item entered
                        // later than the other gets a negative value and sorts ahead of it.
                        int dateWise = requiredDate.compareTo(date);
                        int titleWise = match1.getJobTitle().compareTo(match2.getJobTitle());
                        int stateWise = match1.getJobState().compareTo(match2.getJobState());
                        int cityWise = match1.getJobCity().compareTo(match2.getJobCity());

                        // An applied date is used only when the item's applied flag is set.
                        String dateApplied1 = match1.getJobApplied() != null ? match1.getDateApplied() : null;
                        String dateApplied2 = match2.getJobApplied() != null ? match2.getDateApplied() : null;

                        // Matches not applied for sort after applied ones, which go by applied
                        // date, oldest first. Two nulls count as equal, so the tie-breakers decide.
                        int appliedWise;
                        if (dateApplied1 == null && dateApplied2 == null) {
                            appliedWise = 0;
                        } else if (dateApplied1 == null) {
                            appliedWise = 1;
                        } else if (dateApplied2 == null) {
                            appliedWise = -1;
                        } else {
                            appliedWise = BasicUtils.stringToDateFormat(dateApplied1).compareTo(BasicUtils.stringToDateFormat(dateApplied2));
                        }

                        int unreadWise = Match.sortUnread(match1, match2);
                        int readWise = Match.sortRead(match1, match2);

                        return sorting(dateWise, titleWise, stateWise, cityWise, appliedWise, unreadWise, readWise);
                    }
                });
                // Reports the size of all stored matches, not of the filtered list.
                mCallback.updateDrawerMatchCounter(jobMatches.size());
            }
        }.execute();
    }

    /**
     * Returns the first non-zero comparison in the priority order chosen by the sort key. Under
     * "job_state", two items in the same state fall through to dateWise, so the newer one comes
     * first. An unknown key uses the date_enter order.
     */
    private int sorting(int dateWise, int titleWise, int stateWise, int cityWise, int appliedWise, int unreadWise, int readWise) {
        // Without search terms the key defaults to "date_enter".
        String sort = (keyTerms != null ? keyTerms[4] : "date_enter");
        switch (sort) {
            case "date_enter":
                if (dateWise != 0) {
                    return dateWise;
                } else if (titleWise != 0) {
                    return titleWise;
                } else if (stateWise != 0) {
                    return stateWise;
                } else {
                    return cityWise;
                }
            case "job_state":
                if (stateWise != 0) {
                    return stateWise;
                } else if (dateWise != 0) {
                    return dateWise;
                } else if (titleWise != 0) {
                    return titleWise;
                } else {
                    return cityWise;
                }
            case "job_city":
                if (cityWise != 0) {
                    return cityWise;
                } else if (dateWise != 0) {
                    return dateWise;
                } else if (titleWise != 0) {
                    return titleWise;
                } else {
                    return stateWise;
                }
            case "sort_unread":
                if (unreadWise != 0) {
                    return unreadWise;
                } else if (dateWise != 0) {
                    return dateWise;
                } else if (titleWise != 0) {
                    return titleWise;
                } else if (stateWise != 0) {
                    return stateWise;
                } else {
                    return cityWise;
                }
            case "sort_read":
                if (readWise != 0) {
                    return readWise;
                } else if (dateWise != 0) {
                    return dateWise;
                } else if (titleWise != 0) {
                    return titleWise;
                } else if (stateWise != 0) {
                    return stateWise;
                } else {
                    return cityWise;
                }
            case "date_applied":
                if (appliedWise != 0) {
                    return appliedWise;
                } else if (dateWise != 0) {
                    return dateWise;
                } else if (titleWise != 0) {
                    return titleWise;
                } else if (stateWise != 0) {
                    return stateWise;
                } else {
                    return cityWise;
                }
            default:
                if (dateWise != 0) {
                    return dateWise;
                } else if (titleWise != 0) {
                    return titleWise;
                } else if (stateWise != 0) {
                    return stateWise;
                } else {
                    return cityWise;
                }
        }
    }

    /**
     * The callbacks take the server result and toggle the loading indicator; the shown code only
     * constructs the presenter.
     */
    private void callJobMatchesPresenter() {
        presenter = new JobMatchesPresenter(MainActivity.getInstance(), new JobMatchesPresenter.JobMatchesView() {
            @Override
            public void onSuccessRequest(List<JobMatches> jobMatchesList, ArrayList<String> keyword, int matchCount, int readCount) {
                // Saves the server's keywords on MainActivity, where onJobOpen reads them for the
                // detail screen.
                MainActivity.getInstance().setKeyword(keyword);
                initMatchLists(jobMatchesList, readCount);
            }

            @Override
            public void showLoading() {
                rvMatchList.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideLoading() {
                loadingView.setVisibility(View.GONE);
                rvMatchList.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initMatchLists(List<JobMatches> jobMatchesList, int serverReadCount) {
        // Clears the stored matches before storing this result, so a later local search joins
        // against the latest server list.
        AppController.getInstance().getDBAccess().removeMatches();
        // The count comes from the server list size and the read count from the server, so ids
        // with no stored job still count in the header.
        matchCount = jobMatchesList.size();
        readCount = serverReadCount;
        int unreadCount = matchCount - readCount;
        String tvString = matchCount + " Matches, " + unreadCount + " Unread";

        for (JobMatches jobMatches : jobMatchesList) {
            String linkId = jobMatches.getJobId();
            boolean isRead = jobMatches.getRead();

            // A server match whose job id is not in jobList adds nothing to mergedList.
            for (Job job : jobList) {
                if (linkId.equals(job.getId())) {
                    Match match = new Match();
                    match.setId(job.getId());
                    match.setJobTitle(job.getJobTitle());
                    match.setJobDesc(job.getJobDesc());
                    match.setJobCity(job.getJobCity());
                    match.setJobState(job.getJobState());
                    match.setJobCategory(job.getJobCategory());
                    match.setJobEmploymentTerm(job.getJobEmploymentTerm());
                    match.setRead(isRead);
                    match.setDateEnterString(job.getDateEnterString());
                    match.setJobApplied(job.getJobApplied());
                    match.setDateApplied(job.getDateApplied());
                    match.setReference(job.getReference());
                    match.setEmail(job.getEmail());
                    match.setApplyLink(job.getApplyLink());
                    // Each joined match is stored one at a time, building the table the local
                    // search reads.
                    AppController.getInstance().getDBAccess().storeMatches(match);
                    mergedList.add(match);
                }
            }
        }

        List<JobApplied> jobApplied = AppController.getInstance().getDBAccess().getJobApplied();
        // Same override as in the local search: applied records set the applied date and flag on
        // matching items.
        if (jobApplied != null && jobApplied.size() > 0 && mergedList != null && mergedList.size() > 0) {
            for (JobApplied job : jobApplied) {
                String jobId = job.getJobId();
                String dateApplied = job.getApplyDate();

                for (int i = 0; i < mergedList.size(); i++) {
                    if (jobId.equals(mergedList.get(i).getId())) {
                        mergedList.get(i).setDateApplied(dateApplied);
                        mergedList.get(i).setJobApplied("true");
                    }
                }
            }
        }

        tvMatchesCount.setText(tvString);
        if (jobMatchesList.size() == 0) {
            noMatchView.setVisibility(View.VISIBLE);
            rvMatchList.setVisibility(View.GONE);
        } else {
            rvMatchList.setVisibility(View.VISIBLE);
            noMatchView.setVisibility(View.GONE);
        }

        // keyTerms is null on this path, so sorting() applies the date_enter order: newest first,
        // then title, state and city.
        Collections.sort(mergedList, new Comparator<Match>() {
            @Override
            public int compare(Match lhs, Match rhs) {
                String date1 = BasicUtils.dateFormatter(lhs.getDateEnterString());
                Date date = BasicUtils.stringToDateFormat(date1);

                String date2 = BasicUtils.dateFormatter(rhs.getDateEnterString());
                Date requiredDate = BasicUtils.stringToDateFormat(date2);

                int dateWise = requiredDate.compareTo(date);
                int titleWise = lhs.getJobTitle().compareTo(rhs.getJobTitle());
                int stateWise = lhs.getJobState().compareTo(rhs.getJobState());
                int cityWise = lhs.getJobCity().compareTo(rhs.getJobCity());
                int appliedWise = lhs.getDateApplied().compareTo(rhs.getDateApplied());
                int unreadWise = Match.sortUnread(lhs, rhs);
                int readWise = Match.sortRead(lhs, rhs);
                return sorting(dateWise, titleWise, stateWise, cityWise, appliedWise, unreadWise, readWise);
            }
        });

        // Hands the sorted list to the adapter to render.
        matchAdapter.updateData(mergedList);
        // Reports the server list size, which counts matches with no stored job too.
        mCallback.updateDrawerMatchCounter(jobMatchesList.size());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == JOB_MATCHES_REQUEST_CODE) {
            // Only result code 1 is handled here, and it also clears isJobOpen so another job can
            // be opened.
            if (resultCode == 1) {
                isJobOpen = false;
                String isSuccess = data.getStringExtra("is_apply_success");
                String date_applied = data.getStringExtra("apply_date");
                String job_id = data.getStringExtra("job_id");

                // On a successful application the item with the returned job id gets the applied
                // date and flag, and the adapter redraws.
                if (isSuccess != null && isSuccess.equals("true")) {
                    for (int i = 0; i < mergedList.size(); i++) {
                        if (mergedList.get(i).getId().equals(job_id)) {
                            mergedList.get(i).setDateApplied(date_applied);
                            mergedList.get(i).setJobApplied("true");
                            matchAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void searchResultCount(int count) {

    }

    @Override
    public void noSearchResult() {

    }
}
