/*
 * Runs MainActivity under Robolectric through its first run and then opens screens from the
 * drawer. These are career resources with the PDF viewer; contacts with its office list, map, and
 * call, web and directions intents; settings with the profile editor; and about with its WebView.
 * firstRun() and open() bring a screen up, text(), officeNames() and map() read it back, and
 * started() and grant() take the activities and permission requests the screen launches. One test
 * runs FileInputStream.downloadFile against a local socket that cuts the body short. Tests that
 * need other office data write an edited copy to a temp file, restart the server on it and put
 * DATA back afterwards.
 */
package com.lanletia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletia.fragments.AboutFragment;
import com.lanletia.fragments.CareerFragment;
import com.lanletia.fragments.ContactsFragment;
import com.lanletia.fragments.SettingsFragment;
import com.lanletia.helpers.FileInputStream;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Career resources, contact, settings and about, and the rules they rest on. */
public class ScreensTest extends AppTestBase {

    /**
     * Set by firstRun; every helper that reads views goes through it.
     */
    private MainActivity main;

    /** First run: picks the named office, "yes" to its state's jobs, no contact; waits for the job list. */
    private void firstRun(final String office) throws Exception {
        main = launch();
        pickOffice(office);
        // Yes to only this state's jobs, then no-thanks, so the settings checkbox starts checked.
        click(R.id.tv_yes);
        click(R.id.tv_no_thanks);
        jobList(main);
    }

    /** Picks a drawer item and returns the screen's view once it is shown. */
    private View open(int item, final Class<? extends Fragment> screen) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the menu item as a tap would; the wait needs the fragment
        // added with its view created, not merely found.
        waitUntil("the screen", () -> {
            Fragment f = MainActivity._fragmentManager.getFragment(screen);
            return f != null && f.isAdded() && f.getView() != null;
        });
        return MainActivity._fragmentManager.getFragment(screen).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent started() {
        // Takes the next started intent off the shadow's queue, so each call returns a different
        // one, and calls must follow the order in which the screen starts them.
        return shadowOf(main).getNextStartedActivity();
    }

