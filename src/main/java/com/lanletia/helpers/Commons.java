/*
 * Static helpers shared across screens: status-bar coloring, a circular icon bitmap, dp-to-pixel
 * conversion, input checks, UTC timestamp formatting with relative "time ago" text, and dialogs
 * built from custom layouts. The five methods that return a Dialog each inflate a layout, attach
 * the caller's click listeners to views in it, make it non-cancelable, clear the window background
 * and return it unshown. The city and state dialogs send a tapped item straight to
 * AdvancedSearchFragment.cityStateListener, with 0 for a city and 1 for a state. One progress
 * dialog is kept in a static field, so initProgressDialog must run before showProgressDialog or
 * hideProgressDialog.
 */
package com.lanletia.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.CityAdapter;
import com.lanletia.adapters.StateAdapter;
import com.lanletia.fragments.AdvancedSearchFragment;
import com.lanletia.models.City;
import com.lanletia.models.State;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Commons {

    /**
     * Null until initProgressDialog runs. The dialog it holds is tied to the context passed there,
     * and show and hide act only on the most recent one.
     */
    private static ProgressDialog pDialog;

    /**
     * Reads up to the first two characters of the release string as a number: "9" gives 9.0, "10"
     * gives 10.0, "5.1.1" gives "5." = 5.0, "4.4" gives "4." = 4.0. A release that is not numeric
     * is logged and read as 5.0, the lowest release the app runs on (minSdkVersion 21).
     */
    private static float getAPIVersion() {
        Float f = 5.0f;
        try {
            // Releases like "9" have fewer than two characters
            String release = android.os.Build.VERSION.RELEASE;
            f = new Float(release.substring(0, Math.min(2, release.length())));
        } catch (NumberFormatException e) {
            Log.e("", "Error retrieving API version" + e.getMessage());
        }
        return f;
    }

    public static void systemBarLollipop(Activity activity) {
        // Through getAPIVersion, a release of "4.4" reads as 4.0 and is skipped, while "5.1.1"
        // reads as 5.0 and "10" as 10.0, so both get the colored bar. setStatusBarColor only takes
        // effect with the draws-system-bar flag set and the translucent-status flag cleared, hence
        // the two lines before it.
        if (!(getAPIVersion() < 5.0)) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    public static Bitmap drawCircle(int drawable, Context context) {
        // The result is 100 by 100 pixels whatever the screen density or the size of the drawable.
        int width = 100;
        int height = 100;
        Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
        Bitmap bmp = Bitmap.createBitmap(width, height, scaledBitmap.getConfig());
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#2196F3"));
        // The filled circle has radius 50 and is centered at (50, 50), so it touches all four
        // edges. The scaled image is then drawn over it at the origin, so the circle shows only
        // where the image is transparent.
        canvas.drawCircle(width/2, height/2, width/2, paint);
        canvas.drawBitmap(scaledBitmap, new Matrix(), null);
        return bmp;
    }

    public static int convertDpToPixel(float dp){
        DisplayMetrics metrics = MainActivity.getInstance().getResources().getDisplayMetrics();
        // densityDpi / 160 is the dp-to-pixel scale. At 420 dpi, 10 dp gives 10 × 2.625 = 26.25,
        // which the cast truncates to 26. MainActivity.getInstance() has to return a live activity
        // here.
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    public static void displayAlertDialog(Context context, String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only a call with cancelable false gets a second, Cancel button. Its listener is null, so
        // a tap on it just closes the dialog, as the OK button does.
        if (!cancelable) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    public static Dialog getMessageDialog(Context context, String msg, View.OnClickListener onClickListener) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_message, null);
        // Back and outside taps cannot close this dialog, and a click on a view inside a custom
        // layout does not close it by itself, so onClickListener has to dismiss it.
        builderSingle.setView(view).setCancelable(false);
        TextView tvOk = (TextView) view.findViewById(R.id.btn_ok);
        tvOk.setOnClickListener(onClickListener);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_message_title);
        tvTitle.setText("Advance Search");
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_dialog_message_content);
        tvMessage.setText(msg);
        Dialog dialog = builderSingle.create();
        // A transparent window background leaves the layout's own background and shape as the only
        // one drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static Dialog getDialogYesNo(Context context, String msg, View.OnClickListener onYesClickListener, View.OnClickListener onNoClickListener) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_yes_no, null);
        builderSingle.setView(view).setCancelable(false);

        TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        TextView tvYes = (TextView) view.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) view.findViewById(R.id.tv_no);
        String message = context.getResources().getString(R.string.selected_office_location_msg);
        // msg fills the placeholder of the selected_office_location_msg resource, which supplies
        // the rest of the sentence.
        tvMsg.setText(String.format(message, msg));
        tvYes.setOnClickListener(onYesClickListener);
        tvNo.setOnClickListener(onNoClickListener);

        Dialog dialog = builderSingle.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    public static Dialog getCityDialog(Context context, CityAdapter cityAdapter, final List<City> cities, View.OnClickListener onClickListener) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_city_selection, null);
        builderSingle.setView(view).setCancelable(false);
        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText("City");

        TextView tvCancel = (TextView)view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(onClickListener);

        RecyclerView rvCityState = (RecyclerView)view.findViewById(R.id.rv_city_state);
        // position indexes cities directly, so cities must be the same list, in the same order,
        // that cityAdapter shows.
        rvCityState.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                City city = cities.get(position);
                // A tap leaves the dialog open. The static listener receives type 0 and the city
                // name, and it must be set before any item is tapped.
                AdvancedSearchFragment.cityStateListener.onCityStateSelected(0, city.getCityName());
            }
        }));
        LinearLayoutManager llm = new LinearLayoutManager(rvCityState.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Tells the RecyclerView that changes to the adapter's items do not change its own size,
        // so it can skip a full relayout for them.
        rvCityState.setHasFixedSize(true);
        rvCityState.setLayoutManager(llm);
        rvCityState.setAdapter(cityAdapter);

        Dialog dialog = builderSingle.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static Dialog getStateDialog(Context context, StateAdapter stateAdapter, final List<State> states, View.OnClickListener onClickListener) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reuses the city-selection layout. Only the title, the adapter and the type code differ
        // from getCityDialog.
        View view = inflater.inflate(R.layout.dialog_city_selection, null);
        builderSingle.setView(view).setCancelable(false);
        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText("State");

        TextView tvCancel = (TextView)view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(onClickListener);

        RecyclerView rvCityState = (RecyclerView)view.findViewById(R.id.rv_city_state);
        rvCityState.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                State state = states.get(position);
                // Type 1 marks a state, against 0 from getCityDialog. As there, position must
                // index the same list that stateAdapter shows.
                AdvancedSearchFragment.cityStateListener.onCityStateSelected(1, state.getStateName());
            }
        }));
        LinearLayoutManager llm = new LinearLayoutManager(rvCityState.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvCityState.setHasFixedSize(true);
        rvCityState.setLayoutManager(llm);
        rvCityState.setAdapter(stateAdapter);

        Dialog dialog = builderSingle.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static Dialog getContactPermissionDialog(Context context, String officePhone, View.OnClickListener onGrantPermissionClick, View.OnClickListener onNoThanksClick) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_request_contact_permission, null);
        builderSingle.setView(view).setCancelable(false);
        TextView tvGrantPermission = (TextView)view.findViewById(R.id.tv_grant_permission);
        TextView tvNoThanks = (TextView)view.findViewById(R.id.tv_no_thanks);
        tvGrantPermission.setOnClickListener(onGrantPermissionClick);
        tvNoThanks.setOnClickListener(onNoThanksClick);

        TextView tvPermissionMsg = (TextView)view.findViewById(R.id.tv_permission_message);
        String permissionMsg = context.getString(R.string.access_contact_info);
        // The app name fills both placeholders of the permission message.
        tvPermissionMsg.setText(String.format(permissionMsg,context.getString(R.string.app_name), context.getString(R.string.app_name)));
        TextView tvNoThanksMsg = (TextView)view.findViewById(R.id.tv_no_thanks_message);
        String msg = context.getString(R.string.no_thanks_msg);
        // The no-thanks text takes the app name first and officePhone second.
        tvNoThanksMsg.setText(String.format(msg,context.getString(R.string.app_name), officePhone));

        Dialog dialog = builderSingle.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    public static boolean isValidEmail(String target) {

        final Pattern EMAIL_ADDRESS_PATTERN
                = Pattern.compile(
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
        );

        return EMAIL_ADDRESS_PATTERN.matcher(target).matches();

    }

    public static boolean isValidPassword(String s){
        // Only the length is checked: five or more characters pass, and null gives false instead
        // of throwing.
        return s != null && s.length() > 4;
    }

    /**
     * True unless text has at least one digit and at least one letter. Other characters are
     * ignored, so "abc", "123", "a-b" and "" give true. "a1" gives false as soon as the 1 is read,
     * and the rest of the string is not examined.
     */
    public static boolean isDigitOrLetter(String text){
        boolean digit, letter;
        digit = letter = false;
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)){
                digit = true;
            }
            if (Character.isLetter(c)) {
                letter = true;
            }

            if (digit&&letter) {
                return false;
            }
        }

        return true;
    }

    public static boolean checkIfMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void initProgressDialog(Context context, String msg){
        // Each call replaces pDialog with a new dialog and shows it at once. show and hide no
        // longer reach a dialog made by an earlier call.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(msg);
        pDialog.setCancelable(false);
        showProgressDialog();
    }

    public static void showProgressDialog(){
        // pDialog must already exist. The isShowing check makes a repeated show call do nothing.
        if (!pDialog.isShowing()){
            pDialog.show();
        }
    }

    public static void hideProgressDialog(){
        // A dialog that is not showing is left alone, so hide may be called more than once.
        if (pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    /**
     * A backend UTC timestamp in the device's time zone, e.g. "11/15/26 05:00 AM"; null when it
     * cannot be read.
     */
    public static String formatDate(String dateTime) {
        String dateCreated = null;
        // The quoted 'Z' is matched as a literal letter, not read as a zone. The UTC zone set on
        // the next line is what makes the input read as UTC.
        DateFormat dfOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dfOld.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = dfOld.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // No zone is set on this format, so it writes in the default zone. hh with a gives a
        // 12-hour clock: 17:05 UTC in a UTC+2 zone prints 07:05 PM.
        DateFormat dfNew = new SimpleDateFormat("MM/dd/yy hh:mm a");
        if (date != null) dateCreated = dfNew.format(date);
        return dateCreated;
    }

    /**
     * Like formatDate, without the year: null when dateTime cannot be read.
     */
    public static String formatDateCloseRequest(String dateTime) {
        String dateCreated = null;
        SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdfOld.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = sdfOld.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdfNew = new SimpleDateFormat("MM/dd hh:mm a");
        if (date != null) dateCreated = sdfNew.format(date);
        return dateCreated;
    }

    public static void hideKeyboard() {
        // Uses whichever view has focus in MainActivity. With no view focused, nothing happens.
        View view = MainActivity.getInstance().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view's window token tells the input method which window's keyboard to
            // hide.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public static void debugPrinter(String msg, String content) {
        System.out.println(msg+": "+content);
    }

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * A day is 86,400,000 ms, which still fits in an int.
     */
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(String time) {
        SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdfOld.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Starts as the current time, so an unreadable time string falls through as now and comes
        // out as "just now".
        Date date = new Date();
        try {
            date = sdfOld.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeMillis = date.getTime();

        // Values below 1e12 are treated as seconds
        if (timeMillis < 1e12) {
            timeMillis *= 1000;
        }

        long now = System.currentTimeMillis();
        // A time in the future, or at or before the epoch, gives null instead of a text.
        if (timeMillis > now || timeMillis <= 0) {
            return null;
        }

        return timeAgoBucket(now - timeMillis);
    }

    /**
     * The text for an age of diff milliseconds (diff >= 0). Shared with TextUtils.getTimeAgo(long).
     */
    static String timeAgoBucket(long diff) {
        // Buckets are checked in order of rising age, and the counts use integer division, so they
        // round down. For example, 150,000 ms fails the two-minute test, is under 50 minutes, and
        // 150,000 / 60,000 = 2 gives "2 minutes ago".
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 2 * HOUR_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            // 259,200,000 ms gives 259,200,000 / 86,400,000 = "3 days ago". Anything under 48
            // hours, such as 47 hours, reads "yesterday".
            return diff / DAY_MILLIS + " days ago";
        }
    }




}
