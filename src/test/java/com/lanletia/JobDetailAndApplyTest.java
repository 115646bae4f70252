/*
 * Drives the job detail, apply and analytics screens end to end under Robolectric against the jobs
 * API server that AppTestBase starts, checking both what the screens show and what the server and
 * the local database record. openList performs a first-run launch and leaves mainCtl and list set
 * for the test that called it. row, text, type, toast and html read or change views, while logged
 * and actions query the server's log records and the stored analytic logs. Activities are built
 * one after another from the intent each one started, taken from its shadow, so each test follows
 * the order a user would.
 */
package com.lanletia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanletia.applynow.ApplyNowActivity;
import com.lanletia.helpers.AnalyticsRequestService;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.jobdetails.JobDetailActivity;
import com.lanletia.models.AnalyticLogs;
import com.lanletia.models.Job;
import com.lanletia.models.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job detail, apply now and analytics, then the apply screen's rules. */
public class JobDetailAndApplyTest extends AppTestBase {

    /**
     * Kept as a field so the analytics test can pause and stop the main activity after openList
     * has returned.
     */
    private ActivityController<MainActivity> mainCtl;
    /**
     * Assigned inside openList's wait condition, so it stays null until that condition has been
     * polled at least once.
     */
    private RecyclerView list;

    /** First run: launch, pick the Dallas office, all states (No); waits for the job list. */
    private MainActivity openList() throws Exception {
        // Same start-up as AppTestBase.launch, except that the controller is kept in mainCtl
        // rather than only the activity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mainCtl = Robolectric.buildActivity(MainActivity.class, next).setup();
        final MainActivity main = mainCtl.get();
        pickOffice("Dallas");
        click(R.id.tv_no);
        // Requiring the Warehouse Associate row as well as the count means later row(list, …)
        // lookups for it find a laid-out child.
        waitUntil("the job list", () -> {
            TextView t = main.findViewById(R.id.tv_job_update);
            list = main.findViewById(R.id.recyclerView);
            return t != null && t.getText().toString().startsWith("12 Jobs - Last updated")
                    && row(list, "Warehouse Associate") != null;
        });
        return main;
    }

