/*
 * Drives MainActivity under Robolectric through the job list. It covers the first run as a new
 * user, pull-to-refresh, the quick filter and its field checkboxes, the advanced search with its
 * pickers and sort dialog, and the broadcasts of JobsListRequestService. Tests that need other
 * data parse a fresh copy of DATA, edit it, serve it from a temp file and stop that server in a
 * finally block. Screen state is read back through header() for the count line, rows() for the
 * locations shown and text(), while input goes in through touch(), setText() and performClick().
 * The @Before method resets the app's statics so no test inherits search terms or request flags
 * from the one before.
 */
package com.lanletia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletia.fragments.MainJobListFragment;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.JobsListRequestService;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Job;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The job list, its quick filter, the advanced search, the job list service. */
@Config(qualifiers = "h3000dp")
public class JobListTest extends AppTestBase {

    /** Locations of the test data's 12 jobs, newest first. */
    static final List<String> ALL = Arrays.asList("Dallas, TX", "Houston, TX", "Los Angeles, CA",
            "New York, NY", "Austin, TX", "San Diego, CA", "Miami, FL", "Brooklyn, NY", "San Antonio, TX",
            "Sacramento, CA", "Orlando, FL", "Buffalo, NY");
    /**
     * Suffix of the header once a load has finished; the header is the job count followed by this,
     * so twelve jobs read "12 Jobs - Last updated just now".
     */
    static final String LOADED = " Jobs - Last updated just now";

    /**
     * Set by startAsNewUser and used by every helper that finds views; the service tests call
     * launch() without it and never read it.
     */
    MainActivity main;

    @Before
    public void freshProcess() throws Exception {
        // Statics of the app that a new process would start with.
        setStatic(MainJobListFragment.class, "key_terms", null);
        setStatic(MainJobListFragment.class, "isAdvancedSearch", false);
        // All five field flags start true, matching the quick filter's default of every field
        // checked.
        BasicUtils.isID = BasicUtils.isTitle = BasicUtils.isCity = BasicUtils.isState = BasicUtils.isDesc = true;
        // A request flag left true by an earlier test would keep startAsNewUser's wait condition,
        // which needs it false, from ever holding.
        MainActivity.isJobListRequesting = false;
        MainActivity.PREVIOUS_TAG = "job_list";
        JobsListRequestService.isIntentServiceRunning = false;
    }

    @Test
    public void jobListFetchesEveryPageStoresAndRefreshes() throws Exception {
        startAsNewUser(false);
        // Rows come back in ALL's order, and the database holds the same twelve jobs.
        assertEquals(ALL, rows());
        assertEquals(12, AppController.getInstance().getDBAccess().getJobs().size());

        // With the cache emptied, pulling the list down fetches every page again.
        AppController.getInstance().getDBAccess().deleteEntries();
        // The wait below checks both the store and the header, so the list assertion runs only
        // once the refetch has filled both.
        pullToRefresh();
        waitUntil("the refetch", () -> AppController.getInstance().getDBAccess().getJobs().size() == 12
                && header().equals(12 + LOADED));
        assertEquals(ALL, rows());

        // A pull with nothing new keeps the list; after the server gains a job, a pull shows each job once.
        pullToRefresh();
        waitUntil("the unchanged list", () -> header().equals(12 + LOADED));
        // testData() parses the file anew, so editing job 0 changes only this copy; with id J1013
        // and a new location it reaches the server as a job the list has not had.
        JsonObject job = testData().getAsJsonArray("jobs").get(0).getAsJsonObject();
        // A day ahead of now makes it the newest job, so it must sort to the top; truncating to
        // seconds gives an ISO stamp of the form yyyy-MM-ddTHH:mm:ssZ.
        String date = Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        job.addProperty("job_id", "J1013");
        job.addProperty("dateenter", date);
        // The same instant in the other field's form: the T becomes a space and the trailing Z is
        // dropped, giving yyyy-MM-dd HH:mm:ss.
        job.addProperty("dateenter_str", date.replace("T", " ").replace("Z", ""));
        job.addProperty("Jobscity", "Tulsa");
        job.addProperty("Jobsstate", "OK");
        server.addJob(job);
        pullToRefresh();
        // A count of 13 means each of the twelve earlier jobs is still listed once beside the new
        // one.
        waitUntil("the new job", () -> header().equals(13 + LOADED));
        List<String> all = new ArrayList<>(ALL);
        // Newest first, so Tulsa leads and the rest keep ALL's order.
        all.add(0, "Tulsa, OK");
        assertEquals(all, rows());
    }

