/*
 * Robolectric tests that drive MainActivity through its navigation drawer, toolbar and list rows,
 * then check screen text, the local database through db(), and the member data held by the test
 * server, read through server.member or plain HTTP calls to 127.0.0.1. Most tests begin with
 * firstRun, which sets main and id; setKeywords and the path helpers need id, so they only work
 * after it. Screen state is checked through waitUntil conditions, apart from a few direct
 * assertions right after a click. Helpers at the end find views, walk view trees, and read or post
 * HTTP bodies.
 */
package com.lanletia;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanletia.adapters.AlertAdapter;
import com.lanletia.adapters.EditAlertAdapter;
import com.lanletia.firebase.LanleTiaFbInstanceIdService;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.fragments.JobAlertMatchesFragment;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.jobdetails.JobDetailActivity;
import com.lanletia.jobmatches.JobMatchesFragment;
import com.lanletia.models.JobApplied;
import com.lanletia.models.Match;
import com.lanletia.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job alerts, job matches, push messages and token refresh, and the rules they rest on. */
public class AlertsAndMatchesTest extends AppTestBase {

    /**
     * Preference key holding the last job sync time in milliseconds; pushMessages saves a time
     * under it and expects a larger one afterwards.
     */
    private static final String DATE_KEY = "com.lanletia.fragments.DATE_IN_MS";
    private MainActivity main;
    /**
     * The user id the server knows, read from the database after first run and used in every
     * member path.
     */
    private String id;

    /** Server keywords grouped, add with Done, edit/select/delete, a keyword opens its matches and back. */
    @Test
    public void jobAlerts() throws Exception {
        firstRun();
        // Keywords are set on the server before the screen opens, so the alert list loads them on
        // first show.
        setKeywords("forklift,zebra");
        open(R.id.nav_job_alert);
        // Rows are letter headers followed by their keywords, with the header letter in lower
        // case.
        waitUntil("the keywords", () -> texts(alerts()).equals(Arrays.asList("f", "forklift", "z", "zebra")));

        final EditText add = main.findViewById(R.id.et_add_alert);
        add.setText("warehouse");
        add.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The server list takes "warehouse" at its end, while the screen regroups it under "w"
        // between "f" and "z", so the two orders differ.
        waitUntil("the keyword posted", () -> add.isEnabled() && keywords().equals(Arrays.asList("forklift", "zebra", "warehouse"))
                && texts(alerts()).equals(Arrays.asList("f", "forklift", "w", "warehouse", "z", "zebra")));
        assertEquals("", add.getText().toString());

        // The first edit tap enters edit mode; the second one, below, leaves it, and only then is
        // the checked keyword removed on the server.
        menu(R.id.action_edit);
        waitUntil("edit mode", () -> alerts().getAdapter() instanceof EditAlertAdapter && withText(alerts(), "zebra") != null);
        assertFalse(add.isEnabled());
        ((View) withText(alerts(), "zebra").getParent()).findViewById(R.id.cb_remove).performClick();
        menu(R.id.action_edit);
        waitUntil("the keyword deleted", () -> !(alerts().getAdapter() instanceof EditAlertAdapter)
                && keywords().equals(Arrays.asList("forklift", "warehouse"))
                && texts(alerts()).equals(Arrays.asList("f", "forklift", "w", "warehouse")));

        // Tapping a keyword replaces the alert list with that alert's matches screen.
        withText(alerts(), "forklift").performClick();
        // The alert's screen shows the user's matches: forklift J1002, J1009; warehouse J1001.
        waitUntil("the alert's matches", () -> "3 Matches, 3 Unread".equals(text(R.id.tv_matches_count)) && count() == 3);
        assertEquals("com.lanletia.fragments.JobAlertMatchesFragment", main._fragmentManager.getCurrentFragment());
        // Its view made again (as on a rotation) still holds one matches list.
        Fragment shown = main._fragmentManager.getFragment(JobAlertMatchesFragment.class);
        recreateView(shown);
        // One child fragment after detach and attach shows that making the view again did not add
        // a second matches list.
        assertEquals(1, shown.getChildFragmentManager().getFragments().size());
        // The action bar is hidden on the alert's matches screen and must come back once back is
        // tapped.
        assertFalse(main.getSupportActionBar().isShowing());
        main.findViewById(R.id.tv_back_job_alert).performClick();
        waitUntil("back to the alerts", () -> alerts() != null && texts(alerts()).contains("warehouse"));
        assertEquals("com.lanletia.fragments.JobAlertFragment", main._fragmentManager.getCurrentFragment());
        assertTrue(main.getSupportActionBar().isShowing());
    }

