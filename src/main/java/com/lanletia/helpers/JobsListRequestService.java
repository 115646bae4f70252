/*
 * Downloads the job list page by page on the worker thread and sends it in batches as local
 * broadcasts under NOTIFICATION, with IS_FINISH marking the last one. publishResults starts a
 * fresh list after each send, so every broadcast carries only the jobs gathered since the previous
 * one, and receivers have to append them. The static isIntentServiceRunning flag stays set for the
 * whole fetch and is cleared at the end or in onDestroy.
 */
package com.lanletia.helpers;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.lanletia.models.Job;
import com.lanletia.network.APIConnections;
import com.lanletia.network.ApiEndpoint;
import com.lanletia.network.Consts;
import com.lanletia.network.RetrofitClient;

import java.util.ArrayList;

public class JobsListRequestService extends IntentService {
    public static final String NOTIFICATION = "JOB_LIST_REQUEST_SERVICE";
    public static final String JOB_LIST = "job_list";
    public static final String IS_FINISH = "is_finish";
    public static final String JOB_COUNT = "job_count";
    public static final String TOTAL_JOB_COUNT = "total_job_count";
    /**
     * Both hold the same job count, and every broadcast sends them unchanged.
     */
    int jobCnt, totalJobs;
    int noOfJobPages;
    public static boolean isIntentServiceRunning = false;


    ArrayList<Job> jobList;

    public JobsListRequestService() {
        super("JobsListRequestService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If the process is killed after this returns, the system restarts the service and
        // redelivers the last intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // An intent that arrives while the flag is set is dropped without any broadcast.
        if (!isIntentServiceRunning) {
            isIntentServiceRunning = true;
            jobCnt = APIConnections.getJobCount();
            totalJobs = APIConnections.getJobCount();
            jobList = new ArrayList<>();
            if (jobCnt != 0) {
                // Pages hold ten jobs and the count is rounded up: 95 jobs give ceil(9.5) = 10,
                // and the loop below requests pages 0 to 10, eleven calls. With a count of 0 this
                // is skipped, and noOfJobPages keeps its earlier value, 0 on a first run, so only
                // page 0 is requested.
                noOfJobPages = (int) Math.ceil((APIConnections.getJobCount() / 10.0));
            }

            for (int i = 0; i <= noOfJobPages; i++) {
                // blockingFirst holds the worker thread until the page arrives. The page index is
                // appended to the endpoint path.
                jobList.addAll(RetrofitClient.getRetrofitClient().create(ApiEndpoint.class)
                        .getJobs(Consts._API_GET_JOBS + i).blockingFirst());
                // Before the last pass, the first page and every 50 jobs gathered since the last
                // broadcast are published unfinished; the last pass publishes the finished one.
                if (i == 0 && i < noOfJobPages){
                    publishResults(false);
                } else if ((jobList.size() % 50) == 0 && i < noOfJobPages) {
                    publishResults(false);
                } else if (i == noOfJobPages) {
                    // Cleared before the final broadcast, so a receiver reacting to it already
                    // sees the service as not running.
                    isIntentServiceRunning = false;
                    publishResults(true);
                    stopSelf();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleared here too, so a stop before the last page does not leave the flag set for a later
        // start.
        isIntentServiceRunning = false;
        super.onDestroy();
    }

    private void publishResults(boolean isFinish) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(JOB_LIST, jobList);
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(IS_FINISH, isFinish);
        intent.putExtra(JOB_COUNT, jobCnt);
        intent.putExtra(TOTAL_JOB_COUNT, totalJobs);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // A new list after every send, so the list already handed to the broadcast is not added to
        // later.
        jobList = new ArrayList<>();
    }
}