    /**
     * Only laid-out children are searched, and the match is a substring of the bracketed "[a, b]"
     * string that texts gives, so a text spread over two TextViews can match across the ", "
     * between them.
     */
    private static View row(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).toString().contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** True when the stand-in received a log of the action from the stored user (for the job). */
    private static boolean logged(String action, String jobId) {
        // Each match needs the stored user's id; a null jobId matches a log for any job or none,
        // as the analytics test uses for job_list.
        String userId = db().getUser().userID;
        // The whole log list is scanned on every call, and waitUntil calls this repeatedly while
        // polling.
        for (Map<String, String> log : server.logs()) {
            if (action.equals(log.get("action")) && userId.equals(log.get("user_id"))
                    && (jobId == null || jobId.equals(log.get("job_id")))) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so contains checks and
        // assertion messages need no null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jobDetailShowsTheJobAndCallsEmailsAndApplies() throws Exception {
        MainActivity main = openList();
        // The typed word reaches the detail screen as its search term, where the html assertion
        // below finds it highlighted.
        type(main, R.id.et_search, "forklift");
        row(list, "Forklift Operator").performClick();
        // The list opens the detail with startActivityForResult, so the intent is taken from the
        // for-result queue.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        final JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, open).setup().get();

        // The expected string is the visible texts in layout order, so any reordered or newly
        // shown view changes it.
        assertEquals("[Back, Job Detail, Forklift Operator, Houston, TX, Job ID: J1002, Job Type: Full-time, "
                + "Category: Light Industrial, Call, Email, Apply Now]", texts(detail.findViewById(android.R.id.content)).toString());
        assertTrue(html(detail).contains("Operate sit-down and stand-up <font style=background-color:#FFEB3B>forklift</font>s"));

        // Call: the action is logged, CALL_PHONE is asked for, then the office is dialled.
        detail.findViewById(R.id.tv_call).performClick();
        // The phone log is asserted only once the permission request appears, so it must already
        // have reached the server by then.
        waitUntil("the call permission request", () -> shadowOf(detail).getLastRequestedPermission() != null);
        assertTrue(logged("phone", "J1002"));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow and then calling onRequestPermissionsResult by hand replays the
        // system's answer to the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_CALL, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(214) 555-0100", call.getDataString());

        // Email: a mail to the job's address about the job; the action is logged.
        detail.findViewById(R.id.tv_email).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals("mailto:dallas@lanletia.example", mail.getDataString());
        assertEquals("Forklift Operator", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body ends with the title, then city and state joined by "/", then the job id,
        // separated by ", ".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Forklift Operator, Houston/TX, J1002"));
        // Unlike the phone log, this one is awaited rather than asserted at once.
        waitUntil("the email log", () -> logged("email", "J1002"));

        // Apply Now: logged, then the apply screen for this job.
        detail.findViewById(R.id.tv_apply_now).performClick();
        Intent apply = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ApplyNowActivity.class.getName(), apply.getComponent().getClassName());
        // The job travels as a Serializable under this key, which applyScreen also uses when it
        // opens the apply screen directly.
        assertEquals("J1002", ((Job) apply.getSerializableExtra("fragments.ApplyNowActivity.PARCEABLE_DATA")).getId());
        waitUntil("the apply log", () -> logged("apply_now", "J1002"));
    }

    @Test
    public void applyNowPostsTheApplicationAndMarksTheJobApplied() throws Exception {
        final MainActivity main = openList();
        row(list, "Warehouse Associate").performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        final JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.tv_apply_now).performClick();
        Intent applyIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        final ApplyNowActivity apply = Robolectric.buildActivity(ApplyNowActivity.class, applyIntent).setup().get();

        // The first-run user has no name or e-mail yet: typing them sends a member update first.
        User user = db().getUser();
        assertEquals("Warehouse Associate", text(apply, R.id.tv_job_title));
        type(apply, R.id.et_first_name, "Ana");
        type(apply, R.id.et_last_name, "Lopez");
        type(apply, R.id.et_email, "ana@example.com");
        type(apply, R.id.et_phone, "555-0101");
        apply.findViewById(R.id.tv_submit).performClick();
        // Finishing marks success here; the failure tests below assert that the screen stays open
        // instead.
        waitUntil("the apply screen to close", apply::isFinishing);

        // Dates are compared as today's date in MM/dd/yyyy with the US locale.
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        Map<String, Object> member = server.member(user.userID);
        assertEquals("Ana Lopez ana@example.com", member.get("first_name") + " " + member.get("last_name") + " " + member.get("email"));
        User stored = db().getUser();
        assertEquals("Ana Lopez ana@example.com", stored.firstName + " " + stored.lastName + " " + stored.email);
        // The last application is taken because the server runs once per test class and keeps
        // applications from earlier tests.
        Map<String, String> sent = server.applications().get(server.applications().size() - 1);
        assertEquals("Ana Lopez ana@example.com J1001", sent.get("firstName") + " " + sent.get("lastName")
                + " " + sent.get("from_email") + " " + sent.get("job_id"));
        // Expects this application to be the first stored applied job, with today's date as its
        // apply date.
        assertEquals("J1001 " + today, db().getJobApplied().get(0).getJobId() + " " + db().getJobApplied().get(0).getApplyDate());
        assertEquals("true", db().getSingleJob("J1001").getJobApplied());
        Intent result = shadowOf(apply).getResultIntent();
        assertEquals(1, shadowOf(apply).getResultCode());
        assertTrue(result.getBooleanExtra("is_apply_success", false));
        assertEquals("J1001 " + today, result.getStringExtra("job_id") + " " + result.getStringExtra("apply_date"));

        // Back in the detail, Apply Now shows the already-applied dialog with the date.
        shadowOf(detail).receiveResult(applyIntent, 1, result);
        detail.findViewById(R.id.tv_apply_now).performClick();
        waitUntil("the already-applied dialog", () -> dialog() != null);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("You already applied for this job on " + today + "."));

