package com.lanletia.applynow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.database.DBAccess;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Job;
import com.lanletia.models.JobApplied;
import com.lanletia.models.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Apply form for one job, started by JobDetailActivity for a result. It is prefilled from the
 * stored user; a changed name or e-mail is sent as a member update before the application.
 * It always returns result code 1 with "is_apply_success".
 */
public class ApplyNowActivity extends AppCompatActivity implements View.OnClickListener, ApplyNowPresenter.ApplyNowView {

    private static final String PARCEABLE_DATA = "fragments.ApplyNowActivity.PARCEABLE_DATA";

    /** Format of "apply_date" and of the stored applied date, e.g. "03/14/2025". */
    private static final String APPLY_DATE_FORMAT = "MM/dd/yyyy";

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etPhone;
    private TextView tvJobTitle;
    private TextView tvSubmit;
    private ImageView ivBack;

    private ApplyNowPresenter presenter;
    private DBAccess dbAccess;
    private User user;
    private Job job;
    private String officeEmail = "";

    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_now);

        init();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            job = (Job) bundle.getSerializable(PARCEABLE_DATA);
        }

        // The job extra is required, as in JobDetailActivity.
        tvJobTitle.setText(job.getJobTitle());

        etFirstName.setText(user.firstName);
        etLastName.setText(user.lastName);
        etEmail.setText(user.email);
        etPhone.setText(user.phone);
    }

    protected void init() {
        dbAccess = AppController.getInstance().getDBAccess();
        user = dbAccess.getUser();
        presenter = new ApplyNowPresenter(this);

        PreferenceHelper pref = PreferenceHelper.getInstance(this);
        if (pref.contains(PreferenceHelper.SELECTED_OFFICE_EMAIL)) {
            officeEmail = pref.getString(PreferenceHelper.SELECTED_OFFICE_EMAIL);
        }

        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etEmail = findViewById(R.id.et_email);
        etPhone = findViewById(R.id.et_phone);
        tvJobTitle = findViewById(R.id.tv_job_title);
        tvSubmit = findViewById(R.id.tv_submit);
        ivBack = findViewById(R.id.iv_back);

        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Checks the form, then sends the member update first when the name or e-mail changed,
     * otherwise the application directly.
     */
    private void submit() {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();

        if (firstName.isEmpty() || lastName.isEmpty()) {
            Toast.makeText(this, "Please enter your first and last name.", Toast.LENGTH_LONG).show();
            return;
        }
        if (!Commons.isValidEmail(email)) {
            Toast.makeText(this, "Please enter a valid e-mail address.", Toast.LENGTH_LONG).show();
            return;
        }

        // Kept off until the request ends, so a second tap cannot send twice.
        tvSubmit.setEnabled(false);

        if (!firstName.equals(user.firstName) || !lastName.equals(user.lastName) || !email.equals(user.email)) {
            presenter.callUpdatePresenter(firstName, lastName, email);
        } else {
            sendApplication();
        }
    }

    private void sendApplication() {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();

        // The job's own e-mail is preferred; the chosen office's e-mail is used when it has none.
        String toEmail = job.getEmail();
        if (toEmail == null || toEmail.isEmpty() || toEmail.equals("null")) {
            toEmail = officeEmail;
        }

        // Arguments in the order ApiEndpoint posts them: firstName, lastName, from_email,
        // to_email, to_name, phone, cellphone, job_id (the presenter adds company_id).
        presenter.callJobApplyNoResume(firstName, lastName, email, toEmail, job.getJobTitle(), phone, phone, job.getId());
    }

    @Override
    public void onSuccessUpdate(boolean isUpdated) {
        if (isUpdated) {
            // The phone is not part of the member update, so the stored one is kept.
            dbAccess.updateUser(user.userID, etFirstName.getText().toString().trim(),
                    etLastName.getText().toString().trim(), etEmail.getText().toString().trim(), user.phone);
            user = dbAccess.getUser();
        } else {
            Toast.makeText(this, "Your profile could not be updated.", Toast.LENGTH_LONG).show();
        }
        // The application carries the typed details either way.
        sendApplication();
    }

    @Override
    public void onSuccessApplyJob(boolean isSuccess) {
        if (isSuccess) {
            String applyDate = new SimpleDateFormat(APPLY_DATE_FORMAT, Locale.US).format(new Date());

            JobApplied jobApplied = new JobApplied();
            jobApplied.setJobId(job.getId());
            jobApplied.setApplyDate(applyDate);
            dbAccess.storeJobApplied(jobApplied);
            dbAccess.updateJobApplied(job.getId(), applyDate);

            Toast.makeText(this, "Your application has been sent.", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            intent.putExtra("is_apply_success", true);
            intent.putExtra("job_id", job.getId());
            intent.putExtra("apply_date", applyDate);
            setResult(1, intent);
            finish();
        } else {
            tvSubmit.setEnabled(true);
            Toast.makeText(this, "Your application was not sent. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailedResponse(String message) {
        tvSubmit.setEnabled(true);
        // The presenter passes Throwable.getMessage(), which may be null.
        if (message == null || message.isEmpty()) {
            message = "Something went wrong. Please try again.";
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showLoading() {
        pd = BasicUtils.progressDialog(this, "Please wait...");
        pd.show();
    }

    @Override
    public void removeLoading() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Leaving without applying still returns result code 1, with "is_apply_success" false.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("is_apply_success", false);
        intent.putExtra("job_id", job.getId());
        setResult(1, intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        // A request may still be running; its callbacks then find the dialog already closed.
        removeLoading();
        super.onDestroy();
    }
}
