package com.lanletia.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.lanletia.AppController;
import com.lanletia.models.AnalyticLogs;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers: quick-search flags, dates, intents, network and UI utilities.
 */
public class BasicUtils {

    private static final String TAG = "BasicUtils";

    /**
     * Fields the job list's quick search looks in. All start enabled (five checked boxes).
     */
    public static boolean isID = true;
    public static boolean isTitle = true;
    public static boolean isCity = true;
    public static boolean isState = true;
    public static boolean isDesc = true;

    /** Backend timestamps (Job.getDateEnter(), Career created_at), in UTC. */
    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String UTC_PATTERN_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /** Job.getDateEnterString(): the same instant as dateenter, written in UTC. */
    private static final String DATE_ENTER_STRING_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** Output of utcToStringDate, in UTC, with milliseconds so sorting keeps full precision. */
    private static final String SORTABLE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    /** Output of dateFormatter and changeDateFormat, in the device's time zone. */
    private static final String DISPLAY_PATTERN = "MM/dd/yyyy";

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** US state full name to two-letter code, and back. */
    private static final Map<String, String> STATE_CODES = new HashMap<>();
    private static final Map<String, String> STATE_NAMES = new HashMap<>();

    static {
        String[][] states = {
                {"Alabama", "AL"}, {"Alaska", "AK"}, {"Arizona", "AZ"}, {"Arkansas", "AR"},
                {"California", "CA"}, {"Colorado", "CO"}, {"Connecticut", "CT"}, {"Delaware", "DE"},
                {"District of Columbia", "DC"}, {"Florida", "FL"}, {"Georgia", "GA"}, {"Hawaii", "HI"},
                {"Idaho", "ID"}, {"Illinois", "IL"}, {"Indiana", "IN"}, {"Iowa", "IA"},
                {"Kansas", "KS"}, {"Kentucky", "KY"}, {"Louisiana", "LA"}, {"Maine", "ME"},
                {"Maryland", "MD"}, {"Massachusetts", "MA"}, {"Michigan", "MI"}, {"Minnesota", "MN"},
                {"Mississippi", "MS"}, {"Missouri", "MO"}, {"Montana", "MT"}, {"Nebraska", "NE"},
                {"Nevada", "NV"}, {"New Hampshire", "NH"}, {"New Jersey", "NJ"}, {"New Mexico", "NM"},
                {"New York", "NY"}, {"North Carolina", "NC"}, {"North Dakota", "ND"}, {"Ohio", "OH"},
                {"Oklahoma", "OK"}, {"Oregon", "OR"}, {"Pennsylvania", "PA"}, {"Rhode Island", "RI"},
                {"South Carolina", "SC"}, {"South Dakota", "SD"}, {"Tennessee", "TN"}, {"Texas", "TX"},
                {"Utah", "UT"}, {"Vermont", "VT"}, {"Virginia", "VA"}, {"Washington", "WA"},
                {"West Virginia", "WV"}, {"Wisconsin", "WI"}, {"Wyoming", "WY"}
        };
        for (String[] state : states) {
            STATE_CODES.put(state[0].toLowerCase(Locale.US), state[1]);
            STATE_NAMES.put(state[1], state[0]);
        }
    }

    /**
     * Stores one analytics action (e.g. "job_list") with the current UTC time; the stored rows are
     * sent later by AnalyticsRequestService.
     */
    public static void analyticLog(String action) {
        SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        format.setTimeZone(UTC);
        String timeStamp = format.format(new Date());
        AppController.getInstance().getDBAccess().storeAnalyticLogs(new AnalyticLogs(timeStamp, action));
    }

    /**
     * Calls the number directly when the CALL_PHONE permission is granted, otherwise opens the
     * dialer with it.
     */
    public static void callOfficeIntent(Context context, String phone) {
        String action = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        Intent intent = new Intent(action, Uri.parse("tel:" + (phone == null ? "" : phone.trim())));
        startIntent(context, intent);
    }

    /**
     * Opens a mail app with the recipient, subject and body filled in.
     */
    public static void emailIntent(Context context, String body, String toAddress, String subject) {
        String to = toAddress == null ? "" : toAddress.trim();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startIntent(context, intent);
    }

