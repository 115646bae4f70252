/*
 * Handles incoming push messages: the data payload's "type" key chooses a refresh, and a
 * notification is shown from the "title" and "body" data keys for every message. For "new_jobs",
 * refreshJobs reads the last sync time and checkForLatest asks the server whether newer jobs
 * exist. If they do, getData clears the stored entries, downloads every job page into jobList,
 * stores it and saves a new sync time. For "new_matches", refreshMatches fetches the user's
 * matches and keywords, then copies job details from jobList into mergedList for each job whose ID
 * equals a match's ID. The lists and page count are fields shared by these background tasks.
 */
package com.lanletia.firebase;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanletia.AppController;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Job;
import com.lanletia.models.Match;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;
import com.lanletia.network.ApiEndpoint;
import com.lanletia.network.Consts;
import com.lanletia.network.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

public class LanleTiaMessagingService extends FirebaseMessagingService {

    private static final String TAG = "LanleTiaMessagingService";
    private List<Match> matchList;
    private List<Match> mergedList = new ArrayList<>();
    private int noOfJobPages;
    private ArrayList<String> keywords = new ArrayList<>();
    ArrayList<Job> jobList = new ArrayList<>();
    private int currentPage = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Notification payloads are only logged, and the notification that is shown comes from the
        // data map.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        String type = remoteMessage.getData().get("type");
        // Comparing from the literal side covers a missing "type" key: it yields null, matches
        // neither branch, and no refresh starts.
        if("new_jobs".equals(type)) {
            refreshJobs();
        }
        else if("new_matches".equals(type)) {
            refreshMatches();
        }

        // Runs for every message type right after the refresh tasks were started, so the
        // notification does not wait for them to finish.
        NotifManager.sendNotification(LanleTiaMessagingService.this,
                remoteMessage.getData().get("title"),
                remoteMessage.getData().get("body"));
    }

    private void refreshJobs() {
        long dateInMillis;
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this);
        // getData saves this same key after a full download, so the check is made against the time
        // of the last job download.
        dateInMillis = preferenceHelper.getLong("com.lanletia.fragments.DATE_IN_MS");

        checkForLatest(dateInMillis);
    }

    private void refreshMatches() {
        new AsyncTask<Void, Void, Void>() {
            String matchCountStr;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // The database read happens on the worker thread, and without a stored user the
                // task does nothing.
                User user = AppController.getInstance().getDBAccess().getUser();

                if (user != null) {
                    matchList = APIConnections.getMatches(user);
                    keywords = APIConnections.getKeywords(user);
                    for (String keyword : keywords) {
                        System.out.println("KEYWORD: " + keyword);
                    }

                    Match match;
                    Match newMatch = new Match();
                    newMatch.setRead(false);

                    // For example, 12 matches and 3 unread give "12 Matches, 3 Unread".
                    matchCountStr = matchList.size() + " Matches, " + APIConnections.getMatchCount() + " Unread";


                    // jobList holds the jobs from the latest getData run in this service instance,
                    // and before any run it is the initial empty list, so nothing is merged.
                    if(jobList != null) {
                        // Compares every job with every match by ID, so 100 jobs and 20 matches
                        // take 2000 comparisons. Each pair with equal IDs adds one entry built
                        // from the job's details and the match's read state.
                        for(Job iJob : jobList) {
                            for(Match iMatch : matchList) {
                                if(iJob.getId().equals(iMatch.getId())) {
                                    match = new Match();
                                    match.setId(iJob.getId());
                                    match.setJobTitle(iJob.getJobTitle());
                                    match.setJobDesc(iJob.getJobDesc());
                                    match.setJobCity(iJob.getJobCity());
                                    match.setJobState(iJob.getJobState());
                                    match.setJobCategory(iJob.getJobCategory());
                                    match.setJobEmploymentTerm(iJob.getJobEmploymentTerm());
                                    match.setRead(iMatch.isRead());
                                    match.setDateEnterString(iJob.getDateEnterString());
                                    match.setJobApplied(iJob.getJobApplied());
                                    match.setDateApplied(iJob.getDateApplied());
                                    match.setReference(iJob.getReference());
                                    match.setEmail(iJob.getEmail());

                                    mergedList.add(match);
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }

        }.execute();
    }

    private void checkForLatest(long dateInMillis) {
        // Copied into a final local so the anonymous task can capture it. The task's own field can
        // then be reassigned in onPostExecute.
        final long currentDateInMillis = dateInMillis;
        new AsyncTask<Void, Void, Void>() {
            int jobCount;
            int matchCount;
            int keyWordCount;
            long dateInMillis = currentDateInMillis;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The job count depends only on the saved timestamp. Keyword and match counts are
                // fetched only when a user is stored, and otherwise stay 0.
                jobCount = APIConnections.checkLatestJob(AppController.getInstance(),
                        dateInMillis);
                User user = AppController.getInstance().getDBAccess().getUser();
                if(user != null) {
                    keyWordCount = APIConnections.getKeywordCount(user);
                    matchCount = APIConnections.getMatchesCount(user);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, so the stored entries are deleted before
                // getData starts. The new timestamp is taken now, before the download, and is the
                // value getData saves at the end.
                if (jobCount > 0) {
                    AppController.getInstance().getDBAccess().deleteEntries();
                    dateInMillis = System.currentTimeMillis();
                    getData(dateInMillis);
                }
            }
        }.execute();
    }

    void getData(final long currentDateInMillis) {
        System.out.println("GET DATA IN MESSAGING SERVICE");
        new AsyncTask<Void, Void, Void>() {
            List<Job> jobs;
            int jobCnt;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Replaces jobList on the main thread before the worker starts, so the download
                // fills a new list instead of appending to the old one. refreshMatches reads
                // whichever list is current.
                jobList = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... params) {
                jobCnt = APIConnections.getJobCount();

                if (jobCnt != 0) {
                    // Ten jobs per page, so 25 jobs give ceil(2.5) = 3. If the count is 0, the
                    // previous noOfJobPages stays, which is initially 0.
                    noOfJobPages = (int) Math.ceil(APIConnections.getJobCount() / 10.0);
                }


                // Pages are numbered from 0 and the bound is inclusive, so with noOfJobPages of 3
                // the loop requests pages 0 through 3, and with 0 it still requests one page. Each
                // page number is appended to Consts._API_GET_JOBS, and blockingFirst waits on this
                // worker thread for each page in turn.
                for (int i = 0; i <= noOfJobPages; i++) {
                    jobs = RetrofitClient.getRetrofitClient().create(ApiEndpoint.class)
                            .getJobs(Consts._API_GET_JOBS + i).blockingFirst();
                    jobList.addAll(jobs);
                }

                // All pages are stored in one call after the last one arrives.
                AppController.getInstance().getDBAccess().storeJobList(jobList);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(AppController.getInstance());
                // Saved only after the download and store have finished, so the next refreshJobs
                // passes this time to checkLatestJob.
                preferenceHelper.save("com.lanletia.fragments.DATE_IN_MS", currentDateInMillis);

                AppController.getInstance().getDBAccess().updateCityStates();

            }
        }.execute();
    }


}
