/*
 * Robolectric tests that drive MainActivity from a fresh start through the office choice, the
 * yes/no and contact-permission dialogs, the settings screen, drawer navigation and the back
 * button, plus the wizard pages alone and how the number of served offices changes the first run.
 * Each test reads shared state: the server object's member records, the app database, the
 * preferences and the static MainActivity._fragmentManager, whose current fragment name most tests
 * check. install turns that state back into a fresh install against a new office list. The
 * Contacts provider records what the app inserts into the phone's contacts so the test can read it
 * back.
 */
package com.lanletia;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletia.database.DBAccess;
import com.lanletia.database.DBHelper;
import com.lanletia.fragments.AdvancedSearchFragment;
import com.lanletia.fragments.CareerFragment;
import com.lanletia.fragments.JobListFragment;
import com.lanletia.fragments.NearestOfficeFragment;
import com.lanletia.fragments.SettingsFragment;
import com.lanletia.fragments.WizardFragment;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and first run, picking the office, drawer and back, wizard pages. */
public class StartAndNavigationTest extends AppTestBase {

    /**
     * Gives each test its own files, removed afterwards; install writes each office list to a new
     * file here.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void firstRunReachesJobListAndReturningUserGoesStraightThere() throws Exception {
        MainActivity main = launch();
        pickOffice("Dallas");
        click(R.id.tv_no);
        assertTrue(jobList(main).startsWith("12 Jobs - Last updated"));
        // Kept so the second launch can be shown to reuse the same user instead of registering a
        // new one.
        String userId = db().getUser().userID;

        MainActivity again = launch();
        assertTrue(jobList(again).startsWith("12 Jobs - Last updated"));
        assertEquals(JobListFragment.class.getName(), MainActivity._fragmentManager.getCurrentFragment());
        assertEquals(userId, db().getUser().userID);
        // No member exists under the next numeric id (for example 8 after 7), which shows the
        // relaunch registered nothing more.
        assertNull(server.member(String.valueOf(Integer.parseInt(userId) + 1)));
    }

    /** Recreated (a rotation), MainActivity shows one job list, then the one the system restored. */
    @Test
    public void recreatedMainActivityShowsOneJobList() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // MainActivity is built from the intent SplashActivity started, so it gets whatever that
        // intent carries.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        pickOffice("Dallas");
        click(R.id.tv_no);
        jobList(main.get());
        // Two recreations in a row check that the restored job list is not added again on top of
        // the restored one.
        for (int i = 0; i < 2; i++) {
            main.recreate();
            assertTrue(jobList(main.get()).startsWith("12 Jobs - Last updated"));
            // Exactly one fragment after each recreate: a second job list would make this 2.
            assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
            assertEquals(JobListFragment.class.getName(), MainActivity._fragmentManager.getCurrentFragment());
        }
    }

    @Test
    public void officePickedAtFirstRunAndChangedInSettings() throws Exception {
        MainActivity main = launch();
        pickOffice("Los Angeles");
        // The cancel button is hidden when the office is picked at first run and shown when it is
        // changed from Settings (see the later check).
        assertEquals(View.GONE, main.findViewById(R.id.tv_cancel).getVisibility());
        waitUntil("the yes/no dialog", () -> dialog() != null && dialog().findViewById(R.id.tv_yes) != null);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Show only the jobs in California?"));
        String userId = db().getUser().userID;
        // The office is stored on the server as soon as it is picked, before the yes/no question
        // is answered.
        assertEquals("2", server.member(userId).get("location_id"));
        click(R.id.tv_yes);
        assertTrue(pref().getBoolean("nearest_office"));
        click(R.id.tv_grant_permission);
        // The last permission request must use request code 2, the code then passed to
        // onRequestPermissionsResult below.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));
        // Registered before the grant so the contact the app inserts goes into rows.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Saving the contact is optional: a denial leaves the app open, a later grant still saves it.
        main.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(main.isFinishing());
        main.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Rows follow the insert order: index 1 holds the display name and index 2 the phone
        // number.
        assertEquals("Text from LanleTia Jobs", contacts.rows.get(1).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("(213) 555-0140", contacts.rows.get(2).getAsString(Phone.NUMBER));
        // Answering yes to California drops the list from 12 jobs to 3.
        assertTrue(jobList(main).startsWith("3 Jobs - Last updated"));

        drawer(main, R.id.nav_settings);
        main.findViewById(R.id.btn_office).performClick();
        pickOffice("New York");
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cancel).getVisibility());
        // Picking from Settings must come back to Settings with its checkbox present before the
        // server record is read.
        waitUntil("Settings again", () -> SettingsFragment.class.getName()
                .equals(MainActivity._fragmentManager.getCurrentFragment()) && main.findViewById(R.id.cb_profile) != null);
        Map<String, Object> member = server.member(userId);
        assertEquals("3", member.get("location_id"));
        // The server keeps coordinates as strings, so the latitude is compared as text.
        assertEquals("40.7496", member.get("latitude"));
        assertEquals("Show only jobs in New York", ((TextView) main.findViewById(R.id.cb_profile)).getText().toString());
    }

    /** A slow office fetch does not hold up the start; the picker shows once the offices arrive. */
    @Test
    public void startDoesNotWaitForTheOffices() throws Exception {
        MainActivity main;
        synchronized (server) { // the stand-in answers nothing until this block ends
            // launch must return while the server's lock is still held, so the start cannot be
            // waiting for the office reply; the pick only succeeds after the lock is released.
            main = launch();
        }
        pickOffice("Dallas");
        click(R.id.tv_no);
        assertTrue(jobList(main).startsWith("12 Jobs"));
    }

    @Test
    public void drawerSwitchesScreensAndBackGoesToParentThenAsksToExit() throws Exception {
        // Registers a member directly over HTTP; the JSON reply supplies the user_id and app_token
        // stored locally next.
        JSONObject created = new JSONObject(post("/app/addmember", "company_id", "aap", "first_name", "Ana",
                "last_name", "Diaz", "email", "ana@example.com", "keywords", "warehouse,forklift", "location_id", "1"));
        db().storeUser(new User("", "", created.getString("user_id"), "Ana", "Diaz", "ana@example.com",
                "", "", "aap", "", "", created.getString("app_token"), ""));
        // With both flags set, launch goes straight to the job list without the first-run screens.
        pref().save("user_already_created", "true");
        pref().save("already_selected", true);
        final MainActivity main = launch();
        jobList(main);
        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Ana Diaz", ((TextView) header.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("ana@example.com", ((TextView) header.findViewById(R.id.tv_user_email)).getText().toString());
        // The drawer counters fill in asynchronously: 12 jobs, 2 job alerts and 3 matches.
        waitUntil("the counters", () -> "12".equals(counter(main, R.id.nav_joblist, R.id.job_counter))
                && "2".equals(counter(main, R.id.nav_job_alert, R.id.job_alert_counter))
                && "3".equals(counter(main, R.id.nav_job_matches, R.id.matches_counter)));
        drawer(main, R.id.nav_career_resources);
        waitUntil("career resources", () -> "1".equals(counter(main, R.id.nav_career_resources, R.id.career_res_counter)));
        assertEquals(CareerFragment.class.getName(), MainActivity._fragmentManager.getCurrentFragment());
        drawer(main, R.id.nav_joblist);
        jobList(main);

        // The sort menu item opens AdvancedSearchFragment, and back returns to its parent, the job
        // list.
        shadowOf(main).clickMenuItem(R.id.action_sort);
        assertEquals(AdvancedSearchFragment.class.getName(), MainActivity._fragmentManager.getCurrentFragment());
        main.onBackPressed();
        assertEquals(JobListFragment.class.getName(), MainActivity._fragmentManager.getCurrentFragment());
        // Moves the main looper clock on by 600 ms before the next two presses on the job list.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.onBackPressed();
        // The first back press on the job list shows no dialog; only the second shows the exit
        // dialog.
        assertNull(dialog());
        main.onBackPressed();
        Dialog exit = dialog();
        assertTrue(texts(exit.getWindow().getDecorView()).contains(main.getString(R.string.dialog_exit_app_title)));
        ((AlertDialog) exit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button so that the activity is finishing when
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void wizardPagesShowTheirPage() {
        // A bare FragmentActivity hosts each wizard page alone, without MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            host.getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, WizardFragment.newInstance(i)).commitNow();
            String page = texts(host.getWindow().getDecorView()).toString();
            // Page i shows its 1-based position, for example i = 0 gives "(1 of 3)"; the page text
            // is the failure message.
            assertTrue(page, page.contains("(" + (i + 1) + " of 3)"));
        }
    }

    @Test
    public void firstRunDependsOnTheNumberOfOffices() throws Exception {
        JsonObject data = new Gson().fromJson(new FileReader(DATA), JsonObject.class);
        JsonArray all = data.getAsJsonArray("offices");
        // The finally block stops the server started by the last install even when an assertion
        // fails.
        try {
            // Several offices: the office picker lists them; no user yet.
            JsonArray two = new JsonArray();
            two.add(all.get(0));
            two.add(all.get(1));
            install(data, two);
            launch();
            // With two offices the picker shows two rows and no user is created until one is
            // chosen.
            waitUntil("the office picker", () -> offices() != null && offices().getChildCount() == 2);
            assertEquals(NearestOfficeFragment.class.getName(), MainActivity._fragmentManager.getCurrentFragment());
            assertTrue(db().isUserEmpty());

            // One (corporate) office: stored and chosen, user created there, permission dialog, job list.
            JsonArray one = new JsonArray();
            one.add(all.get(0));
            install(data, one);
            MainActivity main = launch();
            // With a single office no pick is needed: the user is created on its own, at location
            // "1".
            waitUntil("the user", () -> !db().isUserEmpty());
            assertEquals("1", server.member(db().getUser().userID).get("location_id"));
            // The one office is stored as the only contact row, with id "1".
            assertEquals("1", db().getDBContacts().get(0).getId());
            assertEquals(1, db().getDBContacts().size());
            assertEquals("1", pref().getString("selected_nearest_office"));
            // The permission dialog shows the office's phone number.
            assertTrue(texts(dialog().getWindow().getDecorView()).toString().contains("(214) 555-0100"));
            click(R.id.tv_no_thanks);
            assertTrue(jobList(main).startsWith("12 Jobs"));
            // Launched again: straight to the job list, no dialog, the same user.
            String user = db().getUser().userID;
            main = launch();
            assertTrue(jobList(main).startsWith("12 Jobs"));
            assertNull(dialog());
            assertEquals(user, db().getUser().userID);

            // No office: user created without a location, job list, no dialog.
            install(data, new JsonArray());
            main = launch();
            waitUntil("the user", () -> !db().isUserEmpty());
            // With no office the member is registered with an empty location_id.
            assertEquals("", server.member(db().getUser().userID).get("location_id"));
            assertTrue(jobList(main).startsWith("12 Jobs"));
            assertNull(dialog());
        } finally {
            stopServer();
        }
    }

    /** A fresh install against a stand-in serving these offices. */
    private void install(JsonObject data, JsonArray offices) throws Exception {
        // Overwrites the offices list inside the shared data object, so each call serves only the
        // list just passed.
        data.add("offices", offices);
        File file = temp.newFile();
        Files.write(file.toPath(), new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
        startServer(file.getPath());
        AppController app = AppController.getInstance();
        // Deleting the database file and clearing DBHelper's static instance makes the next access
        // open a new, empty database.
        app.deleteDatabase("DB_EXAMPLE_AGENCY");
        setStatic(DBHelper.class, "instance", null);
        set(app, "dbAccess", new DBAccess(app));
        set(app, "myHttpClient", null);
        // Clears the app's preferences file, named from the package and shared_prefs_key; commit
        // writes it at once, before the next launch reads it.
        app.getSharedPreferences(app.getPackageName() + "." + app.getString(R.string.shared_prefs_key),
                Context.MODE_PRIVATE).edit().clear().commit();
        // Clears the cached PreferenceHelper so pref() builds a new one over the cleared file.
        setStatic(PreferenceHelper.class, "instance", null);
    }

    private static PreferenceHelper pref() {
        return PreferenceHelper.getInstance(AppController.getInstance());
    }

    /**
     * Opens the drawer, triggers the menu item, then idles the main looper so the screen change it
     * posts has run on return.
     */
    private static void drawer(MainActivity main, int item) {
        main.openNavigation();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Each counter is a TextView inside the drawer item's action view.
     */
    private static String counter(MainActivity main, int item, int view) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return ((TextView) nav.getMenu().findItem(item).getActionView().findViewById(view)).getText().toString();
    }

    /**
     * form holds key, value pairs in turn, so its length must be even: ("a", "1", "b", "2") adds
     * a=1 and b=2.
     */
    private static String post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // Posts to the server on this machine, at the port it reports.
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + path).post(body.build()).build();
        // try-with-resources closes the response after its body is read into a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The phone's contacts as insertContact uses them: none stored yet; keeps the rows inserted. */
    public static class Contacts extends ContentProvider {
        /**
         * Every inserted ContentValues, in insert order.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // An empty cursor with the name and number columns, so every lookup finds no contact
            // yet.
            return new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned id is the new row count, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