    @Test
    public void quickFilterMatchesTypedText() throws Exception {
        startAsNewUser(false);
        View search = main.findViewById(R.id.et_search);
        // A touch on the search field opens the option bar; the coordinates are in the field's own
        // frame, just inside its corner.
        touch(search, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(main.findViewById(R.id.ll_search_option).isShown());
        // Every field is checked by default, and each name is followed by a space.
        assertEquals("ID Title City State Description ", text(R.id.tv_selected_opt));

        type("clerk");
        // While filtering, the header shows a match count instead of the loaded count.
        assertEquals("2 Matches", header());
        // Compared as sets because only which jobs match is checked here, not their order.
        assertEquals(new HashSet<>(Arrays.asList("Brooklyn, NY", "San Antonio, TX")), new HashSet<>(rows()));

        // Cancel clears the text and brings back the whole list in its sorted order.
        main.findViewById(R.id.tv_cancel).performClick();
        waitUntil("the whole list", () -> header().equals(12 + LOADED));
        assertEquals(ALL, rows());
        assertEquals("", text(R.id.et_search));
    }

    @Test
    public void advancedSearchPicksSortsClearsAndReturnsResults() throws Exception {
        startAsNewUser(false);
        openAdvancedSearch();
        setText(R.id.et_search_title, "clerk");
        // pick() returns the names the picker listed: here the states of the jobs, once each and
        // in alphabetical order.
        assertEquals(Arrays.asList("CA", "FL", "NY", "TX"), pick(R.id.tv_search_state, "FL"));
        assertEquals(Arrays.asList("Austin", "Brooklyn", "Buffalo", "Dallas", "Houston"), pick(R.id.tv_search_city, "Dallas"));
        assertEquals("FL", text(R.id.tv_search_state));
        assertEquals("Dallas", text(R.id.tv_search_city));
        // Clearing empties the title and puts both pickers back to their State and City labels.
        main.findViewById(R.id.tv_clear_options).performClick();
        assertEquals(Arrays.asList("", "State", "City"),
                Arrays.asList(text(R.id.et_search_title), text(R.id.tv_search_state), text(R.id.tv_search_city)));

        setText(R.id.et_search_title, "operator");
        pick(R.id.tv_search_state, "TX");
        // The sort choice is made in a dialog, and its label then replaces the button's text.
        main.findViewById(R.id.tv_sort_by).performClick();
        waitUntil("the sort dialog", () -> dialog() != null && dialog().findViewById(R.id.tv_sort_city) != null);
        dialog().findViewById(R.id.tv_sort_city).performClick();
        assertEquals("Sort by City", text(R.id.tv_sort_by));
        main.findViewById(R.id.tv_search_done).performClick();
        // Two operator jobs in TX; sorted by city, Austin comes before Houston.
        waitUntil("the results in the job list", () -> header().equals(2 + LOADED));
        assertEquals(Arrays.asList("Austin, TX", "Houston, TX"), rows());

        // Reopened, the search shows its terms; back returns to the list with the same results.
        openAdvancedSearch();
        assertEquals("operator", text(R.id.et_search_title));
        assertEquals("Sort by City", text(R.id.tv_sort_by));
        main.findViewById(R.id.tv_back_job_list).performClick();
        waitUntil("the job list again", () -> header().equals(2 + LOADED));
        assertEquals(Arrays.asList("Austin, TX", "Houston, TX"), rows());
    }

    @Test
    public void jobsListServicePublishesJobCounts() throws Exception {
        // launch() alone, without the first-run answers: only the service's broadcasts are
        // checked, not the screen.
        launch();
        List<Intent> got = runJobsListService();
        // Ids go into a set, so a job carried by more than one broadcast counts once; twelve
        // distinct ids means every job arrived.
        HashSet<String> ids = new HashSet<>();
        for (Intent intent : got) {
            // Both counts are the full twelve on every broadcast, whichever page it carries.
            assertEquals(12, intent.getIntExtra(JobsListRequestService.JOB_COUNT, -1));
            assertEquals(12, intent.getIntExtra(JobsListRequestService.TOTAL_JOB_COUNT, -1));
            for (Job job : (List<Job>) intent.getSerializableExtra(JobsListRequestService.JOB_LIST)) {
                ids.add(job.getId());
            }
        }
        assertEquals(12, ids.size());
    }

    /** With one page of jobs (up to 10) the service ends with the finished broadcast too. */
    @Test
    public void jobsListServiceFinishesAfterOnePage() throws Exception {
        JsonObject data = testData();
        JsonArray five = new JsonArray();
        for (int i = 0; i < 5; i++) {
            five.add(data.getAsJsonArray("jobs").get(i));
        }
        // Replaces only the jobs member with the first five, leaving the rest of the data as it
        // was.
        data.add("jobs", five);
        serve(data);
        try {
            launch();
            List<Intent> got = runJobsListService();
            // runJobsListService returned, so the finished broadcast arrived; the first broadcast
            // already holds all five jobs.
            assertEquals(5, ((List<Job>) got.get(0).getSerializableExtra(JobsListRequestService.JOB_LIST)).size());
        } finally {
            stopServer();
        }
    }

    /** Runs the service until its finished broadcast; returns every broadcast it sent. */
    private static List<Intent> runJobsListService() throws Exception {
        // Filled by the receiver below, which is registered before the service starts so that no
        // broadcast is missed.
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(JobsListRequestService.NOTIFICATION));
        // create() and then startCommand with flags 0 and start id 1 run the service as a start
        // request would, with an empty intent.
        Robolectric.buildService(JobsListRequestService.class, new Intent()).create().startCommand(0, 1);
        // IS_FINISH defaults to false here, so only a broadcast that sets it true ends the wait;
        // page broadcasts without it keep the wait going.
        waitUntil("the last broadcast", () -> !got.isEmpty()
                && got.get(got.size() - 1).getBooleanExtra(JobsListRequestService.IS_FINISH, false));
        return got;
    }

