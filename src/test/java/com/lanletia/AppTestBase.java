package com.lanletia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanletia.database.DBAccess;
import com.lanletia.database.DBHelper;
import com.lanletia.helpers.PreferenceHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jobsapi.JobsApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the jobs API stand-in, started once per test class on a
 * free port with the tests' own data file; each test starts from a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String DATA = "src/test/data/jobs.json";

    protected static JobsApiServer server;

    /** Starts (or restarts) the stand-in with a data file and points the app's client at it. */
    protected static void startServer(String dataFile) throws Exception {
        stopServer();
        server = JobsApiServer.start(0, new File(dataFile));
        System.setProperty("lanletia.api", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Before
    public void freshInstall() throws Exception {
        if (server == null) {
            startServer(DATA);
        }
        // The app keeps its database and preferences helpers, and whether a job fetch runs, in
        // statics that outlive a test. The helpers are made again at once on this test's
        // application (which was made on the old ones), before work left over from the previous
        // test can make them on its own activity.
        setStatic(DBHelper.class, "instance", null);
        setStatic(PreferenceHelper.class, "instance", null);
        AppController app = AppController.getInstance();
        PreferenceHelper.getInstance(app);
        set(app, "dbAccess", new DBAccess(app));
        MainActivity.isJobListRequesting = false;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper until the condition holds (background work runs meanwhile). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Launches the app as the launcher does: SplashActivity, then the MainActivity it opens. */
    protected static MainActivity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next);
        return main.setup().get();
    }

    protected static DBAccess db() {
        return AppController.getInstance().getDBAccess();
    }

    /** The office picker's rows. */
    protected static RecyclerView offices() {
        return MainActivity.getInstance().findViewById(R.id.rv_location);
    }

    /** Ticks the office picker's first row whose texts mention the name ("" for the first row). */
    protected static void pickOffice(final String name) throws Exception {
        waitUntil("the office picker", new Callable<Boolean>() {
            public Boolean call() {
                return offices() != null && offices().getChildCount() > 0;
            }
        });
        for (int i = 0; i < offices().getChildCount(); i++) {
            if (texts(offices().getChildAt(i)).toString().contains(name)) {
                offices().getChildAt(i).findViewById(R.id.checkb).performClick();
                return;
            }
        }
        throw new AssertionError("no office " + name);
    }

    /** Clicks the view of that id in the showing dialog, once it shows. */
    protected static void click(final int id) throws Exception {
        waitUntil("a dialog with " + id, new Callable<Boolean>() {
            public Boolean call() {
                return dialog() != null && dialog().findViewById(id) != null;
            }
        });
        dialog().findViewById(id).performClick();
    }

    /** Waits for the job list's "N Jobs - Last updated …" line and returns it. */
    protected static String jobList(final MainActivity main) throws Exception {
        waitUntil("the job list", new Callable<Boolean>() {
            public Boolean call() {
                TextView t = main.findViewById(R.id.tv_job_update);
                return t != null && t.isShown() && t.getText().toString().contains("Jobs - Last updated");
            }
        });
        return ((TextView) main.findViewById(R.id.tv_job_update)).getText().toString();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The dialog shown last, or null. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }
}
