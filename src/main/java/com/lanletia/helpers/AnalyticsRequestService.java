/*
 * The logs and the user are read from the database on the main thread during onCreate. Only the
 * upload runs in an AsyncTask, and its result comes back on the main thread. There the logs are
 * deleted if the upload succeeded, and the service stops. onHandleIntent only prints a line and
 * plays no part in the upload.
 */
package com.lanletia.helpers;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lanletia.AppController;
import com.lanletia.database.DBAccess;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;

import java.util.List;

/**
 * Runs all its work from onCreate rather than onHandleIntent: any stored analytic logs are sent
 * for the current user, then cleared once the upload succeeded, and the service stops itself.
 */
public class AnalyticsRequestService extends IntentService {


    public AnalyticsRequestService() {
        super("AnalyticsRequestService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final DBAccess dbAccess = AppController.getInstance().getDBAccess();
        final List analyticLogs = dbAccess.getAnalyticLogs();
        final User user = AppController.getInstance().getDBAccess().getUser();

        // A null or empty log list sends nothing and stops the service at once.
        if (analyticLogs != null && analyticLogs.size() > 0) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs off the main thread. The boolean returned here is the value
                    // onPostExecute receives as isSuccess.
                    return APIConnections.analyticsForJobListAlertsAndMatches(user.userID , analyticLogs);
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    Log.d("analytics", isSuccess.toString()+" // LOG DATA SENT = "+analyticLogs.size()+" // USER ID = "+user.userID );
                    // Logs that were not sent stay stored for the next run.
                    if (isSuccess) dbAccess.deleteAnalyticLogs();
                    // The service stops whatever the upload outcome, so a failed run does not keep
                    // it alive.
                    stopSelf();
                }
            }.execute();

        } else {
            stopSelf();
        }

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If the process is killed after this returns, the system restarts the service and hands
        // it the last intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        System.out.println("ANALYTICS SERVICE HANDLE INTENT.");
    }

    @Override
    public void onDestroy() {
        System.out.println("ANALYTICS SERVICE STOPPED.");
        super.onDestroy();
    }
}
