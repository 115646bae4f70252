/*
 * When the Firebase registration token is refreshed, the service reads the new token, looks up the
 * stored user and posts that user's name, email and token to the member update endpoint on a
 * background AsyncTask. sendRegistrationToServer stores the user in the user field, and
 * updateUserApi later reads that field on the worker thread to pick the request URL, so the lookup
 * has to come first. The upload only starts when a user is stored. Only the success flag from the
 * JSON reply is kept, and request or parse failures are printed and dropped.
 */
package com.lanletia.firebase;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LanleTiaFbInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "LanleTiaFbInstanceIdService";
    boolean success = false;
    private User user;

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // An empty location ID is passed here, and the saved office preference is read later
        // instead.
        sendRegistrationToServer(refreshedToken, "");
    }

    private void sendRegistrationToServer(String token, String locationId) {
        // Kept in a field because updateUserApi reads it on the background thread to build the
        // request URL.
        user = AppController.getInstance().getDBAccess().getUser();
        if (user != null) {
            String officeId = "";
            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(MainActivity.getInstance());

            // officeId stays empty unless an office was saved under "selected_nearest_office". It
            // is passed on as the location ID, which updateUserApi uses only when it has to create
            // a user.
            if (preferenceHelper.contains("selected_nearest_office")) {
                officeId = preferenceHelper.getString("selected_nearest_office");
            }

            System.out.println("USER IS NOT NULL");
            String fullName, userMail, phoneNo;
            fullName = user.firstName + " " + user.lastName;
            userMail = user.email;
            phoneNo = user.phone;

            updateUser(user.firstName, user.lastName, userMail, token, officeId);

        }
    }

    /**
     * Makes a blocking network call, so it must run off the main thread, which updateUser
     * arranges.
     */
    private void updateUserApi(String fName, String lName, String userMail, String deviceToken, String locationId) {
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("first_name", fName)
                .add("last_name", lName)
                .add("emailIntent", userMail)
                .add("platform", "android")
                .add("firebase_token", deviceToken)
                .build();
        Request setUserRequest;

        // Reads the field set by sendRegistrationToServer, and the URL ends with that user's ID,
        // so user 42 posts to updatemember/42.
        if (user != null) {
            setUserRequest = new Request.Builder()
                    .url("https://api.example/app/updatemember/" + user.userID)
                    .post(requestBody)
                    .build();
        } else {
            // No stored user yet: create one first, then update the newly stored user
            APIConnections.createUserApi(AppController.getInstance().getDBAccess(), locationId);
            setUserRequest = new Request.Builder()
                    .url("https://api.example/app/updatemember/" + AppController.getInstance().getDBAccess()
                            .getUser().userID)
                    .post(requestBody)
                    .build();
        }
        Response response;
        try {
            // execute() blocks this worker thread until the reply arrives, and a non-2xx reply is
            // closed without its body being read.
            response = client.newCall(setUserRequest).execute();
            if (response.isSuccessful()) {
                String res = response.body().string();
                try {
                    JSONObject result = new JSONObject(res);
                    // Only a JSON body with a boolean "success" key sets the flag; a missing key
                    // or a malformed body throws JSONException, which is printed and leaves
                    // success unchanged.
                    success = result.getBoolean("success");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs updateUserApi on an AsyncTask worker thread so the blocking call stays off the main
     * thread. onPostExecute does nothing, so the outcome is visible only through the success
     * field.
     */
    private void updateUser(final String fName, final String lName, final String userMail, final String deviceToken, final String locationId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                updateUserApi(fName, lName, userMail, deviceToken, locationId);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        }.execute();
    }

}