    /** Matches joined with the stored jobs and counted; opening one; narrowed by advanced search. */
    @Test
    public void jobMatches() throws Exception {
        firstRun();
        setKeywords("forklift,assistant");
        open(R.id.nav_job_matches);
        waitUntil("the matches", () -> "3 Matches, 3 Unread".equals(text(R.id.tv_matches_count)) && count() == 3);
        // Newest first: J1002 Forklift Operator, J1003 Administrative Assistant, J1009 ... Clerk.
        assertTrue(texts(row(0)).contains("Forklift Operator"));
        assertTrue(texts(row(2)).contains("Shipping and Receiving Clerk"));

        row(0).performClick();
        // Checked with no wait, so the unread count must drop at the tap itself, before the detail
        // screen or the server answers.
        assertEquals("3 Matches, 2 Unread", text(R.id.tv_matches_count));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("J1002", detail.getStringExtra("JOBID"));
        // Keywords reach the detail screen in server order, not in the grouped order of the alert
        // list.
        assertEquals(Arrays.asList("forklift", "assistant"), detail.getStringArrayListExtra("Keywords"));
        // The server check matches exact JSON text with no spaces, so a change in how the server
        // writes its body breaks this condition.
        waitUntil("read locally and on the server", () -> readLocally("J1002")
                && get("/app/user/matches/" + id).contains("{\"job_id\":\"J1002\",\"read\":true}"));

        // Advanced search by title "operator": J1002 and J1005 are stored, only J1002 is a match.
        menu(R.id.action_sort);
        waitUntil("the advanced search", () -> main.findViewById(R.id.et_search_title) != null);
        ((EditText) main.findViewById(R.id.et_search_title)).setText("operator");
        main.findViewById(R.id.tv_search_done).performClick();
        // One narrowed match, not yet read, since the earlier read was of J1002 in the full list
        // but the count is recomputed for the narrowed rows; here the single row shown is the one
        // read.
        waitUntil("the narrowed matches", () -> "1 Matches, 0 Unread".equals(text(R.id.tv_matches_count))
                && count() == 1 && texts(rows()).contains("Forklift Operator"));
    }