    /** Commons' dates read the backend's stamps as UTC on any device; unreadable text gives null. */
    @Test
    public void commonsDatesReadBackendStampsAsUtc() {
        // The default zone is process-wide, so it is saved and then restored in finally, leaving
        // later tests on their own zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // New York is five hours behind UTC in standard time, so 10:00Z shows as 05:00 AM,
            // with a two-digit year.
            assertEquals("11/15/26 05:00 AM", Commons.formatDate("2026-11-15T10:00:00.000Z"));
            // The same instant in the shorter form, without the year.
            assertEquals("11/15 05:00 AM", Commons.formatDateCloseRequest("2026-11-15T10:00:00.000Z"));
            // Builds a stamp in the backend's form for a moment 300000 ms (five minutes) ago;
            // formatting in UTC makes its trailing Z true.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertEquals("5 minutes ago", Commons.getTimeAgo(utc.format(new Date(System.currentTimeMillis() - 300000))));
            // Text without the T, the milliseconds and the Z does not parse in the backend's form,
            // and the result is null rather than an exception.
            assertNull(Commons.formatDate("2026-11-15 10:00:00"));
            assertNull(Commons.formatDateCloseRequest("2026-11-15 10:00:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Newest first, then title, state, city; the nearest-office filter on keeps its state's jobs only. */
    @Test
    public void listIsSortedAndFilteredByNearestOfficeState() throws Exception {
        // Five jobs share one date, two of them J1005's title; the file lists the jobs oldest first.
        JsonObject data = testData();
        JsonArray jobs = data.getAsJsonArray("jobs");
        JsonArray reversed = new JsonArray();
        for (int i = 0; i < jobs.size(); i++) {
            JsonObject job = jobs.get(i).getAsJsonObject();
            // These five jobs get one shared entry date, so their order among themselves falls to
            // title, then state, then city.
            if (Arrays.asList(1, 2, 4, 8, 9).contains(i)) {
                job.addProperty("dateenter", "2026-11-15T10:00:00.000Z");
                job.addProperty("dateenter_str", "2026-11-15 10:00:00");
            }
            if (i == 1 || i == 9) {
                job.addProperty("job_title", "Machine Operator");
            }
            // reversed holds the same objects, so edits made in later passes still reach them; the
            // served file runs in reverse and the app's sort alone must restore the order.
            reversed.add(jobs.get(jobs.size() - 1 - i));
        }
        data.add("jobs", reversed);
        serve(data);
        try {
            sortedAndFiltered();
        } finally {
            stopServer(); // the next test starts the usual data again
        }
    }

    private void sortedAndFiltered() throws Exception {
        // true answers yes to only this state's jobs, so the first list holds just the TX jobs,
        // with Dallas newest and the three shared-date TX jobs after it.
        startAsNewUser(true);
        assertEquals(Arrays.asList("Dallas, TX", "Austin, TX", "Houston, TX", "San Antonio, TX"), rows());

        // Off (the Settings checkbox writes this key): every job, sorted.
        PreferenceHelper.getInstance(main).save("nearest_office", false);
        // A pull makes the list reload under the changed preference.
        pullToRefresh();
        waitUntil("the whole list", () -> header().equals(12 + LOADED));
        // Dallas first, then the five shared-date jobs together, then the remaining jobs newest
        // first.
        assertEquals(Arrays.asList("Dallas, TX", "Los Angeles, CA", "Sacramento, CA", "Austin, TX", "Houston, TX",
                "San Antonio, TX", "New York, NY", "San Diego, CA", "Miami, FL", "Brooklyn, NY", "Orlando, FL",
                "Buffalo, NY"), rows());
    }

    /** With one page (up to 10 jobs) the fetch ends the same way: all shown, sorted, counted. */
    @Test
    public void onePageOfJobsEndsLoaded() throws Exception {
        JsonObject data = testData();
        JsonArray five = new JsonArray();
        // Added in reverse, so matching ALL's first five shows the app sorts the jobs rather than
        // keeping the server's order.
        for (int i = 4; i >= 0; i--) {
            five.add(data.getAsJsonArray("jobs").get(i));
        }
        data.add("jobs", five);
        serve(data);
        try {
            startAsNewUser(false);
            assertEquals(5 + LOADED, header());
            assertEquals(ALL.subList(0, 5), rows());
        } finally {
            stopServer();
        }
    }

    /** Jobs arriving after an empty list are shown; one without a title or entry date is listed and sorted. */
    @Test
    public void jobsAfterAnEmptyListAndJobsWithoutTitleOrDate() throws Exception {
        JsonObject data = testData();
        // Kept before the member is replaced, so the original jobs stay at hand for addJob later.
        JsonArray jobs = data.getAsJsonArray("jobs");
        data.add("jobs", new JsonArray());
        serve(data);
        try {
            startAsNewUser(false);
            // An empty first load still ends with the loaded header, with a count of 0.
            assertEquals(0 + LOADED, header());
            // The second job goes to the server with no job_title field at all.
            jobs.get(1).getAsJsonObject().remove("job_title");
            server.addJob(jobs.get(0).getAsJsonObject());
            server.addJob(jobs.get(1).getAsJsonObject());
            pullToRefresh();
            waitUntil("the jobs", () -> header().equals(2 + LOADED));
            // Once jobs exist, the list shows and the empty-list message hides.
            assertTrue(main.findViewById(R.id.recyclerView).isShown());
            assertFalse(main.findViewById(R.id.tv_no_item_found).isShown());
            assertEquals(ALL.subList(0, 2), rows());

            // Sorted by date while the second job has no entry date: that one comes last.
            main.getLocalJobs().get(1).setDateEnter(null);
            openAdvancedSearch();
            main.findViewById(R.id.tv_sort_by).performClick();
            waitUntil("the sort dialog", () -> dialog() != null && dialog().findViewById(R.id.tv_sort_date_btn) != null);
            dialog().findViewById(R.id.tv_sort_date_btn).performClick();
            assertEquals("Sort by Date", text(R.id.tv_sort_by));
            // The sort finished, and the dateless job is still second of the two.
            assertNull(main.getLocalJobs().get(1).getDateEnter());
        } finally {
            stopServer();
        }
    }

    /** Unchecked fields no longer match; the last checked field, Description, cannot be unchecked. */
    @Test
    public void quickFilterSearchesOnlyCheckedFields() throws Exception {
        startAsNewUser(false);
        touch(main.findViewById(R.id.et_search), MotionEvent.ACTION_DOWN, 5, 5);
        // Change shows the field checkboxes.
        main.findViewById(R.id.tv_change_btn).performClick();
        assertTrue(main.findViewById(R.id.ll_checkbox).isShown());

        type("ny");
        // With every field checked, ny matches four jobs.
        assertEquals("4 Matches", header());
        // Unchecking State leaves ID, Title, City and Description checked.
        main.findViewById(R.id.cb_state).performClick();
        // Setting the same text again runs the filter again under the new set of checkboxes.
        type("ny");
        // Only the two jobs that match ny outside the State field remain.
        assertEquals(new HashSet<>(Arrays.asList("Miami, FL", "Brooklyn, NY")), new HashSet<>(rows()));

        // Description is clicked last, when it is the only field still checked, so that click is
        // refused.
        for (int id : new int[]{R.id.cb_id, R.id.cb_title, R.id.cb_city, R.id.cb_desc}) {
            main.findViewById(id).performClick();
        }
        assertTrue(((CheckBox) main.findViewById(R.id.cb_desc)).isChecked());
        assertEquals("Description ", text(R.id.tv_selected_opt));
        // clerk, which matched two jobs with every field checked, matches none by description
        // alone.
        type("clerk");
        assertEquals("0 Matches", header());
        type("ny");
        assertEquals("2 Matches", header());
    }

    @Test
    public void advancedSearchWithoutResultStaysWithMessage() throws Exception {
        startAsNewUser(false);
        openAdvancedSearch();
        // Two searches with no result: a title alone, then a title with a description.
        for (String[] terms : new String[][]{{"nurse", ""}, {"operator", "phone"}}) {
            setText(R.id.et_search_title, terms[0]);
            setText(R.id.et_search_desc, terms[1]);
            main.findViewById(R.id.tv_search_done).performClick();
            // Each time a dialog with an OK button appears; OK dismisses it, and the search screen
            // stays open so the terms can be changed.
            waitUntil("the message", () -> dialog() != null && dialog().findViewById(R.id.btn_ok) != null);
            assertTrue(texts(dialog().getWindow().getDecorView()).contains("No record(s) found."));
            dialog().findViewById(R.id.btn_ok).performClick();
            assertNull(dialog());
            assertTrue(main.findViewById(R.id.tv_search_done).isShown());
        }
    }

    // ---- helpers ----

    private static JsonObject testData() throws Exception {
        // Parsed anew on each call, so a test can edit what it gets without changing the file or
        // other tests.
        try (FileReader reader = new FileReader(DATA)) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }

    private static void serve(JsonObject data) throws Exception {
        // The edited data goes into a temp file that is removed when the JVM exits, and the server
        // is started on its path.
        File file = File.createTempFile("jobs", ".json");
        file.deleteOnExit();
        // Explicit UTF-8, so any non-ASCII text in the data keeps its bytes whatever the
        // platform's default charset is.
        Files.write(file.toPath(), new Gson().toJson(data).getBytes("UTF-8"));
        startServer(file.getPath());
    }

    /** Launches as a new user, picks the Dallas office, answers "only this state's jobs", waits for the list. */
    private void startAsNewUser(boolean onlyState) throws Exception {
        main = launch();
        pickOffice("");
        // true taps yes and then no-thanks; false taps no alone.
        for (int id : onlyState ? new int[]{R.id.tv_yes, R.id.tv_no_thanks} : new int[]{R.id.tv_no}) {
            click(id);
        }
        // The wait needs the request flag cleared and the header showing a finished load, whatever
        // the count.
        waitUntil("the job list", () -> !MainActivity.isJobListRequesting && header().endsWith(LOADED));
    }

    private String header() {
        TextView header = main.findViewById(R.id.tv_job_update);
        // Empty when the header view is absent, so waits can poll before the job list is on
        // screen.
        return header == null ? "" : header.getText().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void setText(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private void type(String text) throws Exception {
        setText(R.id.et_search, text);
        // type() and rows() pass a condition that is true at once, so these waits end on their
        // first check.
        waitUntil("the filter", () -> true);
    }

    /** The locations of the rows shown, top to bottom. */
    private List<String> rows() throws Exception {
        // The same always-true wait as in type().
        waitUntil("the rows", () -> true);
        List<String> out = new ArrayList<>();
        ViewGroup list = main.findViewById(R.id.recyclerView);
        // Only laid-out children are read; the class's h3000dp screen is tall enough for every row
        // to be laid out at once.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_job_loc)).getText().toString());
        }
        return out;
    }

    private void openAdvancedSearch() throws Exception {
        View bar = main.findViewById(R.id.toolbar);
        // Looks for the text SEARCH anywhere in the toolbar's view tree.
        clickText(bar, "SEARCH");
        waitUntil("the advanced search", () -> main.findViewById(R.id.tv_search_done) != null
                && main.findViewById(R.id.tv_search_done).isShown());
    }

    /**
     * Searches depth first and stops at the first matching view whose click returns true; returns
     * false when no TextView has exactly that text.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens a city/state picker, taps the row with that name and returns the names it listed. */
    private List<String> pick(int field, String name) throws Exception {
        main.findViewById(field).performClick();
        waitUntil("the picker", () -> dialog() != null && dialog().findViewById(R.id.rv_city_state) != null);
        RecyclerView rv = dialog().findViewById(R.id.rv_city_state);
        List<String> names = new ArrayList<>();
        View row = null;
        // Collects every name shown and keeps the row whose text equals name; if two rows match,
        // the last one is kept.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i)).getText().toString());
            if (names.get(i).equals(name)) {
                row = rv.getChildAt(i);
            }
        }
        // row's x and y are relative to the RecyclerView, so both touches land 5 px inside the row
        // in rv's own frame, and the down and up together make a tap.
        touch(rv, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5);
        touch(rv, MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5);
        // Choosing a row closes the picker.
        waitUntil("the picker to close", () -> dialog() == null);
        return names;
    }

    private void pullToRefresh() throws Exception {
        View swipe = main.findViewById(R.id.swipe_refresh);
        // Down near the top, then a short move to start the drag and a long one to y 1500, then
        // up.
        touch(swipe, MotionEvent.ACTION_DOWN, 100, 10);
        touch(swipe, MotionEvent.ACTION_MOVE, 100, 100);
        touch(swipe, MotionEvent.ACTION_MOVE, 100, 1500);
        touch(swipe, MotionEvent.ACTION_UP, 100, 1500);
        // Robolectric draws no frames: end the spinner's animation as its last frame would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < ((ViewGroup) swipe).getChildCount(); i++) {
            if (((ViewGroup) swipe).getChildAt(i).getAnimation() != null) {
                end.invoke(((ViewGroup) swipe).getChildAt(i));
            }
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }
}
