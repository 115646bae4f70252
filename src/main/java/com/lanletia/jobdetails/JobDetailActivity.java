/*
 * Shows one job passed in through the launching intent, with search terms or match keywords
 * highlighted in its HTML description, and offers call, email and apply actions. onCreate first
 * runs init, which reads the selected office's phone and email from preferences and binds the
 * views. It then fills the screen with loadData and enables the contact buttons in
 * activateContactBtn. Call, email and apply clicks each block a second tap for a second and send
 * an analytics event behind a progress dialog; the phone action reaches call() only after that
 * request returns. Applying opens ApplyNowActivity for a result that can mark the job applied, and
 * onBackPressed hands the job's id, applied flag and date back to the caller.
 */
package com.lanletia.jobdetails;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.applynow.ApplyNowActivity;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Job;
import com.lanletia.models.SmsSettings;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JobDetailActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView tvJobTitle;
    private TextView tvJobLocation;
    private TextView tvJobID;
    private TextView tvJobType;
    private TextView tvJobCategory;
    private WebView wvJobDescription;
    private TextView tvApplyNow;
    private TextView tvEmail;
    private TextView tvCall;
    private ImageView ivBack;
    private TextView tvTitle;

    /**
     * Start empty and keep that value unless preferences hold a selected office;
     * activateContactBtn treats "" and the text "null" as missing.
     */
    protected String officeContactNumber = "";
    protected String officeEmail = "";
    private PreferenceHelper pref;
    private User user;

    /**
     * Read from the "JOBID" extra and forwarded to the apply screen unchanged.
     */
    private String JOB_ID;
    private String searchTerm;

    protected Job job;
    /**
     * The search term split on single spaces; it stays null without a "SearchTerm" extra, and then
     * nothing is highlighted from it.
     */
    String[] queries;
    protected String email;
    protected String KEY_DEFAULT;
    private String jobDesc = "";
    /**
     * When present, these replace queries as the words to highlight and switch the header to "Job
     * Matches".
     */
    private ArrayList<String> keywords;

    /**
     * Passed to startActivityForResult and checked in onActivityResult to recognise the apply
     * screen's result.
     */
    public static final int JOB_DETAIL_ACTIVITY_REQUEST_CODE = 1212;

    public static final String TAG = JobDetailActivity.class.getCanonicalName();

    /**
     * Shared buffer for the SMS text: the two description builders append to it and return this
     * same object.
     */
    StringBuilder msgBody = new StringBuilder();;

    /**
     * Shown by callAnalytics; dismissed when analytics finishes, or by call() for the phone
     * action.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);

        // The package name joined to the prefs_key_default_phone resource with a dot.
        KEY_DEFAULT = getPackageName() + "." + getResources().getString(R.string.prefs_key_default_phone);

        // Must run before loadData and activateContactBtn, which use the views and office values
        // it sets.
        init();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The intent is expected to carry a serializable "Job" extra, since loadData below
            // reads its fields.
            job = (Job) bundle.getSerializable("Job");
            JOB_ID = bundle.getString("JOBID");

            if(bundle.containsKey("SearchTerm")) {
                searchTerm = bundle.getString("SearchTerm");
                // A doubled space yields an empty piece, e.g. "nurse  aide" gives "nurse", "",
                // "aide"; loadData skips the empty one.
                queries = searchTerm.split(" ");
            }

            if(bundle.containsKey("Keywords")) {
                keywords = bundle.getStringArrayList("Keywords");
                tvTitle.setText("Job Matches");
            } else {
                tvTitle.setText("Job Detail");
            }
        }

        loadData(job.getJobTitle(),job.getJobCity(),job.getJobState(),job.getId(),job.getJobEmploymentTerm(),job.getJobCategory(),job.getJobDesc(), queries);

        activateContactBtn();


    }
    @Override
    public void onClick(View v) {
        // The email intent starts at once while analytics runs in the background, but the phone
        // call waits for the analytics result.
        switch(v.getId()) {
            case R.id.tv_call:
                btnDelay(tvCall);
                callAnalytics("phone");
                break;
            case R.id.tv_email:
                btnDelay(tvEmail);
                callAnalytics("email");
                setEmailIntent();
                break;
            case R.id.tv_apply_now:
                btnDelay(tvApplyNow);
                callAnalytics("apply_now");
                if("sampleclient".equals("clientone") || "sampleclient".equals("clienttwo")) {
                    if(!TextUtils.isEmpty(job.getApplyLink())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(job.getApplyLink()));
                        startActivity(intent);
                    } else {
                        if(job.getJobApplied() == null) {
                            Bundle bundle = new Bundle();
                        bundle.putInt("fragments.ApplyNowActivity.APPLY_FROM_WHERE", 0);
                        bundle.putSerializable("fragments.ApplyNowActivity.PARCEABLE_DATA", job);
                        bundle.putString("JOBID", JOB_ID);
                        redirectToApplyNowActivity(bundle);
                        } else {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                            alertBuilder.setTitle(getString(R.string.dialog_apply_job_title));
                            alertBuilder.setMessage(String.format(getString(R.string.dialog_job_already_applied), job.getDateApplied()));
                            alertBuilder.setPositiveButton(android.R.string.ok, null);
                            alertBuilder.show();
                        }
                    }
                    return;
                }

                // A null applied value means not yet applied: open the apply form with the job and
                // JOB_ID; otherwise show the stored apply date in the already-applied message.
                if(job.getJobApplied() == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragments.ApplyNowActivity.APPLY_FROM_WHERE", 0);
                    bundle.putSerializable("fragments.ApplyNowActivity.PARCEABLE_DATA", job);
                    bundle.putString("JOBID", JOB_ID);
                    redirectToApplyNowActivity(bundle);
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                    alertBuilder.setTitle(getString(R.string.dialog_apply_job_title));
                    alertBuilder.setMessage(String.format(getString(R.string.dialog_job_already_applied), job.getDateApplied()));
                    alertBuilder.setPositiveButton(android.R.string.ok, null);
                    alertBuilder.show();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Started for a result so onActivityResult can record a successful application on this job.
     */
    private void redirectToApplyNowActivity(Bundle bundle) {
        Intent intent = new Intent(this, ApplyNowActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, JOB_DETAIL_ACTIVITY_REQUEST_CODE);
    }

    protected void setEmailIntent() {

        // For example "Nurse, Austin/TX, 42", appended below the fixed request line; the job title
        // becomes the subject.
        String jobDetails = job.getJobTitle() + ", " + job.getJobCity()
                + "/" + job.getJobState() + ", " + job.getId();

        StringBuilder stringBuilder = new StringBuilder("Please contact me, I'm interested in this position \n\n" + jobDetails);

        // Falls back to the office email when the job's email is null, empty or the text "null",
        // as activateContactBtn does.
        if (job.getEmail() == null || job.getEmail().equals("") || job.getEmail().equals("null")) {
            BasicUtils.emailIntent(this, stringBuilder.toString(), officeEmail, job.getJobTitle());
        } else {
            BasicUtils.emailIntent(this, stringBuilder.toString(), job.getEmail(), job.getJobTitle());
        }
    }

    protected void init() {

        pref = PreferenceHelper.getInstance(this);
        user = AppController.getInstance().getDBAccess().getUser();

        // Without a stored office these keep their "" defaults, which leaves the contact buttons
        // as they are.
        if(pref.contains(PreferenceHelper.SELECTED_OFFICE_PHONE)) {
            officeContactNumber = pref.getString(PreferenceHelper.SELECTED_OFFICE_PHONE);
        }

        if(pref.contains(PreferenceHelper.SELECTED_OFFICE_EMAIL)) {
            officeEmail = pref.getString(PreferenceHelper.SELECTED_OFFICE_EMAIL);
        }
        pref = PreferenceHelper.getInstance(this);

        tvJobTitle = findViewById(R.id.tv_job_title);
        tvJobLocation = findViewById(R.id.tv_job_location);
        tvJobID = findViewById(R.id.tv_job_id);
        tvJobType = findViewById(R.id.tv_job_type);
        tvJobCategory = findViewById(R.id.tv_job_category);
        wvJobDescription = findViewById(R.id.wv_job_desc);
        tvApplyNow = findViewById(R.id.tv_apply_now);
        tvEmail = findViewById(R.id.tv_email);
        tvCall = findViewById(R.id.tv_call);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        if("sampleclient".equals("clientthree")) {
            tvCall.setText("Text Us");
        }

        tvApplyNow.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        tvCall.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        wvJobDescription.setVerticalScrollBarEnabled(false);

        wvJobDescription.getSettings();

        // Fills the area behind the description while the page is transparent or still loading.
        wvJobDescription.setBackgroundColor(getResources().getColor(R.color.job_detail_web_area));


    }

    public void loadData(String title, String city, String state, String id, String type, String category, String description, String[] queries) {

        // A placeholder keeps the replacement steps below working on a string.
        if (description == null) {
            description = "No Description";
        }

        String formattedText = "";

        // -----------IF DRAWS ATTENTION TO THE QUERY----------- //

      if (keywords != null) {
          if (keywords != null && keywords.size() > 0) {
              for (String keyword : keywords
              ) {
                  // Pattern.quote makes the keyword match literally and (?i) ignores case, while
                  // quoteReplacement stops "$" or "\" in the markup from being read as group
                  // syntax. The inserted text is the keyword as given, so keyword "nurse" turns
                  // "Nurse" in the text into a highlighted "nurse".
                  description = description.replaceAll("(?i)(" + Pattern.quote(keyword) + ")", Matcher.quoteReplacement("<font style=background-color:" + getResources().getString(R.string.search_highlight) + ">" + keyword + "</font>"));
              }
          }
      } else {
          if(queries != null) {
              for(String value : queries) {
                  // A leading or doubled space leaves an empty piece, which would match everywhere.
                  if(value.isEmpty()) {
                      continue;
                  }
                  // Same wrapping as for keywords, applied to each piece of the search term in
                  // turn.
                  description = description.replaceAll("(?i)(" + Pattern.quote(value) + ")", Matcher.quoteReplacement("<font style=background-color:" + getResources().getString(R.string.search_highlight) + ">" + value + "</font>"));
              }
          }
      }


        tvJobTitle.setText(title);
        tvJobLocation.setText(city + ", " + state);
        tvJobID.setText("Job ID: " + id);
        tvJobType.setText("Job Type: " + type);
        tvJobCategory.setText("Category: " + category);

        // Newlines become <br> so line breaks survive HTML rendering.
        formattedText = description.replaceAll("\\n", "<br>");
        formattedText = formattedText.replaceAll("\n","<br>");

        // Escaped angle brackets are turned back into real ones so markup stored encoded in the
        // description renders as tags.
        formattedText = formattedText.replaceAll("&gt;", ">");
        formattedText = formattedText.replaceAll("&lt;", "<");

        // Given as is, so a "%" or "#" in the description is not read as URL syntax.
        wvJobDescription.loadDataWithBaseURL(null, formattedText, "text/html", "UTF-8", null);

    }


    protected void call() {

        if("sampleclient".equals("clientthree")) {
            getSmsSettings();
            return;
        }

        // Closes the dialog left open by callAnalytics before any permission prompt or dialer
        // appears.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // CALL_PHONE is a runtime permission from Android 6.0 on; on earlier versions it is
        // granted at install, so the call goes straight through.
        if (Commons.checkIfMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(JobDetailActivity.this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The request code is matched in onRequestPermissionsResult, which places the call
                // once permission is granted.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MainActivity.REQUEST_PERMISSION_CALL);
            } else {
                BasicUtils.callOfficeIntent(this, officeContactNumber);
            }
        } else {
            BasicUtils.callOfficeIntent(this, officeContactNumber);
        }
    }

    protected void activateContactBtn() {

            // The string "null" counts as no number; when the number is missing, the call button's
            // enabled state and colour are left unchanged here.
            if (!officeContactNumber.equals("") && !officeContactNumber.equals("null")) {
                tvCall.setEnabled(true);
                tvCall.setTextColor(getResources().getColor(R.color.job_detail_btn_color));
            }
            // The job's own address is preferred over the office address, as in setEmailIntent.
            if(job != null) {
                email = job.getEmail();
            }
            if (email == null || email.isEmpty() || email.equals("null")) {
                if (!officeEmail.equals("") && !officeEmail.equals("null")) {
                    tvEmail.setEnabled(true);
                    tvEmail.setTextColor(getResources().getColor(R.color.job_detail_btn_color));
                }
            } else {
                tvEmail.setEnabled(true);
                tvEmail.setTextColor(getResources().getColor(R.color.job_detail_btn_color));
            }


    }

    private void getContact() {
        activateContactBtn();
    }

    private void getSmsSettings() {
        // The settings are fetched off the main thread; the message is built and the SMS screen
        // opened back on the main thread.
        new AsyncTask<Void, Void, SmsSettings>() {
            @Override
            protected SmsSettings doInBackground(Void... params) {
                return APIConnections.getSmsSettingsFromAPI();
            }

            @Override
            protected void onPostExecute(SmsSettings smsSettings) {

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // Both settings hold comma-separated field names, appended job fields first, then
                // profile fields.
                String[] jobFields = smsSettings.getJobFields().split(",");
                String[] memberFields = smsSettings.getMemberFields().split(",");

                for (String jobField : jobFields
                        ) {
                    // Each helper appends to msgBody and returns it, so this assignment keeps the
                    // same buffer.
                    msgBody = descriptionOfJobFields(jobField);
                }

                for (String field : memberFields
                        ) {
                    msgBody = descriptionOfProfile(field);
                }

                // Drops the final ", ", e.g. "Nurse, Austin, Ann, " becomes "Nurse, Austin, Ann";
                // this needs at least two characters in the buffer, or the start index is
                // negative.
                msgBody = msgBody.replace(msgBody.length() - 2, msgBody.length(), "");

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // This MIME type, with the "address" and "sms_body" extras, asks for an SMS
                // compose screen prefilled with the number and text.
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", smsSettings.getNumber());

                intent.putExtra("sms_body", smsSettings.getMessage() + "\n" + msgBody);
                startActivity(intent);

            }
        }.execute();
    }

    protected void callAnalytics(final String action) {
        // The dialog stays up from here until the analytics result arrives.
        pd = BasicUtils.progressDialog(this, "Please wait...");
        pd.show();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs on a background thread; job and user must already be set.
                return APIConnections.analyticsForApplyEmailCall(action, job.getId(), user.userID);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

                Log.d("analytics", action + "=" + aBoolean.toString());

                // Only the phone action goes on to call(), which closes the dialog itself; email
                // and apply_now just close it here.
                if (action.equals("phone")) {
                    call();
                } else {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }
        }.execute();
    }

    /**
     * Field names match case-sensitively, e.g. "Jobscity" but not "jobscity"; unknown names add
     * nothing. A null field value is written as "null" by string concatenation.
     */
    private StringBuilder descriptionOfJobFields(String jobField) {

        switch (jobField) {
            case "_id":
                msgBody.append(job.get_id() + ", ");
                break;
            case "job_title":
                msgBody.append(job.getJobTitle() + ", ");
                break;
            case "dateenter":
                msgBody.append(job.getDateEnter() + ", ");
                break;
            case "job_desc":
                msgBody.append(job.getJobDesc() + ", ");
                break;
            case "Jobscity":
                msgBody.append(job.getJobCity() + ", ");
                break;
            case "Jobsstate":
                msgBody.append(job.getJobState() + ", ");
                break;
            case "Reference":
                msgBody.append(job.getReference() + ", ");
                break;
            case "Job_Category":
                msgBody.append(job.getJobCategory() + ", ");
                break;
            case "email":
                msgBody.append(job.getEmail() + ", ");
                break;
            case "ApplyLink":
                msgBody.append(job.getApplyLink() + ", ");
                break;
            default:
                msgBody.append("");
        }

        return msgBody;
    }

    /**
     * Empty profile values are skipped with no separator; each user field must be non-null for the
     * equals check.
     */
    private StringBuilder descriptionOfProfile(String profileField) {

        switch (profileField) {
            case "first_name":
                if (user.firstName.equals("")) {
                    msgBody.append("");
                } else {
                    msgBody.append(user.firstName + ", ");
                }
                break;
            case "last_name":
                if (user.lastName.equals("")) {
                    msgBody.append("");
                } else {
                    msgBody.append(user.lastName + ", ");
                }
                break;
            case "phone":
                if (user.phone.equals("")) {
                    msgBody.append("");
                } else {
                    msgBody.append(user.phone + ", ");
                }
                break;
            case "email":
                if (user.email.equals("")) {
                    msgBody.append("");
                } else {
                    msgBody.append(user.email + ", ");
                }
                break;
            default:
                msgBody.append("");
        }

        return msgBody;
    }

    /**
     * Blocks repeat taps for 1000 ms; the Handler posts to the thread it was created on, the UI
     * thread here.
     */
    private void btnDelay(final TextView tv) {
        tv.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv.setEnabled(true);
            }
        }, 1000);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        int index = 0;
        // permissions and grantResults are parallel arrays, walked together by index. On any
        // denial, this opens the app's page in system Settings when
        // shouldShowRequestPermissionRationale for WRITE_CONTACTS returns false.
        for (String permission : permissions) {
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
            index++;
        }

        // A call is placed only for the call request, when the first result is a grant and a
        // number is stored; with no number a toast is shown instead.
        if (requestCode == MainActivity.REQUEST_PERMISSION_CALL) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (!officeContactNumber.equals("")) {
                    BasicUtils.callOfficeIntent(this, officeContactNumber);
                } else {
                    Toast.makeText(this, "No Contact Number Available", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The apply screen reports with result code 1, not RESULT_OK (-1), so only that value is
        // handled.
        if (requestCode == JOB_DETAIL_ACTIVITY_REQUEST_CODE && resultCode == 1) {
            // A non-null data intent is required here.
            boolean isSuccess = data.getBooleanExtra("is_apply_success", false);
            String id = data.getStringExtra("job_id");
            String dateApplied = data.getStringExtra("apply_date");

            if (isSuccess) {
                // Marks the job applied, so a later Apply tap shows the already-applied dialog
                // with this date.
                job.setJobApplied("true");
                job.setDateApplied(dateApplied);
            }
        }
    }

    @Override
    public void onBackPressed() {

            // Returns result code 1 with the job id, its applied flag and its date, using the same
            // extra names this activity reads from the apply screen.
            Intent intent = new Intent();
            intent.putExtra("job_id", job.getId());
        intent.putExtra("is_apply_success", job.getJobApplied());
        intent.putExtra("apply_date", job.getDateApplied());
            setResult(1, intent);

        finish();
    }

}