    /** "new_jobs" reloads the cache when newer jobs exist, "new_matches" refreshes them, each posts a notification. */
    @Test
    public void pushMessages() throws Exception {
        firstRun();
        setKeywords("forklift");
        final PreferenceHelper pref = PreferenceHelper.getInstance(main);
        // J1001..J1005 were entered after this time.
        final long lastSync = Instant.parse("2026-11-10T00:00:00Z").toEpochMilli();
        // A saved sync time earlier than the stored jobs makes the new_jobs message find newer
        // ones.
        pref.save(DATE_KEY, lastSync);
        push("new_jobs", "New jobs", "5 new jobs");
        // The sync time moves only once the cleared cache holds every job again.
        waitUntil("the cache reloaded", () -> pref.getLong(DATE_KEY) > lastSync && db().getJobs().size() == 12);

        // No matches are stored before new_matches arrives, so the two pushes are told apart by
        // their effects.
        assertTrue(db().getMatches().isEmpty());
        push("new_matches", "New matches", "2 new matches");
        waitUntil("the matches refreshed", () -> db().getMatches().size() == 2);
        open(R.id.nav_job_matches);
        waitUntil("the matches' rows", () -> "2 Matches, 2 Unread".equals(text(R.id.tv_matches_count)) && count() == 2);

        List<Notification> posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One notification per push message, two in all.
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            // Each notification's tap intent opens SplashActivity, whichever message posted it.
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        }
        // The order of posted notifications is not assumed; only that both titles are present.
        assertTrue(Arrays.asList(title(posted.get(0)), title(posted.get(1))).containsAll(Arrays.asList("New jobs", "New matches")));
    }

    /** A token refresh posts the token for the stored user. */
    @Test
    public void tokenRefresh() throws Exception {
        firstRun();
        // The member starts with an empty token on the server, so a non-empty match later proves
        // the post.
        assertEquals("", server.member(id).get("firebase_token"));
        Robolectric.buildService(LanleTiaFbInstanceIdService.class).create().startCommand(0, 1);
        final String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil("the token posted", () -> token.equals(server.member(id).get("firebase_token")));
    }

    /** Keywords grouped by their first letter, case ignored, groups in letter order; edit mode keeps them. */
    @Test
    public void alertsGroupedByFirstLetter() throws Exception {
        firstRun();
        setKeywords("warehouse,Assistant,forklift,apple,zebra");
        open(R.id.nav_job_alert);
        // "Assistant" and "apple" share the "a" group and keep their input order; case is ignored
        // only for the header letter.
        final List<String> grouped = Arrays.asList("a", "Assistant", "apple", "f", "forklift", "w", "warehouse", "z", "zebra");
        waitUntil("the grouped keywords", () -> texts(alerts()).equals(grouped));
        // A keyword with stored jobs can be opened; one without is disabled.
        assertTrue(withText(alerts(), "Assistant").isEnabled());
        assertFalse(withText(alerts(), "apple").isEnabled());
        // A row bound for "apple" and then recycled (bound again) for "Assistant" can be opened.
        AlertAdapter tags = (AlertAdapter) alerts().getAdapter();
        // View type 1 is a keyword row; positions 1 and 2 in the grouped list are "Assistant" and
        // "apple".
        RecyclerView.ViewHolder tag = tags.createViewHolder(alerts(), 1);
        tags.bindViewHolder(tag, 2);
        // Binding the same holder again must reset its enabled state, not keep the disabled state
        // from "apple".
        tags.bindViewHolder(tag, 1);
        assertTrue(tag.itemView.isEnabled());
        menu(R.id.action_edit);
        waitUntil("edit mode", () -> alerts().getAdapter() instanceof EditAlertAdapter && texts(alerts()).equals(grouped));

        // Edit mode: "apple" checked (its row hides), the row recycled for "forklift" and back.
        EditAlertAdapter edit = (EditAlertAdapter) alerts().getAdapter();
        RecyclerView.ViewHolder row = edit.createViewHolder(alerts(), 1);
        CheckBox box = row.itemView.findViewById(R.id.cb_remove);
        // Position 2 is "apple" and position 4 is "forklift", counting headers: a, Assistant,
        // apple, f, forklift.
        edit.bindViewHolder(row, 2);
        box.performClick();
        edit.bindViewHolder(row, 4);
        // A checked box must not follow the recycled view to "forklift"; check state belongs to
        // the keyword.
        assertFalse(box.isChecked());
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.title).getVisibility());
        // Only the checked keyword is reported for removal, even after its row was bound to
        // another keyword.
        assertEquals(Arrays.asList("apple"), edit.getKeywords());
        edit.bindViewHolder(row, 2);
        assertTrue(box.isChecked());
        // Binding back to "apple" restores its check and hides its box again.
        assertEquals(View.GONE, box.getVisibility());
    }

    /** Opening an unread match lowers the unread count, a read one or a second tap while one is open does not. */
    @Test
    public void matchReadCounts() throws Exception {
        firstRun();
        setKeywords("forklift,assistant");
        get("/app/jobs/read/" + id + "/J1009");
        open(R.id.nav_job_matches);
        waitUntil("the matches", () -> "3 Matches, 2 Unread".equals(text(R.id.tv_matches_count)) && count() == 3);

        row(0).performClick();
        assertEquals("3 Matches, 1 Unread", text(R.id.tv_matches_count));
        Intent detail = shadowOf(main).getNextStartedActivity();
        // While the detail is open another tap neither counts nor opens anything.
        row(1).performClick();
        assertEquals("3 Matches, 1 Unread", text(R.id.tv_matches_count));
        assertNull(shadowOf(main).getNextStartedActivity());

        JobDetailActivity shown = Robolectric.buildActivity(JobDetailActivity.class, detail).setup().get();
        shown.onBackPressed();
        ShadowActivity back = shadowOf(shown);
        // Passing the detail's result back to main ends the open detail, so the next tap is
        // accepted again.
        shadowOf(main).receiveResult(detail, back.getResultCode(), back.getResultIntent());
        row(2).performClick();
        // J1009 was already read, so opening it leaves the unread count at 1.
        assertEquals("3 Matches, 1 Unread", text(R.id.tv_matches_count));
        assertEquals("J1009", shadowOf(main).getNextStartedActivity().getStringExtra("JOBID"));
        waitUntil("read on the server", () -> get("/app/user/matches/" + id).contains("{\"job_id\":\"J1002\",\"read\":true}"));
    }

    /** A recreated matches view loads again without doubling rows or read counts; "Sort by Applied" goes by applied date. */
    @Test
    public void matchesReloadAndSortByAppliedDate() throws Exception {
        firstRun();
        setKeywords("forklift");
        get("/app/jobs/read/" + id + "/J1009");
        // Applied for J1009 (entered Nov 3) before J1002 (entered Nov 18), across a year's end.
        for (String[] applied : new String[][]{{"J1002", "01/05/2027"}, {"J1009", "12/01/2026"}}) {
            JobApplied job = new JobApplied();
            job.setJobId(applied[0]);
            job.setApplyDate(applied[1]);
            db().storeJobApplied(job);
            db().updateJobApplied(applied[0], applied[1]);
        }
        open(R.id.nav_job_matches);
        // With keyword "forklift" the matches are J1002 and J1009, and J1009 is already read.
        waitUntil("the matches", () -> "2 Matches, 1 Unread".equals(text(R.id.tv_matches_count)) && count() == 2);
        recreateView(main._fragmentManager.getFragment(JobMatchesFragment.class));
        waitUntil("the matches again", () -> "2 Matches, 1 Unread".equals(text(R.id.tv_matches_count)));
        // Still two rows after the view is made again, so the reload did not append the same
        // matches twice.
        assertEquals(2, count());

        menu(R.id.action_sort);
        waitUntil("the advanced search", () -> main.findViewById(R.id.tv_sort_by) != null);
        main.findViewById(R.id.tv_sort_by).performClick();
        click(R.id.tv_sort_applied_btn);
        main.findViewById(R.id.tv_search_done).performClick();
        waitUntil("the searched matches", () -> "2 Matches, 1 Unread".equals(text(R.id.tv_matches_count)) && count() == 2);
        // The clerk job (J1009) leads, the reverse of the default newest-entered order, so the
        // applied dates decided this order.
        assertTrue(texts(row(0)).contains("Shipping and Receiving Clerk"));
        recreateView(main._fragmentManager.getFragment(JobMatchesFragment.class));
        waitUntil("the searched matches again", () -> "2 Matches, 1 Unread".equals(text(R.id.tv_matches_count)));
        assertEquals(2, count());
    }

    /** A stored user the API does not know gets no jobs, no keywords, keeps none it adds, sees 0 matches. */
    @Test
    public void unknownUserAtTheApi() throws Exception {
        // A user whose userID the server does not know; every other value is empty.
        db().storeUser(new User("", "", "404", "", "", "", "", "", "", "", "", "", ""));
        PreferenceHelper pref = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        pref.save("user_already_created", "true");
        pref.save("already_selected", true);
        main = launch();
        // The job list stops at the member's keyword count: a message, no jobs fetched.
        waitUntil("the job list's message", () -> "Something went wrong on the server.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(db().getJobs().isEmpty());

        open(R.id.nav_job_alert);
        final EditText add = main.findViewById(R.id.et_add_alert);
        add.setText("forklift");
        add.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The add still ends with the field enabled and cleared, though the server keeps no
        // keyword for this user.
        waitUntil("the add answered", () -> add.isEnabled() && add.getText().length() == 0);
        assertEquals(View.GONE, alerts().getVisibility());
        assertTrue(main.findViewById(R.id.view_no_alert).isShown());
        // The failed calls leave the stored user and its id in place.
        assertEquals("404", db().getUser().userID);

        open(R.id.nav_job_matches);
        // With no matches the count reads zero for both and the empty-match view is shown.
        waitUntil("the matches answered", () -> "0 Matches, 0 Unread".equals(text(R.id.tv_matches_count)));
        assertEquals(0, count());
        assertTrue(main.findViewById(R.id.view_no_match).isShown());
        assertTrue(db().getMatches().isEmpty());
    }

    // ---- helpers ----

    /** First run: office picker, the first office, "no" to state-only jobs, then the job list. */
    private void firstRun() throws Exception {
        main = launch();
        // An empty string is passed to pickOffice; the first office is the one taken.
        pickOffice("");
        click(R.id.tv_no);
        jobList(main);
        waitUntil("the job list", () -> db().getJobs().size() == 12 && db().getUser() != null);
        // Read only after the wait above, since the user row must exist before its id can be
        // taken.
        id = db().getUser().userID;
    }

    /** Tears down and recreates a screen's view, keeping the fragment (detach, attach). */
    private void recreateView(Fragment screen) {
        // commitNow runs each transaction at once, so the view is destroyed and made again before
        // this method returns.
        main._fragmentManager.getFragmentManager().beginTransaction().detach(screen).commitNow();
        main._fragmentManager.getFragmentManager().beginTransaction().attach(screen).commitNow();
    }

    private void open(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling the main looper runs the work the drawer action posted, so the new screen is in
        // place before the caller looks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void menu(final int item) throws Exception {
        final Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The item is used only once it exists and is enabled, since the toolbar menu can change
        // while a screen loads.
        waitUntil("the menu item", () -> toolbar.getMenu().findItem(item) != null && toolbar.getMenu().findItem(item).isEnabled());
        toolbar.getMenu().performIdentifierAction(item, 0);
    }

    private RecyclerView alerts() {
        return main.findViewById(R.id.rv_alert_list);
    }

    private RecyclerView rows() {
        return main.findViewById(R.id.rv_matches_list);
    }

    private int count() {
        return rows().getAdapter().getItemCount();
    }

    /** The match row at an adapter position, scrolled into view (only two fit on the screen). */
    private View row(final int position) throws Exception {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so the list scrolls
        // first and the holder is looked up only after it appears.
        rows().scrollToPosition(position);
        waitUntil("row " + position, () -> rows().findViewHolderForAdapterPosition(position) != null);
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int view) {
        TextView t = main.findViewById(view);
        // Gives null when the view is not in the current layout, which the string comparisons then
        // treat as not equal.
        return t == null ? null : t.getText().toString();
    }

    /**
     * Depth-first search in child order, returning the first TextView whose text equals the given
     * text exactly, or null.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<String> keywords() {
        // The server stores keywords as an untyped value, so the cast is unchecked.
        return (List<String>) server.member(id).get("keywords");
    }

    /**
     * Gives false both for an unread match and for a job id that is not stored among the matches.
     */
    private static boolean readLocally(String jobId) {
        for (Match m : db().getMatches()) {
            if (m.getId().equals(jobId)) {
                return m.isRead();
            }
        }
        return false;
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private void push(String type, String title, String body) {
        // The message is handed to the service as intent extras named type, title and body.
        Intent message = new Intent(main, LanleTiaMessagingService.class)
                .putExtra("type", type).putExtra("title", title).putExtra("body", body);
        Robolectric.buildService(LanleTiaMessagingService.class, message).create().startCommand(0, 1);
    }

    /** Sets the member's keywords on the stand-in, as another device or the web site would. */
    private void setKeywords(String list) throws Exception {
        HttpURLConnection c = connect("/app/updatemember/" + id);
        // setDoOutput makes HttpURLConnection send the form body as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("keywords=" + list).getBytes("UTF-8"));
        }
        // Only checks that the reply contains "true", which the server sends on success.
        assertTrue(read(c).contains("true"));
    }

    private static String get(String path) throws Exception {
        return read(connect(path));
    }

    private static HttpURLConnection connect(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole body one token; next() throws if the body is
            // empty.
            return s.useDelimiter("\\A").next();
        }
    }
}
