/*
 * Static helpers that call the jobs backend over HTTP with the application's shared OkHttpClient
 * and turn its JSON replies into app models, preference entries and local database rows. Each
 * method builds one or two requests and runs them synchronously with execute(). On an IOException,
 * a non-2xx status or a JSONException it prints the stack trace and returns its default (false, 0,
 * an empty string, or an empty or partly filled list) instead of throwing. Keyword changes first
 * read the member's current keywords from the server, merge or remove locally, then post the whole
 * comma-joined list back. getMatches also records the unread count in a static field that
 * getMatchCount later returns.
 */
package com.lanletia.network;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.database.DBAccess;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.AnalyticLogs;
import com.lanletia.models.Career;
import com.lanletia.models.Contact;
import com.lanletia.models.Match;
import com.lanletia.models.SmsSettings;
import com.lanletia.models.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIConnections {

    /**
     * Unread matches counted by the latest getMatches call, which sets it to 0 before fetching. It
     * is static and unsynchronized, so every caller in the process shares one value, and a failed
     * fetch leaves it at 0 rather than at the previous total.
     */
    private static int matchCount;

    /**
     * Registers a new member for the given location and saves the server-issued identity locally.
     * Nothing is stored when the request fails, the status is not 2xx, success is false or either
     * returned key is missing. Methods such as markAsRead and removeKeyword later read the user id
     * from the stored User, so they depend on this having succeeded at some point.
     */
    public static void createUserApi(DBAccess dbAccess, String locationID) {

        // The client comes from the AppController application reached through
        // MainActivity.getInstance(), so this needs that activity instance to exist.
        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();
        // Only location_id carries a caller value; the company id is fixed, and every profile
        // field, including firebase_token, is sent as an empty string.
        FormBody body = new FormBody.Builder()
                .add("company_id", "aap")
                .add("first_name", "")
                .add("last_name", "")
                .add("emailIntent", "")
                .add("password", "")
                .add("resume", "")
                .add("keywords", "")
                .add("platform", "android")
                .add("firebase_token", "")
                .add("location_id", locationID)
                .build();

        Request request = new Request.Builder()
                .url("https://jobs-api.example/app/addmember")
                .post(body)
                .build();

        try {
            // execute() blocks the calling thread until the reply arrives or fails, so this, like
            // every method here, must run off the Android main thread.
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject result = new JSONObject(jsonData);
                    // getBoolean throws JSONException when success is absent, which lands in the
                    // catch and leaves the database untouched.
                    boolean success = result.getBoolean("success");
                    if (success) {
                        String user_id = result.getString("user_id");
                        String appToken = result.getString("app_token");
                        // Only the third argument (the returned user_id) and the twelfth (the
                        // returned app_token) come from the reply; every other User field is
                        // stored as an empty string.
                        User user = new User("", "", user_id, "", "", "", "", "", "", "", "", appToken, "");
                        dbAccess.storeUser(user);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //API for getting Contacts
    public static ArrayList<Contact> getContactsInfo() {

        // Fetches the company's location record, saves its name, id and channel into preferences,
        // and both stores each location as a Contact row and returns it. Contacts are handled one
        // at a time, so a JSONException partway through the array leaves the earlier ones stored
        // and returned while the rest are dropped; a failure before the loop returns an empty
        // list.
        ArrayList<Contact> locationDetailsList = new ArrayList<>();

        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(MainActivity.getInstance());

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        // DBAccess is taken from the same AppController instance as the client, so contacts land
        // in the application's single database access object.
        DBAccess dbAccess = ((AppController)
                MainActivity.getInstance().getApplication()).getDBAccess();

        Request request = new Request.Builder()
                .url("https://jobs-api.example/api/location/aap")
                .build();

        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject result = new JSONObject(jsonData);
                    boolean success = result.getBoolean("success");
                    // When success is false nothing is saved and the list comes back empty, the
                    // same result as a network failure.
                    if (success) {

                        JSONObject resultObject = result.getJSONObject("data");

                        // storing company data to shared preference
                        String companyName = resultObject.getString("name");
                        String companyId = resultObject.getString("company_id");
                        String companyChannel = resultObject.getString("channel");

                        // The three preference writes happen before company_details is read, so
                        // they persist even when that array is missing or malformed and no contact
                        // gets stored.
                        preferenceHelper.save("com.lanletia.COMPANY_NAME", companyName);
                        preferenceHelper.save("com.lanletia.COMPANY_ID", companyId);
                        preferenceHelper.save("com.lanletia.COMPANY_CHANNEL", companyChannel);

                        // storing contacts to sqlite database
                        JSONArray locationDetailsArray = resultObject.getJSONArray("company_details");
                        // Every field except email is read with getString, so one location lacking
                        // any of them throws and ends the loop through the JSONException catch.
                        for (int i = 0; i < locationDetailsArray.length(); i++) {
                            JSONObject jsonObject = locationDetailsArray.getJSONObject(i);
                            Contact contact = new Contact();
                            contact.setId(jsonObject.getString("id"));
                            contact.setName(jsonObject.getString("name"));
                            contact.setAddress(jsonObject.getString("address"));
                            contact.setAddressTwo(jsonObject.getString("address_second"));
                            contact.setCity(jsonObject.getString("city"));
                            contact.setState(jsonObject.getString("state"));
                            contact.setZip(jsonObject.getString("zip"));
                            contact.setPhone(jsonObject.getString("phone"));
                            contact.setGeoLat(jsonObject.getString("latitude"));
                            contact.setGeoLong(jsonObject.getString("longitude"));
                            contact.setWebsiteUrl(jsonObject.getString("url"));
                            // email is optional: when the key is absent the Contact keeps whatever
                            // its constructor set.
                            if (jsonObject.has("email")) {
                                contact.setEmail(jsonObject.getString("email"));
                            }
                            contact.setUpdatedAt(jsonObject.getString("updated_at"));

                            // Each contact is stored before it is added to the returned list, so
                            // the list never holds an entry for which storeContacts was not
                            // called.
                            dbAccess.storeContacts(contact);
                            locationDetailsList.add(contact);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return locationDetailsList;
    }

    //API for getting office locations
    public static ArrayList<Contact> getOfficeLocation() {

        // Reads the same location endpoint as getContactsInfo but only builds Contact objects in
        // memory; nothing goes to preferences or the database. The client is fetched through
        // AppController.getInstance() rather than through MainActivity.
        ArrayList<Contact> locationDetailsList = new ArrayList<>();

        OkHttpClient myHttpClient = AppController.getInstance().getMyHttpClient();

        Request request = new Request.Builder()
                .url("https://jobs-api.example/api/location/aap")
                .build();

        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject result = new JSONObject(jsonData);
                    boolean success = result.getBoolean("success");
                    if (success) {

                        JSONObject resultObject = result.getJSONObject("data");

                        // company data must be present, otherwise the response is treated as invalid
                        resultObject.getString("name");
                        // The three values are discarded; only getString's JSONException on a
                        // missing name, company_id or channel matters, sending control to the
                        // catch and returning an empty list.
                        resultObject.getString("company_id");
                        resultObject.getString("channel");

                        // it means that the company do not have any locations registered
                        if (!resultObject.has("company_details")) {
                            // An absent array means no registered locations and returns the empty
                            // list before getJSONArray, which would otherwise throw and take the
                            // catch path instead.
                            return locationDetailsList;
                        }
                        JSONArray locationDetailsArray = resultObject.getJSONArray("company_details");
                        for (int i = 0; i < locationDetailsArray.length(); i++) {
                            JSONObject jsonObject = locationDetailsArray.getJSONObject(i);
                            Contact contact = new Contact();
                            contact.setId(jsonObject.getString("id"));
                            contact.setName(jsonObject.getString("name"));
                            contact.setAddress(jsonObject.getString("address"));
                            contact.setAddressTwo(jsonObject.getString("address_second"));
                            contact.setCity(jsonObject.getString("city"));
                            contact.setState(jsonObject.getString("state"));
                            contact.setZip(jsonObject.getString("zip"));
                            contact.setPhone(jsonObject.getString("phone"));
                            contact.setGeoLat(jsonObject.getString("latitude"));
                            contact.setGeoLong(jsonObject.getString("longitude"));
                            contact.setWebsiteUrl(jsonObject.getString("url"));
                            if (jsonObject.has("email")) {
                                contact.setEmail(jsonObject.getString("email"));
                            }

                            // isNull is true both for an absent key and for JSON null, so the flag
                            // is set only when a value is present; optInt then gives 0 for a value
                            // that is not numeric, e.g. "abc" gives 0 while 1 or "1" gives 1.
                            if (!jsonObject.isNull("is_corporate_office")) {
                                contact.setIsCorporateOffice(jsonObject.optInt("is_corporate_office"));
                            }

                            contact.setUpdatedAt(jsonObject.getString("updated_at"));

                            // Contacts are collected in the server's order; a JSONException on a
                            // later entry keeps the ones already added.
                            locationDetailsList.add(contact);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return locationDetailsList;
    }

    /**
     * API call for getting email
     */
    public static String getEmailFromAPI() {
        // Returns the email of the first listed location, or an empty string when the request
        // fails, success is false, the array is empty or that entry has no email.
        String email = "";

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        Request request = new Request.Builder()
                .url("https://jobs-api.example/api/location/aap")
                .build();

        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject result = new JSONObject(jsonData);
                    boolean success = result.getBoolean("success");
                    if (success) {
                        JSONObject resultObject = result.getJSONObject("data");
                        // Unlike getOfficeLocation, a missing company_details throws here and ends
                        // in the catch with the empty default.
                        JSONArray locationDetailsArray = resultObject.getJSONArray("company_details");
                        if (locationDetailsArray.length() != 0) {
                            JSONObject jsonObject = locationDetailsArray.getJSONObject(0);
                            // optString returns an empty string for a missing email instead of
                            // throwing, so that case keeps the default too.
                            email = jsonObject.optString("email");
                        }
                        // Written to standard output, which Android routes to the log; it runs for
                        // every successful reply, including an empty result.
                        System.out.println("API EMAIL: " + email);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return email;
    }

    /**
     * API call for getting phone number
     */
    public static String getPhoneFromAPI() {
        // Same lookup as getEmailFromAPI but for the phone of the first location, giving an empty
        // string in the same failure cases.
        String phone = "";

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        Request request = new Request.Builder()
                .url("https://jobs-api.example/api/location/aap")
                .build();

        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject result = new JSONObject(jsonData);
                    boolean success = result.getBoolean("success");
                    if (success) {
                        JSONObject resultObject = result.getJSONObject("data");
                        JSONArray locationDetailsArray = resultObject.getJSONArray("company_details");
                        if (locationDetailsArray.length() != 0) {
                            JSONObject jsonObject = locationDetailsArray.getJSONObject(0);
                            // check if has phone then get the phone
                            if (jsonObject.has("phone")) {
                                // getString is used directly because has() has just confirmed the
                                // key; a missing phone leaves the default without an exception.
                                phone = jsonObject.getString("phone");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return phone;
    }

    /**
     * API call for getting sms settings
     */
    public static SmsSettings getSmsSettingsFromAPI() {
        // Never returns null: a fresh SmsSettings is returned even when nothing could be read,
        // with its fields left as the constructor set them.
        SmsSettings smsSettings = new SmsSettings();

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        Request request = new Request.Builder()
                .url("https://jobs-api.example/api/sms-settings/aap")
                .build();

        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    // No success flag is checked; the reply object itself holds the settings. Each
                    // optString turns a missing key into an empty string, so only a body that is
                    // not a JSON object reaches the catch, and then no setter runs.
                    JSONObject result = new JSONObject(jsonData);
                    smsSettings.setNumber(result.optString("number"));
                    smsSettings.setMessage(result.optString("message"));
                    smsSettings.setJobFields(result.optString("job_fields"));
                    smsSettings.setMemberFields(result.optString("member_fields"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return smsSettings;
    }

    /**
     * API call for getting the total job count of the company
     */
    public static int getJobCount() {
        // Returns the company's job total from the count endpoint, or 0 on any failure, which a
        // caller cannot tell apart from a real count of zero.
        int jobCount = 0;

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        Request request = new Request.Builder()
                .url("https://jobs-api.example/admin/company/count/aap")
                .build();

        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject result = new JSONObject(jsonData);
                    // getInt also accepts a numeric string such as "12"; a missing or non-numeric
                    // total throws and keeps 0.
                    jobCount = result.getInt("total");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return jobCount;
    }

    /**
     * Adds one keyword to the member's list and resubmits the whole profile tagged with the chosen
     * location's coordinates. Steps run in order: find the location among the stored contacts,
     * read the current keywords from the server, merge, then post. Returns true only when the
     * update reply says success; a failed keyword read stops it before any update is sent.
     * locationId must not be null, since equals is called on it.
     */
    public static boolean updateUserKeywords(User user, String keywords, String locationId) {
        boolean result = false;

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();


        // get coordinates
        DBAccess dbAccess = ((AppController)
                MainActivity.getInstance().getApplication()).getDBAccess();
        // Coordinates come from contacts stored earlier, for example by getContactsInfo; when none
        // has this id, empty coordinates are sent.
        List<Contact> contacts = dbAccess.getDBContacts();

        // Fallback when no id matches: an empty Contact whose null coordinates become empty
        // strings below.
        Contact mContact = new Contact();

        // get user selected location
        for (Contact contact : contacts) {
            // Ids are compared as strings and the first match wins.
            if (locationId.equals(contact.getId())) {
                mContact = contact;
                // leave the loop
                break;
            }
        }

        String longitude = "";
        if (mContact.getGeoLong() != null) {
            longitude = mContact.getGeoLong();
        }

        String latitude = "";
        if (mContact.getGeoLat() != null) {
            latitude = mContact.getGeoLat();
        }

        // need to get the existing keywords of the user
        String userInfoURL = "https://jobs-api.example/app/user/info/" + user.userID;
        Request userInfoRequest = new Request.Builder()
                .url(userInfoURL)
                .build();

        List<String> keyList = new ArrayList<>();
        // Set only after the whole keywords array has been copied, so a read that fails on any
        // element still counts as not fetched.
        boolean fetched = false;

        try {
            Response response = myHttpClient.newCall(userInfoRequest).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    boolean success = jsonResult.getBoolean("success");
                    if (success) {
                        JSONObject dataObject = jsonResult.getJSONObject("member_item");
                        JSONArray keywordsArray = dataObject.getJSONArray("keywords");

                        for (int i = 0; i < keywordsArray.length(); i++) {
                            keyList.add(keywordsArray.getString(i));
                        }
                        fetched = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // without the existing keywords the posted list would replace them all
        if (!fetched) {
            return result;
        }

        // The new keyword is appended only if absent. Example: stored [java, sales] plus nurse
        // posts java,sales,nurse, while plus java resends java,sales unchanged.
        if (!keyList.contains(keywords)) {
            keyList.add(keywords);
        }

        StringBuilder builder = new StringBuilder();
        if (keyList.size() != 0) {
            for (String key : keyList) {
                builder.append(key);
                builder.append(",");
            }
        }
        // keyList holds at least the requested keyword at this point, so listStr is never empty
        // and always ends with a comma, which the next line strips.
        String listStr = builder.toString();

        // drop the trailing comma
        listStr = listStr.substring(0, listStr.length() - 1);
        // null until Firebase has issued a token; sent empty then, as createUserApi does
        String token = FirebaseInstanceId.getInstance().getToken();
        // The full profile is posted with the merged keywords; names, email and resume come from
        // the passed User, and both the URL and user_id use its userID.
        FormBody body = new FormBody.Builder()
                .add("first_name", user.firstName)
                .add("last_name", user.lastName)
                .add("email", user.email)
                .add("password", "")
                .add("profile_img", "")
                .add("resume", user.resume)
                .add("company_id", "aap")
                .add("location_id", locationId)
                .add("platform", "android")
                .add("firebase_token", token != null ? token : "")
                .add("keywords", listStr)
                .add("user_id", user.userID)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .build();

        String updateURL = "https://jobs-api.example/app/updatemember/" + user.userID;

        Request request = new Request.Builder()
                .url(updateURL)
                .post(body)
                .build();

        try {
            // Only a 2xx reply whose success is true yields true; every other outcome leaves
            // false.
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    boolean success = jsonResult.getBoolean("success");
                    if (success) {
                        result = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes the given keywords from the member's server-side list. Like updateUserKeywords it
     * reads the current list first and returns false without posting if that read fails. Unlike
     * it, only the keywords field is posted, and the update URL uses the user stored in DBAccess
     * while the read uses the passed user.
     */
    public static boolean removeKeyword(User user, List<String> keywords) {
        boolean result = false;

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        // stored user, whose record gets updated
        DBAccess dbAccess = ((AppController)
                MainActivity.getInstance().getApplication()).getDBAccess();

        // need to get the existing keywords of the user
        String userInfoURL = "https://jobs-api.example/app/user/info/" + user.userID;
        Request userInfoRequest = new Request.Builder()
                .url(userInfoURL)
                .build();

        List<String> keyList = new ArrayList<>();
        boolean fetched = false;

        try {
            Response response = myHttpClient.newCall(userInfoRequest).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    boolean success = jsonResult.getBoolean("success");
                    if (success) {
                        JSONObject dataObject = jsonResult.getJSONObject("member_item");
                        JSONArray keywordsArray = dataObject.getJSONArray("keywords");

                        for (int i = 0; i < keywordsArray.length(); i++) {
                            keyList.add(keywordsArray.getString(i));
                        }
                        fetched = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // without the existing keywords the posted list would replace them all
        if (!fetched) {
            return result;
        }

        /** remove the keywords array */
        for (String keyword : keywords) {
            // List.remove(Object) drops only the first occurrence, so a keyword the server listed
            // twice keeps one copy. Example: [a, b, c] minus [b, x] gives [a, c]; x is ignored.
            if (keyList.contains(keyword)) {
                keyList.remove(keyword);
            }
        }

        StringBuilder builder = new StringBuilder();
        if (keyList.size() != 0) {
            for (String key : keyList) {
                builder.append(key);
                builder.append(",");
            }
        }
        String listStr = builder.toString();

        // Removing every keyword leaves listStr empty; this guard then skips the trim and an empty
        // keywords value is posted.
        if (listStr.length() != 0) {
            listStr = listStr.substring(0, listStr.length() - 1);
        }

        FormBody body = new FormBody.Builder()
                .add("keywords", listStr)
                .build();

        // getUser() must return a stored user here, normally the one saved by createUserApi.
        String updateUser = "https://jobs-api.example/app/updatemember/" + dbAccess.getUser().userID;

        Request request = new Request.Builder()
                .url(updateUser)
                .post(body)
                .build();
        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    boolean success = jsonResult.getBoolean("success");
                    if (success) {
                        // true only for a 2xx reply with success true; anything else keeps false.
                        result = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the member's current keywords in server order, or an empty list on any failure,
     * which looks the same as a member with none. It performs the same user-info read that both
     * keyword updates start with.
     */
    public static ArrayList<String> getKeywords(User user) {
        ArrayList<String> keyList = new ArrayList<>();

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        // need to get the existing keywords of the user
        String userInfoUrl = "https://jobs-api.example/app/user/info/" + user.userID;
        Request userInfoRequest = new Request.Builder()
                .url(userInfoUrl)
                .build();

        try {
            Response response = myHttpClient.newCall(userInfoRequest).execute();
            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    boolean success = jsonResult.getBoolean("success");
                    if (success) {
                        JSONObject dataObject = jsonResult.getJSONObject("member_item");
                        JSONArray keywordsArray = dataObject.getJSONArray("keywords");

                        for (int i = 0; i < keywordsArray.length(); i++) {
                            // A JSONException on an element ends the loop, returning the keywords
                            // copied before it.
                            keyList.add(keywordsArray.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return keyList;
    }

    /**
     * Getting the keyword count of the user
     */
    public static int getKeywordCount(User user) {
        // Counts the member's keywords with one user-info read, using only the array length;
        // returns 0 on any failure or when success is false.
        int keyCount = 0;

        ArrayList<String> keyList = new ArrayList<>();

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        // need to get the existing keywords of the user
        String userInfoUrl = "https://jobs-api.example/app/user/info/" + user.userID;
        Request userInfoRequest = new Request.Builder()
                .url(userInfoUrl)
                .build();

        try {
            Response response = myHttpClient.newCall(userInfoRequest).execute();
            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    boolean success = jsonResult.getBoolean("success");
                    if (success) {
                        JSONObject dataObject = jsonResult.getJSONObject("member_item");
                        keyCount = dataObject.getJSONArray("keywords").length();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return keyCount;
    }

    // getting matches
    public static List<Match> getMatches(User user) {
        // Reloads the member's matches, replaces the stored ones and counts the unread among them.
        // The static count is reset first, so getMatchCount reports 0 after a failed fetch.
        matchCount = 0;

        List<Match> matches = new ArrayList<>();
        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        String getMatchesUrl = "https://jobs-api.example/app/user/matches/" + user.userID;
        Request request = new Request.Builder()
                .url(getMatchesUrl)
                .build();
        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();

                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    // No success flag is read; the reply must carry a jobs array, and without one
                    // the stored matches stay as they were because removeMatches is never reached.
                    JSONArray jsonArray = jsonResult.getJSONArray("jobs");
                    // stored matches are replaced only once the server has answered with its list
                    AppController.getInstance().getDBAccess().removeMatches();
                    // Each Match is returned and stored as it is parsed; if an element lacks read
                    // or job_id, the catch ends the loop with the earlier matches already stored
                    // and counted. Example: three jobs with read false, true, false give
                    // matchCount 2.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Match match = new Match();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Put to the model
                        boolean isRead = jsonObject.getBoolean("read");
                        match.setRead(isRead);

                        // if it is not read yet, then increment the match count
                        if (!isRead) {
                            matchCount++;
                        }

                        String matchId = jsonObject.getString("job_id");
                        match.setId(matchId);

                        matches.add(match);

                        // store to the database
                        AppController.getInstance().getDBAccess().storeMatches(match);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return matches;
    }

    /**
     * API call for getting the matches count of the user
     */
    public static int getMatchesCount(User user) {
        // Total number of jobs in the matches reply, read or not, without touching the database or
        // matchCount. getMatches counts only unread ones, so the two numbers differ whenever some
        // matches are read.
        int matchesCount = 0;

        ArrayList<String> keyList = new ArrayList<>();
        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        String getMatchesUrl = "https://jobs-api.example/app/user/matches/" + user.userID;
        Request request = new Request.Builder()
                .url(getMatchesUrl)
                .build();
        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();

                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    matchesCount = jsonResult.getJSONArray("jobs").length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return matchesCount;
    }

    /**
     * Returns the value left by the most recent getMatches call without any request; 0 before the
     * first call, since a static int starts at 0.
     */
    public static int getMatchCount() {
        return matchCount;
    }

    /**
     * API for pushing the matches to read
     */
    public static boolean markAsRead(String matchId) {
        // Marks one match as read for the stored user through a GET to the read endpoint,
        // returning the server's success flag. The user id comes from DBAccess.getUser(), so a
        // user must already be stored.
        boolean result = false;

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        String markAsReadURL = "https://jobs-api.example/app/jobs/read/" + ((AppController)
                MainActivity.getInstance().getApplication()).
                getDBAccess().getUser().userID + "/" + matchId;

        Request markAsReadRequest = new Request.Builder()
                .url(markAsReadURL)
                .build();

        try {
            Response response = myHttpClient.newCall(markAsReadRequest).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();

                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    // A missing success key throws and keeps false; a present one is returned as
                    // is, true or false.
                    result = jsonResult.getBoolean("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * API call for Career Resources
     */
    public static ArrayList<Career> getCareerResources() {
        // Lists the company's career resources. The reply is a bare JSON array rather than an
        // object with a success flag, and each entry is read by the key names held in Career's
        // constants. A JSONException on any entry ends the loop and returns the resources parsed
        // before it.
        ArrayList<Career> careerList = new ArrayList<>();
        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        Request request = new Request.Builder()
                .url("https://jobs-api.example/api/career-resources/aap")
                .build();

        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONArray resultArray = new JSONArray(jsonData);
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject jsonObject = resultArray.getJSONObject(i);
                        Career career = new Career();
                        career.setId(jsonObject.getString(Career._ID));
                        career.setTitle(jsonObject.getString(Career._TITLE));
                        career.setDescription(jsonObject.getString(Career._DESCRIPTION));
                        career.setFilename(jsonObject.getString(Career._FILENAME));
                        career.setCompanyID(jsonObject.getString(Career._COMPANY_ID));
                        career.setCreated_at(jsonObject.getString(Career._CREATED_AT));
                        career.setUpdated_at(jsonObject.getString(Career._UPDATED_AT));
                        careerList.add(career);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return careerList;
    }

    /**
     * API for checking the latest job
     */
    public static int checkLatestJob(Context context, long jobId) {
        // Asks the server how many jobs are newer than jobId and returns that job_count, or 0 on
        // any failure. The Context is cast to AppController, so callers must pass the application
        // object itself; an Activity context would throw ClassCastException. MainActivity is not
        // used here.
        int newJobs = 0;

        OkHttpClient myHttpClient = ((AppController)
                context).getMyHttpClient();

        Request jobRequest = new Request.Builder()
                .url("https://jobs-api.example/app/jobs/isnew/aap/" + jobId)
                .build();

        try {
            Response response = myHttpClient.newCall(jobRequest).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // getInt throws when job_count is missing or not numeric, keeping the 0
                    // default.
                    newJobs = jsonObject.getInt("job_count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return newJobs;
    }

    // log action of applied email or call notification
    public static boolean analyticsForApplyEmailCall(String actionKey, String jobId, String userId) {
        // Logs one apply-by-email or call action for a job and user. The server's success value is
        // returned from inside the try, so the final return is reached only on an IOException, a
        // non-2xx status or a JSONException, each giving false.
        boolean result = false;

        OkHttpClient myHttpClient = ((AppController)
                MainActivity.getInstance().getApplication()).getMyHttpClient();

        // Sent as url-encoded form fields with the fixed company id; actionKey is passed through
        // unchanged.
        FormBody body = new FormBody.Builder()
                .add("action", actionKey)
                .add("company_id", "aap")
                .add("job_id", jobId)
                .add("user_id", userId)
                .build();

        Request request = new Request.Builder()
                .url("https://jobs-api.example/api/log-action")
                .post(body)
                .build();

        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    JSONObject jsonResult = new JSONObject(jsonData);
                    boolean success = jsonResult.getBoolean("success");
                    if (success) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    // sending analytics of Job list, matches and job listing push together
    public static boolean analyticsForJobListAlertsAndMatches(String userId, List<AnalyticLogs> actions) {
        // Sends a batch of analytics actions in one request. The batch becomes a single JSON
        // object with company_id, user_id and an actions array of timestamp and action pairs,
        // serialized and posted as the one form field log_data rather than as a JSON body.
        // Example: userId "7" with one action gives
        // {"company_id":…,"user_id":"7","actions":[{"timestamp":…,"action":…}]}.
        OkHttpClient myHttpClient = AppController.getInstance().getMyHttpClient();

        // json object
        JSONObject jsonObject = new JSONObject();
        // Stays empty if building the JSON fails, and an empty log_data is then still posted.
        String analyticsEvent = "";
        try {
            jsonObject.put("company_id", "aap");
            jsonObject.put("user_id", userId);

            JSONArray jsonArray = new JSONArray();
            // Actions keep their list order; an empty list yields an empty actions array and the
            // request is still sent.
            for (AnalyticLogs analyticLogs : actions) {
                JSONObject actionObject = new JSONObject();
                actionObject.put("timestamp", analyticLogs.getTimeStamp());
                actionObject.put("action", analyticLogs.getAction());
                jsonArray.put(actionObject);
            }

            jsonObject.put("actions", jsonArray);
            analyticsEvent = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FormBody body = new FormBody.Builder()
                .add("log_data", analyticsEvent)
                .build();

        Request request = new Request.Builder()
                .url("https://jobs-api.example/api/log-action/multiple")
                .post(body)
                .build();

        try {
            Response response = myHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();

                try {
                    // jsonObject is reused for the reply; the outgoing payload was already
                    // serialized into analyticsEvent.
                    jsonObject = new JSONObject(jsonData);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only on an IOException, a non-2xx status or a reply that is not JSON or lacks
        // success.
        return false;
    }
}