        // Back to the list: the job shows as applied.
        dialog().dismiss();
        detail.findViewById(R.id.iv_back).performClick();
        // The detail's result is passed on to the list in the same way; the applied badge is
        // awaited after it.
        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitUntil("the applied badge", () -> row(list, "Warehouse Associate").findViewById(R.id.frame_job_applied).isShown());
    }

    @Test
    public void analyticsAreStoredThenPostedAndClearedWhenTheAppStops() throws Exception {
        openList();
        assertTrue(actions().contains("job_list"));
        // Stopping the main activity is what queues the upload service. Robolectric does not run
        // it, so it is built and started by hand.
        mainCtl.pause().stop();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AnalyticsRequestService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(AnalyticsRequestService.class, start).create().startCommand(0, 1);
        // Both must hold: the server has the job_list log and the local table has been emptied.
        waitUntil("the logs posted and cleared", () -> logged("job_list", null) && db().getAnalyticLogs().isEmpty());

        // With the stand-in stopped the upload fails: the logs stay for the next run.
        BasicUtils.analyticLog("job_list");
        stopServer();
        // The same start intent is reused; the service stopping itself marks the end of the failed
        // attempt, after which the stored logs are checked.
        final AnalyticsRequestService failed = Robolectric.buildService(AnalyticsRequestService.class, start)
                .create().startCommand(0, 1).get();
        waitUntil("the failed upload", () -> shadowOf(failed).isStoppedBySelf());
        // Exactly one job_list entry remains; the trailing space comes from actions().
        assertEquals("job_list ", actions());
    }

    private static String actions() {
        StringBuilder out = new StringBuilder();
        for (AnalyticLogs log : db().getAnalyticLogs()) {
            out.append(log.getAction()).append(' ');
        }
        return out.toString();
    }

    @Test
    public void detailHighlightsEachSearchWordOrElseTheAlertKeywordsLiterally() throws Exception {
        // The job is built by hand with only an id and a description, so no server data is
        // involved.
        Job job = new Job();
        job.setId("J1002");
        job.setJobDesc("Drive a Forklift (daily)\nLift 50 lbs");
        String mark = "<font style=background-color:#FFEB3B>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class)
                .putExtra("Job", job).putExtra("SearchTerm", "forklift lbs");
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
        assertEquals("Job Detail", text(detail, R.id.tv_title));
        // Worked example: "Forklift" matches "forklift" regardless of case and is replaced by the
        // search word's own casing; the newline becomes <br>; "lbs" is marked separately.
        assertEquals("Drive a " + mark + "forklift</font> (daily)<br>Lift 50 " + mark + "lbs</font>", html(detail));

        // Keywords (from the matches screen) replace the search words; "(daily)" is no pattern.
        ArrayList<String> keywords = new ArrayList<>(Arrays.asList("(daily)", "LIFT"));
        // putExtra changes the same intent, so this second screen gets both SearchTerm and
        // Keywords; the keywords win and "lbs" is no longer marked.
        detail = Robolectric.buildActivity(JobDetailActivity.class, intent.putExtra("Keywords", keywords)).setup().get();
        assertEquals("Job Matches", text(detail, R.id.tv_title));
        // "LIFT" matches inside "Forklift" and also matches "Lift", and both take the keyword's
        // casing, while "(daily)" is matched as literal text.
        assertEquals("Drive a Fork" + mark + "LIFT</font> " + mark + "(daily)</font><br>" + mark + "LIFT</font> 50 lbs", html(detail));
    }

    @Test
    public void emailOfAJobWhoseAddressIsTheTextNullGoesToTheOffice() throws Exception {
        db().storeUser(new User("", "", "42", "Ana", "Lopez", "ana@example.com", "", "", "", "", "", "", "555-0101"));
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).save(PreferenceHelper.SELECTED_OFFICE_EMAIL, "houston@lanletia.example");
        Job job = new Job();
        job.setId("J1002");
        // The literal text "null", not a null reference; the screen keeps Email enabled and mails
        // the office address saved in preferences.
        job.setEmail("null");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("Job", job);
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
        assertTrue(detail.findViewById(R.id.tv_email).isEnabled());
        detail.findViewById(R.id.tv_email).performClick();
        assertEquals("mailto:houston@lanletia.example", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    private static String html(JobDetailActivity detail) {
        return shadowOf((WebView) detail.findViewById(R.id.wv_job_desc)).getLastLoadDataWithBaseURL().data;
    }

    /** The apply screen opened directly for a stored user (name and e-mail unchanged: no member update). */
    private ApplyNowActivity applyScreen() {
        // Storing the user before the activity is built lets the form prefill from it, as the
        // first form test checks.
        db().storeUser(new User("", "", "42", "Ana", "Lopez", "ana@example.com", "", "", "", "", "", "", "555-0101"));
        Job job = new Job();
        job.setId("J1001");
        job.setJobTitle("Warehouse Associate");
        job.setEmail("dallas@lanletia.example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyNowActivity.class)
                .putExtra("fragments.ApplyNowActivity.PARCEABLE_DATA", job);
        return Robolectric.buildActivity(ApplyNowActivity.class, intent).setup().get();
    }

    @Test
    public void applyFormRejectsAnEmptyNameOrInvalidEmailAndSendsNothing() throws Exception {
        ApplyNowActivity apply = applyScreen();
        assertEquals("Ana|Lopez|ana@example.com|555-0101", text(apply, R.id.et_first_name) + "|"
                + text(apply, R.id.et_last_name) + "|" + text(apply, R.id.et_email) + "|" + text(apply, R.id.et_phone));
        // Counted beforehand, so applications sent by earlier tests in the class do not matter.
        int before = server.applications().size();
        // Each case gives a first name, an e-mail and the text the toast must contain.
        String[][] cases = {{"", "ana@example.com", "first and last name"}, {"Ana", "ana@example", "valid e-mail"}};
        for (String[] c : cases) {
            type(apply, R.id.et_first_name, c[0]);
            type(apply, R.id.et_email, c[1]);
            apply.findViewById(R.id.tv_submit).performClick();
            // The toast text doubles as the assertion message, so a failure shows what the screen
            // said.
            assertTrue(toast(), toast().contains(c[2]));
            assertTrue(apply.findViewById(R.id.tv_submit).isEnabled());
            assertFalse(apply.isFinishing());
        }
        assertEquals(before, server.applications().size());
    }

    @Test
    public void applyFailureIsShownAndStaysOnTheForm() throws Exception {
        // A backend that answers {"success":false}; afterwards none at all (stopped).
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with success false, whatever request the app makes.
        refusing.createContext("/", ex -> {
            byte[] body = "{\"success\":false}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        // Points the app's client at this server instead of the class's server for the duration of
        // the test.
        System.setProperty("lanletia.api", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            final ApplyNowActivity apply = applyScreen();
            for (int i = 0; i < 2; i++) {
                // Reset so that the wait sees only the toast from this click.
                ShadowToast.reset();
                apply.findViewById(R.id.tv_submit).performClick();
                waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
                // success false says so; an unreachable server shows the failure's message.
                assertTrue(toast(), toast().contains(i == 0 ? "not sent" : "connect"));
                assertTrue(apply.findViewById(R.id.tv_submit).isEnabled());
                assertFalse(apply.isFinishing());
                assertTrue(db().getJobApplied().isEmpty());
                // Stopping after the first round makes the second round's request unable to
                // connect.
                refusing.stop(0);
            }
        } finally {
            refusing.stop(0);
            // Restores the client's address to the class's server so later tests in this class
            // reach it again.
            System.setProperty("lanletia.api", "http://127.0.0.1:" + server.port());
        }
    }
}