    /**
     * Opens the url in a browser; "http://" is added when it has no scheme.
     */
    public static void visitWebsiteIntent(Context context, String url) {
        if (url == null || url.trim().length() == 0) {
            return;
        }
        String address = url.trim();
        if (!address.contains("://")) {
            address = "http://" + address;
        }
        startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    /**
     * Opens map directions to "to"; from "from" when known, otherwise from the map app's current
     * location.
     */
    public static void getDirectionIntent(Context context, LatLng from, LatLng to) {
        StringBuilder url = new StringBuilder("https://www.google.com/maps/dir/?api=1");
        if (from != null) {
            url.append("&origin=").append(from.latitude).append(",").append(from.longitude);
        }
        url.append("&destination=").append(to.latitude).append(",").append(to.longitude);
        startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
    }

    private static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app handles " + intent, e);
        }
    }

    /**
     * A career's created_at (UTC text) as a display date, e.g. "03/05/2024"; the input itself
     * (or "") when it cannot be read.
     */
    public static String changeDateFormat(String createdAt) {
        Date date = parse(createdAt, UTC_PATTERN, UTC);
        if (date == null) {
            date = parse(createdAt, UTC_PATTERN_NO_MILLIS, UTC);
        }
        if (date == null) {
            return createdAt == null ? "" : createdAt;
        }
        return new SimpleDateFormat(DISPLAY_PATTERN, Locale.US).format(date);
    }

    /**
     * A job's getDateEnterString() ("yyyy-MM-dd HH:mm:ss", UTC) as a display date in the device's
     * time zone, e.g. "03/05/2024"; the input itself (or "") when it cannot be read.
     * stringToDateFormat reads the result back.
     */
    public static String dateFormatter(String dateEnterString) {
        Date date = parse(dateEnterString, DATE_ENTER_STRING_PATTERN, UTC);
        if (date == null) {
            return dateEnterString == null ? "" : dateEnterString;
        }
        return new SimpleDateFormat(DISPLAY_PATTERN, Locale.US).format(date);
    }

    /**
     * A backend UTC timestamp ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") as "yyyy-MM-dd HH:mm:ss.SSS" (UTC,
     * full precision) for stringToDateFormat; the input itself (or "") when it cannot be read.
     */
    public static String utcToStringDate(String utc) {
        Date date = parse(utc, UTC_PATTERN, UTC);
        if (date == null) {
            date = parse(utc, UTC_PATTERN_NO_MILLIS, UTC);
        }
        if (date == null) {
            return utc == null ? "" : utc;
        }
        SimpleDateFormat format = new SimpleDateFormat(SORTABLE_PATTERN, Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    /**
     * Reads the output of utcToStringDate or dateFormatter (and getDateEnterString() text). Never
     * null: text it cannot read gives new Date(0).
     */
    public static Date stringToDateFormat(String text) {
        Date date = parse(text, SORTABLE_PATTERN, UTC);
        if (date == null) {
            date = parse(text, DATE_ENTER_STRING_PATTERN, UTC);
        }
        if (date == null) {
            date = parse(text, DISPLAY_PATTERN, TimeZone.getDefault());
        }
        return date == null ? new Date(0) : date;
    }

    /**
     * Strict parse of the whole text; null when it does not match.
     */
    private static Date parse(String text, String pattern, TimeZone timeZone) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(value, position);
        if (date == null || position.getIndex() != value.length()) {
            return null;
        }
        return date;
    }

    /**
     * Converts a US state's full name to its two-letter code and a code to the full name
     * (e.g. "Texas" <-> "TX", case-insensitive). Unknown text is returned as given; null gives "".
     */
    public static String getState(String state) {
        if (state == null) {
            return "";
        }
        String value = state.trim();
        String code = STATE_CODES.get(value.toLowerCase(Locale.US));
        if (code != null) {
            return code;
        }
        String name = STATE_NAMES.get(value.toUpperCase(Locale.US));
        if (name != null) {
            return name;
        }
        return state;
    }

    /**
     * Hides the soft keyboard shown for view.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A non-cancelable progress dialog with the message; the caller shows and dismisses it.
     */
    public static ProgressDialog progressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    public static void setActionBar(ActionBar actionBar, Drawable background) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    /**
     * True when an active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean checkIfJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean checkIfLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