    private List<String> officeNames(final View contact) throws Exception {
        final ListView list = contact.findViewById(R.id.lv_office_list);
        // Waits for the adapter to be set and the list to be on screen before counting.
        waitUntil("the offices", () -> list.getAdapter() != null && list.isShown());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) { // the rows as the list's adapter draws them
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_contact_name));
        }
        return names;
    }

    private GoogleMap map() throws Exception {
        // A one-element array lets the callback hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        // The map lives in a child fragment of the contacts screen and is found by its container
        // id.
        SupportMapFragment f = (SupportMapFragment) MainActivity._fragmentManager.getFragment(ContactsFragment.class)
                .getChildFragmentManager().findFragmentById(R.id.map_office_loc);
        f.getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        waitUntil("the map", () -> map[0] != null);
        return map[0];
    }

    /** Answers a permission request as the user's "Allow" does, through the activity's result. */
    private void grant(Intent request) {
        // The names come from the request's own extras, so whatever the screen asked for is what
        // gets granted.
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // new int[n] is all zeros, and PERMISSION_GRANTED is 0, so every name comes back granted.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    @Test
    public void careerResourceListedAndOpenedAsPdf() throws Exception {
        firstRun("Dallas");
        View career = open(R.id.nav_career_resources, CareerFragment.class);
        final RecyclerView list = career.findViewById(R.id.rv_pdf_list);
        // One resource in the served data gives one row.
        waitUntil("the resources", () -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Employee Handbook", "Policies, pay days and time-off rules for our associates.",
                "Date Updated: 09/15/2026"), texts(list));
        // The drawer item's action view carries the count badge.
        View counter = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_career_resources).getActionView();
        assertEquals("1", text(counter, R.id.career_res_counter));

        // Tapping the row opens the document in the PDF view.
        list.getChildAt(0).performClick();
        waitUntil("the document", () -> {
            View pdf = main.findViewById(R.id.pdf_view);
            return pdf != null && pdf.isShown();
        });
        assertEquals(1, ((PDFView) main.findViewById(R.id.pdf_view)).getPageCount());
        assertFalse(main.findViewById(R.id.loading_view).isShown());
    }

    /** A download cut off part way gives null, as a failed connection does, not the stream. */
    @Test
    public void pdfDownloadCutOffPartWayGivesNull() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection
        // downloadFile makes.
        final ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = dropping.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads request lines up to the blank line that ends the headers.
                while (!request.readLine().isEmpty()) { }
                // A chunked 200 response with one chunk of 5 bytes, %PDF-, and no zero-length
                // chunk to end the body; the socket then closes, so the body stops part way.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n%PDF-\r\n".getBytes("US-ASCII"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        File file = File.createTempFile("career", ".pdf");
        file.deleteOnExit();
        // downloadFile gives null for the cut-off body, as it does when the connection fails.
        assertNull(FileInputStream.downloadFile("http://127.0.0.1:" + dropping.getLocalPort() + "/handbook.pdf", file));
        dropping.close();
    }

    @Test
    public void contactShowsOfficesMapAndActions() throws Exception {
        firstRun("New York");
        View contact = open(R.id.nav_contact, ContactsFragment.class);
        // Corporate Dallas first, then the chosen New York, then Los Angeles.
        assertEquals(Arrays.asList("Lanletia Staffing Dallas (Corporate)", "Lanletia Staffing New York",
                "Lanletia Staffing Los Angeles"), officeNames(contact));
        assertEquals("45 West 34th Street  New York New York 10001", text(contact, R.id.tv_office_add));
        assertEquals("(212) 555-0180", text(contact, R.id.tv_office_tel));
        GoogleMap map = map();
        // One marker, at the chosen office, with the camera centred on it.
        assertEquals(1, map.getMarkers().size());
        assertEquals(40.7496, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-73.9870, map.getCameraTarget().longitude, 1e-9);

        ListView list = contact.findViewById(R.id.lv_office_list);
        // Position 2 is Los Angeles; the marker moves there, and the address and camera follow.
        list.performItemClick(null, 2, 2);
        waitUntil("the marker in Los Angeles", () -> map.getMarkers().size() == 1
                && map.getMarkers().get(0).getPosition().latitude == 34.0522);
        LatLng target = map.getCameraTarget();
        assertEquals(-118.2551, target.longitude, 1e-9);
        assertEquals("350 South Grand Avenue Floor 12 Los Angeles California 90071", text(contact, R.id.tv_office_add));

        // The user grants each permission when asked: the map's location, then the phone on the
        // first Call, whose answer places the call.
        grant(started());
        // The location request came first; this click makes the phone request the next started
        // intent.
        contact.findViewById(R.id.view_call_ofc_btn).performClick();
        grant(started());
        Intent call = started();
        // ACTION_CALL, which places the call at once, with the office's number as listed.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(213) 555-0140", call.getDataString());
        contact.findViewById(R.id.iv_office_web_btn).performClick();
        assertEquals("https://lanletia.example/offices/los-angeles", started().getDataString());
        contact.findViewById(R.id.view_ofc_nav_btn).performClick();
        Intent directions = started();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions end with the selected office's latitude and longitude, and the data
        // string serves as the failure message.
        assertTrue(directions.getDataString(), directions.getDataString().endsWith("&destination=34.0522,-118.2551"));
    }

    @Test
    public void settingsShowsAndSavesProfileAndStateFilter() throws Exception {
        firstRun("New York");
        View settings = open(R.id.nav_settings, SettingsFragment.class);
        // An empty profile shows the field hints.
        assertTrue(texts(settings).containsAll(Arrays.asList("Enter Name", "Enter E-mail Address", "Enter Phone")));
        View overlay = settings.findViewById(R.id.frameOnboardOverlay);
        assertTrue(overlay.isShown());
        // Tapping the onboarding overlay hides it and records that it was seen.
        overlay.performClick();
        assertFalse(overlay.isShown());
        PreferenceHelper pref = PreferenceHelper.getInstance(main);
        assertTrue(pref.getBoolean("hide_on_board_profile"));

        CheckBox only = settings.findViewById(R.id.cb_profile);
        // The label names the chosen office's state; it is checked because firstRun answered yes.
        assertEquals("Show only jobs in New York", only.getText().toString());
        assertTrue(only.isChecked());
        only.performClick();
        // Unchecking writes nearest_office as false, the key the job list's state filter uses.
        assertFalse(pref.getBoolean("nearest_office"));

        settings.findViewById(R.id.iv_profile_edit_btn).performClick();
        View edit = dialog().getWindow().getDecorView();
        // Save starts disabled while the fields are empty.
        assertFalse(edit.findViewById(R.id.tv_save_btn).isEnabled());
        ((EditText) edit.findViewById(R.id.et_user_fname)).setText("Ada");
        ((EditText) edit.findViewById(R.id.et_user_lname)).setText("Lovelace");
        ((EditText) edit.findViewById(R.id.et_user_email)).setText("ada@example.com");
        ((EditText) edit.findViewById(R.id.et_user_phone)).setText("555-0101");
        edit.findViewById(R.id.tv_save_btn).performClick();
        // The stored user's id is used to look the record up on the server.
        final String id = AppController.getInstance().getDBAccess().getUser().userID;
        waitUntil("the saved profile", () -> dialog() == null);
        // The server, the local database, the settings screen and the drawer header are each
        // checked for the same four values.
        Map<String, Object> member = server.member(id);
        assertEquals(Arrays.asList("Ada", "Lovelace", "ada@example.com", "555-0101"), Arrays.asList(
                member.get("first_name"), member.get("last_name"), member.get("email"), member.get("phone")));
        User user = AppController.getInstance().getDBAccess().getUser();
        assertEquals(Arrays.asList("Ada", "Lovelace", "ada@example.com", "555-0101"),
                Arrays.asList(user.firstName, user.lastName, user.email, user.phone));
        assertEquals(Arrays.asList("Ada Lovelace", "ada@example.com", "555-0101"), Arrays.asList(
                text(settings, R.id.tv_user_full_name), text(settings, R.id.tv_user_email), text(settings, R.id.tv_user_phone)));
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ada Lovelace", text(header, R.id.tv_user_name));
        assertEquals("ada@example.com", text(header, R.id.tv_user_email));
        assertEquals("Changes saved successfully.", ShadowToast.getTextOfLatestToast());

        // A later save that cannot reach the server is reported as not saved.
        stopServer();
        // With the server stopped, saving from the reopened dialog fails, and the dialog still
        // closes.
        settings.findViewById(R.id.iv_profile_edit_btn).performClick();
        dialog().findViewById(R.id.tv_save_btn).performClick();
        waitUntil("the failed save", () -> dialog() == null);
        assertEquals("Changes not saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsCompanyPageWithProgress() throws Exception {
        firstRun("Dallas");
        View about = open(R.id.nav_about, AboutFragment.class);
        WebView web = about.findViewById(R.id.webViewAbout);
        View progress = about.findViewById(R.id.pbData);
        // The URL the WebView was last asked to load.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://www.agency.example/about-our-company/", url);
        assertTrue(progress.isShown());
        assertEquals("About", text(main.findViewById(R.id.toolbar), R.id.toolbar_title));
        // Calling the client's onPageFinished, as the end of the page load would, hides the
        // progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(progress.isShown());
    }

    /** Corporate first, then the chosen office, then by state and name; the chosen office is shown. */
    @Test
    public void contactOfficeOrdering() throws Exception {
        Gson gson = new Gson();
        JsonObject data = gson.fromJson(new FileReader(DATA), JsonObject.class);
        JsonArray given = data.getAsJsonArray("offices");
        JsonArray offices = new JsonArray();
        String[][] extra = {{"4", "San Diego", "California", "(619) 555-0160"}, {"5", "Albany", "New York", "(518) 555-0120"}};
        for (String[] e : extra) {
            // Each extra office is a copy of the second listed office with its id, name, state and
            // phone replaced; its other fields are kept.
            JsonObject o = given.get(1).getAsJsonObject().deepCopy();
            o.addProperty("id", e[0]);
            o.addProperty("name", "Lanletia Staffing " + e[1]);
            o.addProperty("state", e[2]);
            o.addProperty("phone", e[3]);
            offices.add(o);
        }
        for (int i = given.size() - 1; i >= 0; i--) {
            offices.add(given.get(i)); // New York, Los Angeles, then the corporate Dallas last
        }
        data.add("offices", offices);
        File file = File.createTempFile("offices", ".json");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            gson.toJson(data, out);
        }
        // The served order puts the two extras first and corporate last, so the order shown must
        // come from the app's sort.
        startServer(file.getPath());
        try {
            firstRun("San Diego");
            View contact = open(R.id.nav_contact, ContactsFragment.class);
            // Corporate first, then the chosen San Diego, then the rest by state and by name
            // within a state: California before New York, and Albany before New York.
            assertEquals(Arrays.asList("Lanletia Staffing Dallas (Corporate)", "Lanletia Staffing San Diego",
                    "Lanletia Staffing Los Angeles", "Lanletia Staffing Albany", "Lanletia Staffing New York"),
                    officeNames(contact));
            // The detail pane shows the chosen office's phone.
            assertEquals("(619) 555-0160", text(contact, R.id.tv_office_tel));
            // With no office other than corporate chosen, San Diego falls into its place by name
            // within California, after Los Angeles.
            List<String> byState = Arrays.asList("Lanletia Staffing Dallas (Corporate)", "Lanletia Staffing Los Angeles",
                    "Lanletia Staffing San Diego", "Lanletia Staffing Albany", "Lanletia Staffing New York");
            // the corporate office chosen, then no office chosen
            for (String chosen : new String[]{"1", null}) {
                if (chosen == null) {
                    PreferenceHelper.getInstance(main).remove("selected_nearest_office");
                } else {
                    PreferenceHelper.getInstance(main).save("selected_nearest_office", chosen);
                }
                // Going to About and back builds the contacts screen again, so it reads the
                // changed preference.
                open(R.id.nav_about, AboutFragment.class);
                contact = open(R.id.nav_contact, ContactsFragment.class);
                assertEquals(byState, officeNames(contact));
                // The corporate phone is shown both when corporate is chosen and when nothing is
                // chosen.
                assertEquals("(214) 555-0100", text(contact, R.id.tv_office_tel));
            }
        } finally {
            // Restores the usual data for the tests that follow.
            startServer(DATA);
        }
    }

    /** Save is enabled only with both names and a valid e-mail (phone optional). */
    @Test
    public void editProfileValidation() throws Exception {
        firstRun("Dallas");
        View settings = open(R.id.nav_settings, SettingsFragment.class);
        settings.findViewById(R.id.iv_profile_edit_btn).performClick();
        View edit = dialog().getWindow().getDecorView();
        // Each row holds a first name, a last name, an e-mail and whether Save should be enabled;
        // the phone is never filled.
        String[][] cases = {
                {"Ada", "Lovelace", "ada@example.com", "true"},
                {"", "Lovelace", "ada@example.com", "false"},
                {"Ada", "", "ada@example.com", "false"},
                {"Ada", "Lovelace", "", "false"},
                {"Ada", "Lovelace", "ada@example", "false"},
                {"Ada", "Lovelace", "ada example.com", "false"},
                {"Ada", "Lovelace", "@example.com", "false"},
                {"Ada", "Lovelace", "ada.lovelace@mail.example.org", "true"}};
        int[] fields = {R.id.et_user_fname, R.id.et_user_lname, R.id.et_user_email};
        for (String[] c : cases) {
            for (int i = 0; i < 3; i++) {
                ((EditText) edit.findViewById(fields[i])).setText(c[i]);
            }
            // Arrays.toString(c) names the failing row in the assertion message.
            assertEquals(Arrays.toString(c), Boolean.valueOf(c[3]), edit.findViewById(R.id.tv_save_btn).isEnabled());
        }
    }
}
