/*
 * The app's main screen: a navigation drawer, a toolbar and one content frame whose fragment is
 * swapped through CustomFragmentManager. On start it goes straight to the job list when a created
 * user and a chosen office are already stored. Otherwise it fetches office locations in the
 * background, then either opens office picking, stores the single office and creates the user, or
 * creates a user with no office. Fragments report list sizes through the implemented callback
 * interfaces; these are kept in fields and drawn as badges on the drawer's menu items. The
 * activity is also reachable through a static instance and static fields, and it holds job paging
 * state, fetched pages and locally stored jobs for the job list fragments to read and append to.
 */
package com.lanletia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletia.database.DBAccess;
import com.lanletia.fragments.AboutFragment;
import com.lanletia.fragments.CareerFragment;
import com.lanletia.fragments.ContactsFragment;
import com.lanletia.fragments.JobAlertFragment;
import com.lanletia.fragments.JobListFragment;
import com.lanletia.fragments.MainJobListFragment;
import com.lanletia.fragments.NearestOfficeFragment;
import com.lanletia.fragments.SettingsFragment;
import com.lanletia.helpers.AnalyticsRequestService;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.CustomFragmentManager;
import com.lanletia.helpers.JobsListRequestService;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.ScreenRefreshListener;
import com.lanletia.jobmatches.JobMatchesFragment;
import com.lanletia.models.Contact;
import com.lanletia.models.Job;
import com.lanletia.models.Match;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing each fragment's CallBackListener lets those fragments push counter values and
 * profile changes into the drawer without holding the drawer views themselves.
 */
public class MainActivity extends AppCompatActivity implements MainJobListFragment.CallBackListener,
        JobAlertFragment.CallBackListener, JobMatchesFragment.CallBackListener, SettingsFragment.CallBackListener,
        CareerFragment.CallBackListener {
    /**
     * Request code 1; onRequestPermissionsResult takes no step for it beyond the shared denial
     * handling that runs for every request.
     */
    public static final int REQUEST_PERMISSION_CALL = 1;
    /**
     * Set to "job_list" or "match_list" only when those two screens are opened in
     * displayContentView; every other screen leaves the previous value in place.
     */
    public static String PREVIOUS_TAG = "job_list";
    /**
     * Static so fragments can switch screens; it is assigned in onCreate, so it is null until the
     * first onCreate has run.
     */
    public static CustomFragmentManager _fragmentManager;
    public static boolean isJobListRequesting;
    /**
     * Assigned in the constructor, so getInstance returns the most recently constructed activity,
     * even one whose onCreate has not run yet.
     */
    private static MainActivity _instance;
    /**
     * Overlays are static so other code can show them; initOverlays and every displayContentView
     * call hide them, and tapping one saves its first-launch flag.
     */
    public static FrameLayout frameOnBoard;
    public static FrameLayout frameAlertOverlay;
    public ActionBar actionBar;
    ScreenRefreshListener screenRefreshListener;
    PreferenceHelper pref;
    /**
     * Start x of the next TranslateAnimation on pre-Honeycomb devices, so each slide step
     * continues from the offset the previous step left.
     */
    private float _lastTranslate = 0.0f;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarLogo;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private User user;
    /**
     * Last values reported by the fragments; a value of zero or less shows no badge in the drawer.
     */
    private int jobListSize = 0;
    private int matchListSize = 0;
    private int alertListSize = 0;
    private int careerListSize = 0;
    /**
     * keywords is filled by initAlertMatches; keyword is only stored and returned through
     * setKeyword and getKeyword.
     */
    private ArrayList<String> keywords, keyword;
    /**
     * Set through setJobList and used by updateDrawerCounter to count jobs in the selected
     * office's state; while it is null that count is 0.
     */
    private ArrayList<Job> jobList;
    /**
     * True for 500 ms after a back press; a second press inside that window shows the exit dialog.
     */
    private boolean _doubleBackToExitPressedOnce = false;
    /**
     * True while the office picking screen is launched from here; onStop skips the analytics call
     * while it is set.
     */
    public boolean isNearestActivityIsLaunch = false;
    private final int REQUEST_READ_WRITE_CONTACT_PERMISSION = 2;
    /**
     * Built in onCreate from the app name; insertContact uses it both to find an existing device
     * contact and as the new contact's display name.
     */
    private String CONTACT_NAME;
    /**
     * Menu item id of the screen on display; it starts at 0, which matches no resource id, so the
     * first displayContentView call always switches screens.
     */
    private int currentPosition = 0;
    private List<Match> matches;
    /**
     * Kept in a field so its own button listeners can dismiss it.
     */
    private Dialog dialog;
    /**
     * Default toolbar navigation action: toggles the drawer; enableViews(true) replaces it with a
     * back action.
     */
    private View.OnClickListener _defaultToggleToolbarNavigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (drawerLayout.isDrawerVisible(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else {
                drawerLayout.openDrawer(navigationView);
            }
        }
    };
    /**
     * Stops enableViews(true) from installing a new back listener on every call;
     * enableViews(false) clears it again.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    /**
     * Accumulates pages passed to setResponseJobs; getJobs returns this same list object.
     */
    private List<Job> jobsList = new ArrayList<>();
    /**
     * Current page index, kept here for the job list fragments through setJobPage and getJobPage.
     */
    private int jobPage = 0;
    /**
     * Stored by setOnSuccessRequestJobLists.
     */
    private OnSuccessRequestJobsLists callback;
    /**
     * Starts empty and is replaced by the database jobs once initLocalJobs' background task
     * finishes.
     */
    private List<Job> localJobs = new ArrayList<>();

    public MainActivity() {
        // Publishing the instance from the constructor makes getInstance work before onCreate, for
        // example in the lambdas and background tasks below.
        _instance = this;
    }

    public static MainActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The last fetch time is only read here to be printed.
        long oldDate = PreferenceHelper.getInstance(this).getLong("com.lanletia.fragments.DATE_IN_MS");
        pref = PreferenceHelper.getInstance(this);

        System.out.println("DATE TIME LAST FETCH = " + String.valueOf(oldDate));

        CONTACT_NAME = "Text from " + getString(R.string.app_name);

        // Relaxes StrictMode thread checks so blocking work done on the main thread is neither
        // reported nor penalised.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);
        }
        // Starts loading stored jobs in the background; nothing waits for it.
        initLocalJobs();
        initToolbar();
        initDrawerMenu();
        initOverlays();

        // Needs actionBar, which initToolbar sets.
        actionBar.setTitle(getString(R.string.screen_joblist));

        _fragmentManager = new CustomFragmentManager(MainActivity.this, R.id.frame_content);
        final User user = AppController.getInstance().getDBAccess().getUser();
        // The fast path needs all of these: the "user_already_created" flag, a stored user with a
        // non-empty id, and the "already_selected" flag; a missing flag alone sends start-up
        // through the office fetch.
        if (pref.contains("user_already_created") && user != null && !user.userID.equals("")
                && PreferenceHelper.getInstance(this).contains("already_selected")) {
            displayContentView(R.id.nav_joblist);
        } else {
            // The offices are fetched off the main thread. The screen they lead to is chosen when
            // they arrive, unless this activity has been destroyed by then.
            new AsyncTask<Void, Void, List<Contact>>() {
                @Override
                protected List<Contact> doInBackground(Void... voids) {
                    return APIConnections.getOfficeLocation();
                }

                @Override
                protected void onPostExecute(List<Contact> contacts) {
                    // The task can finish after the activity is gone, and switching fragments then
                    // would act on a dead activity.
                    if (isDestroyed()) return;
                    // With a known user, one or more offices go to initSelectLocations and an
                    // empty list goes straight to the job list; without a user the list always
                    // goes to initSelectLocations, which can then create the user.
                    if (pref.contains("user_already_created") && user != null && !user.userID.equals("")) {
                        if (contacts.size() == 1) {
                            initSelectLocations(contacts);
                        } else if (contacts.size() > 1) {
                            initSelectLocations(contacts);
                        } else {
                            displayContentView(R.id.nav_joblist);
                        }
                    } else {
                        initSelectLocations(contacts);
                    }
                }
            }.execute();
        }

        // displayContentView calls this listener only when the same item is picked again. Its
        // first call, here or once the offices arrive, always switches screens, so assigning the
        // listener now is enough.
        screenRefreshListener = new ScreenRefreshListener() {
            @Override
            public void onRefreshScreen() {
                (MainJobListFragment.screenRefreshListener).onRefreshScreen();
            }
        };
        Commons.systemBarLollipop(this);
    }

    /**
     * Hides the toolbar without keeping its space; showToolbar reverses it.
     */
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }


    public void enableDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void disableDrawer() {
        // LOCKED_CLOSED keeps the drawer shut and ignores swipes until enableDrawer unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Acts only when no office has been selected yet or no office is stored locally; otherwise it
     * does nothing and the current screen stays. Several offices open the picker, one office is
     * stored as the choice, and no office with no user creates a user without a location. The user
     * checks use the field read in initDrawerMenu.
     */
    private void initSelectLocations(List<Contact> contacts) {
        List<Contact> dbContacts = AppController.getInstance().getDBAccess().getDBContacts();

        if(!PreferenceHelper.getInstance(this).contains("already_selected")
                || (dbContacts.size() == 0)){
        if (contacts.size() > 1) {
            if ("allaboutpeople".equals("vanderjobs")) {
                setToolbar(false, true, "Vander Jobs");
            } else {
                setToolbar(true, false, "");
            }
            // The picker is now on display, so onStop skips analytics and back presses on it are
            // ignored.
            isNearestActivityIsLaunch = true;
            Bundle b = new Bundle();
            // Tells NearestOfficeFragment it was opened from start-up rather than from elsewhere.
            b.putBoolean("is_from_main", true);

            _fragmentManager.switchTo(NearestOfficeFragment.class, b);

        }
        else if (contacts.size() == 1){
            isNearestActivityIsLaunch = false;
            // Both flags are saved at once so the next launch takes the fast path in onCreate.
            pref.save("user_already_created", "true");
            pref.save("already_selected", true);

            // Loop for selecting corporate if there is only one office
            boolean doesCorporateOfficeExist = false;
            DBAccess dbAccess = AppController.getInstance().getDBAccess();
            // Clears stored offices first so only the corporate office remains; if the one office
            // is not corporate, nothing is stored afterwards.
            dbAccess.deleteContacts();
            for (Contact c : contacts) {
                // Example: one office with isCorporateOffice 1 is stored, its id, state, phone and
                // email are saved, the user is created with its id, and the contact prompt shows
                // if its phone is set.
                if (c.getIsCorporateOffice() == 1) {
                    dbAccess.storeContacts(c);

                    pref.save("selected_nearest_office", c.getId());

                    pref.save("state_office", c.getState());
                    pref.save("selected_office_phone", c.getPhone());
                    pref.save("selected_office_email", c.getEmail());

                    // Offline, no user is created now; the fast-path flags are saved anyway.
                    if (BasicUtils.isNetworkAvailable(getApplicationContext())) {
                        initialUserCreation(c.getId());
                    }
                    doesCorporateOfficeExist = true;
                    // Accepting asks for contacts permission, and a grant leads to insertContact
                    // saving the office phone; declining just closes the prompt.
                    dialog = Commons.getContactPermissionDialog(this, c.getPhone(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            requestPermission();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The literal text "null" is treated like an empty phone, so no prompt appears
                    // for it.
                    if (!c.getPhone().equals("") && !c.getPhone().equals("null")) {
                        dialog.show();
                    }
                }
            }
            // If no corporate office exists, the user is created without a location.
            if (!doesCorporateOfficeExist) {
                if (BasicUtils.isNetworkAvailable(getApplicationContext())) {
                    initialUserCreation("");
                }
            }
            displayContentView(R.id.nav_joblist);
        }
        else if (user == null || user.userID.equals("")) {
            pref.save("user_already_created", "true");
            isNearestActivityIsLaunch = false;

            if (BasicUtils.isNetworkAvailable(getApplicationContext())) {
                initialUserCreation("");
            }
            displayContentView(R.id.nav_joblist);
        }
        }
    }

    /**
     * Runs after initDrawerMenu because the click listeners bring navigationView to the front, so
     * the drawer is drawn above the content again once an overlay closes.
     */
    private void initOverlays() {
        frameOnBoard = (FrameLayout) findViewById(R.id.frameOnboardOverlay);
        frameAlertOverlay = (FrameLayout) findViewById(R.id.frameAlertOverlay);
        frameOnBoard.setVisibility(View.GONE);
        frameAlertOverlay.setVisibility(View.GONE);
        frameOnBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved flag marks the job list hint as seen.
                PreferenceHelper.getInstance(MainActivity.getInstance()).save("com.lanletia.first_launch.joblist", true);
                frameOnBoard.setVisibility(View.GONE);
                navigationView.bringToFront();
            }
        });
        frameAlertOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved flag marks the alert hint as seen.
                PreferenceHelper.getInstance(MainActivity.getInstance()).save("com.lanletia.first_launch.alert", true);
                frameAlertOverlay.setVisibility(View.GONE);
                navigationView.bringToFront();
            }
        });
    }

    /**
     * Sets actionBar, which onCreate, the drawer item listener and enableViews rely on.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // The home button is enabled so the drawer toggle can show the hamburger in the toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void initDrawerMenu() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        final LinearLayout page=(LinearLayout)findViewById(R.id.contentpage);
        // The toggle is tied to the toolbar, so initToolbar must have run first.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Counters are refreshed each time the drawer opens, and the keyboard is hidden so
                // it does not cover the menu.
                updateDrawerCounter();
                Commons.hideKeyboard();
                super.onDrawerOpened(drawerView);
            }

            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // The content page slides by the drawer width times the slide fraction, e.g. a 300
                // px drawer half open moves the page 150 px right, so the page moves with the
                // drawer.
                float moveFactor = (navigationView.getWidth() * slideOffset);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    page.setTranslationX(moveFactor);
                } else {

                    // A zero-length animation with fillAfter keeps the page at the new offset on
                    // old devices, where setTranslationX does not exist.
                    TranslateAnimation anim = new TranslateAnimation(_lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);

                    page.startAnimation(anim);

                    _lastTranslate = moveFactor;
                }

            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.setToolbarNavigationClickListener(_defaultToggleToolbarNavigationClickListener);

        drawerLayout.addDrawerListener(drawerToggle);
        // Sets the hamburger icon to match the drawer's current open state.
        drawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon's own colours.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawers();
                        // The about item keeps the title of the screen before it.
                        if(menuItem.getItemId() != R.id.nav_about){
                            actionBar.setTitle(menuItem.getTitle());
                        }
                        // Picking the item already on display toggles the drawer instead of
                        // switching, and for the job list also refreshes it.
                        displayContentView(menuItem.getItemId());
                        return true;
                    }
                });

        // Header view 0 is the drawer header holding the name and email fields.
        TextView txtUserName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_user_name);
        TextView txtUserEmail = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_user_email);
        DBAccess dbAccess = ((AppController) getApplication()).getDBAccess();
        // This user field is read once here and used later by initSelectLocations and
        // initialUserCreation.
        user = dbAccess.getUser();
        loadProfileDetails(txtUserName, txtUserEmail, user);
    }

    /**
     * Switches to the fragment for the given menu id, or when the id is already current refreshes
     * the job list if shown and toggles the drawer. An id not in the switch leaves the screen and
     * currentPosition unchanged. Overlays are hidden first in every case.
     */
    public void displayContentView(int nextpos) {
        frameOnBoard.setVisibility(View.GONE);
        frameAlertOverlay.setVisibility(View.GONE);
        if (this.currentPosition != nextpos) {
            switch (nextpos) {
                case R.id.nav_joblist:
                    PREVIOUS_TAG="job_list";
                    System.out.println("JOBLIST");
                    currentPosition = nextpos;
                    _fragmentManager.switchTo(JobListFragment.class, null);

                    break;
                case R.id.nav_job_alert:
                    System.out.println("ALERT");
                    currentPosition = nextpos;
                    _fragmentManager.switchTo(JobAlertFragment.class, null);

                    break;
                case R.id.nav_job_matches:
                    PREVIOUS_TAG="match_list";
                    System.out.println("MATCHES");
                    currentPosition = nextpos;

                    // An empty Bundle is passed as the matches screen's arguments.
                    JobMatchesFragment matchesFragment = new JobMatchesFragment();
                    Bundle bundle = new Bundle();
                    matchesFragment.setArguments(bundle);
                    _fragmentManager.switchTo(JobMatchesFragment.class, bundle);
                    break;
                case R.id.nav_career_resources:
                    System.out.println("RESOURCES");
                    currentPosition = nextpos;
                    _fragmentManager.switchTo(CareerFragment.class, null);
                    break;
                case R.id.nav_contact:
                    System.out.println("CONTACT");
                    currentPosition = nextpos;
                    // The contacts screen switch is posted, so it runs on a later main-loop pass
                    // after this call and the drawer listener have returned.
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _fragmentManager.switchTo(ContactsFragment.class, null);
                        }
                    });

                    break;

                case R.id.nav_settings:
                    System.out.println("SETTINGS");
                    currentPosition = nextpos;
                    _fragmentManager.switchTo(SettingsFragment.class, null);

                    break;
                case R.id.nav_about:
                     System.out.println("ABOUT");
                     currentPosition = nextpos;
                    _fragmentManager.switchTo(AboutFragment.class, null);
                     break;

            }
        } else {
            // The listener forwards to the static listener on MainJobListFragment, so that
            // fragment must have set it before the job list is reselected.
            if(currentPosition == R.id.nav_joblist){
                System.out.println("SAME JOB SCREEN");
                screenRefreshListener.onRefreshScreen();
            }
            System.out.println("TOGGLE NAV");
            toggleNavigation();
        }


    }


    /**
     * Back never reaches super, so it never closes the activity directly. Known child screens
     * return to their parent, the office picker ignores back, and any other screen toggles the
     * drawer. A second press within 500 ms then also asks to confirm exit.
     */
    @Override
    public void onBackPressed() {
        if (_fragmentManager.getFragmentManager().getFragments().size() > 0) {
            switch (_fragmentManager.getCurrentFragment()) {
                case "com.lanletia.fragments.PDFViewerFragment":
                    _fragmentManager.switchTo(CareerFragment.class, null);
                    break;
                case "com.lanletia.fragments.NearestOfficeFragment":

                    break;
                case "com.lanletia.fragments.AdvancedSearchFragment":
                    _fragmentManager.switchTo(JobListFragment.class, null);
                    break;
                case "com.lanletia.fragments.JobAlertMatchesFragment":
                    _fragmentManager.switchTo(JobAlertFragment.class, null);
                    break;

                default:
                    toggleNavigation();
                    break;
            }
        }

        // Example: presses at 0 ms and 300 ms show the exit dialog; presses at 0 ms and 400 ms
        // also do, but the reset posted at 0 ms fires at 500 ms and clears the flag that the
        // second press set.
        if(_doubleBackToExitPressedOnce){
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.dialog_exit_app_title));
            builder.setMessage(getString(R.string.dialog_exit_app_message));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
        _doubleBackToExitPressedOnce = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _doubleBackToExitPressedOnce = false;
            }
        }, 500);
    }

    @Override
    protected void onStop() {
        // Skipped while the office picker is on display.
        if (!isNearestActivityIsLaunch) {
            callAnalyticAPI();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the service's static running flag as well as stopping it, so the next start does
        // not see a stale value.
        JobsListRequestService.isIntentServiceRunning = false;
        stopService(new Intent(this, JobsListRequestService.class));
        super.onDestroy();
    }

    private void callAnalyticAPI() {
        startService(new Intent(this, AnalyticsRequestService.class));
    }

    @Override
    protected void onResume() {
        updateDrawerCounter();
        super.onResume();
    }

    @Override
    public void updateDrawerJobCounter(int value) {
        jobListSize = value;
        updateDrawerCounter();
    }

    @Override
    public void updateDrawerAlertCount(int alert, int match) {
        alertListSize = alert;
        matchListSize = match;
        updateDrawerCounter();
    }

    @Override
    public void updateDrawerAlertandMatch(int alertList, int matchList) {
        alertListSize=alertList;
        matchListSize =matchList;
        updateDrawerCounter();
    }

    @Override
    public void updateDrawerMatchCounter(int matchList) {
        matchListSize =matchList;
        updateDrawerCounter();
    }

    @Override
    public void updateCareerCounter(int careers) {
        careerListSize = careers;
        setCResourcesCounter(R.id.nav_career_resources, careerListSize);
    }

    @Override
    public void setJobList(ArrayList<Job> jobList) {
        this.jobList = jobList;
    }

    @Override
    public void onUpdateProfilePhoto() {
        DBAccess dbAccess = ((AppController) getApplication()).getDBAccess();
        dbAccess.getUser();
    }

    @Override
    public void onUpdateProfileDetails() {
        DBAccess dbAccess = ((AppController) getApplication()).getDBAccess();
        User user = dbAccess.getUser();
        TextView txtUserName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_user_name);
        TextView txtUserEmail = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_user_email);
        loadProfileDetails(txtUserName, txtUserEmail, user);
    }

    public void updateProfileDetails(){
        DBAccess dbAccess = ((AppController) getApplication()).getDBAccess();
        User user = dbAccess.getUser();
        TextView txtUserName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_user_name);
        TextView txtUserEmail = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_user_email);
        loadProfileDetails(txtUserName, txtUserEmail, user);
    }

    /**
     * When an office is selected and the "nearest_office" flag is true, the job badge counts
     * jobList entries in that office's state. Otherwise it shows the last reported jobListSize.
     */
    private void updateDrawerCounter() {
        PreferenceHelper pref = PreferenceHelper.getInstance(this);
        if (pref.contains("selected_nearest_office") && pref.contains("nearest_office")
                && pref.getBoolean("nearest_office")) {
            List<Contact> contacts = AppController.getInstance().getDBAccess().getDBContacts();
            Contact selectedContact = new Contact();
            for (Contact contact : contacts) {
                String officeID = pref.getString("selected_nearest_office");
                if (contact.getId().equals(officeID)) {
                    selectedContact = contact;
                    break;
                }
            }
            setJobListCounter(R.id.nav_joblist, jobListSize(jobList, selectedContact));
        } else {
            setJobListCounter(R.id.nav_joblist, jobListSize);
        }
        setJobAlertsCounter(R.id.nav_job_alert, alertListSize);
        setJobMatchesCounter(R.id.nav_job_matches,matchListSize);

    }

    /**
     * A job counts when its state equals the office state as stored or after BasicUtils.getState
     * converts it; e.g. 5 jobs with 2 exact matches and 1 converted match give 3. A null list
     * gives 0.
     */
    private int jobListSize(List<Job> jobsList, Contact contact) {
        if (jobsList == null) {
            return 0;
        } else {
            List<Job> tempJobList = new ArrayList<>();
            for (Job j : jobsList) {
                if (contact.getState().equals(j.getJobState())) {
                    tempJobList.add(j);
                } else {
                    if (BasicUtils.getState(contact.getState()).equals(j.getJobState())) {
                        tempJobList.add(j);
                    }
                }
            }
            return tempJobList.size();
        }
    }

    /**
     * Each badge is a TextView inside the menu item's action view; a null text for zero or less
     * leaves the badge blank.
     */
    private void setJobListCounter(@IdRes int id, int value) {
        TextView mJobListCounter = (TextView) navigationView.getMenu().findItem(id).getActionView().findViewById(R.id.job_counter);
        mJobListCounter.setText(value > 0 ? String.valueOf(value) : null);
    }

    private void setJobAlertsCounter(@IdRes int id, int value) {
        TextView mYouMayLike = (TextView) navigationView.getMenu().findItem(id).getActionView().findViewById(R.id.job_alert_counter);
        mYouMayLike.setText(value > 0 ? String.valueOf(value) : null);
    }

    private void setJobMatchesCounter(@IdRes int id,int matchList){
        TextView mMatchesCounter = (TextView) navigationView.getMenu().findItem(id).getActionView().findViewById(R.id.matches_counter);
        mMatchesCounter.setText(matchList>0 ? String.valueOf(matchList):null);
    }

    private void setCResourcesCounter(@IdRes int id, int value) {
        TextView mCResourcesCounter = (TextView) navigationView.getMenu().findItem(id).getActionView().findViewById(R.id.career_res_counter);
        mCResourcesCounter.setText(value > 0 ? String.valueOf(value) : null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    public void openNavigation() {
        drawerLayout.openDrawer(navigationView);
    }

    public void closeNavigation() {
        drawerLayout.closeDrawer(navigationView);
    }

    public void toggleNavigation() {
        // Checks the start-edge drawer, which is the navigationView opened and closed below.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeNavigation();
        } else {
            openNavigation();
        }
    }

    /**
     * Runs only when the user read in initDrawerMenu is missing or has an empty id. The worker
     * thread checks the database again and calls the create API only if it still has no user.
     * contactID is the office id, or "" for none.
     */
    private void initialUserCreation(final String contactID) {
        if (user == null || user.userID.equals("")) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    if(((AppController) MainActivity.getInstance().getApplication()).getDBAccess().isUserEmpty()){
                        APIConnections.createUserApi(((AppController) MainActivity.getInstance().getApplication()).getDBAccess(), contactID);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void voids) {
                }
            }.execute();
        }
    }

    /**
     * The name is shown only when both first and last names are set; a null user or null parts
     * give empty text.
     */
    void loadProfileDetails(TextView txtUserName, TextView txtUserEmail, User user) {
        String userName = "";
        String userEmail = "";
        if (user != null) {
            if (user.firstName != null && user.lastName != null) {
                userName = user.firstName + " " + user.lastName;
                if (userName.equals("")) {
                    userName = "";
                }
            }
            if (user.email != null) {
                userEmail = user.email;
                if (userEmail.equals("")) {
                    userEmail = "";
                }
            }
        }
        txtUserName.setText(userName);
        txtUserEmail.setText(userEmail);
    }

    /**
     * Syncs again after the activity state has been restored so the hamburger matches a drawer
     * restored open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toggle, which keeps its icon correct for it.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void enableViews(boolean enable) {
        // To keep states of ActionBar and ActionBarDrawerToggle synchronized,
        // when you enable on one, you disable on the other.
        // And as you may notice, the order for this operation is disable first, then enable - VERY VERY IMPORTANT.
        if (enable) {
            // Remove hamburger
            drawerToggle.setDrawerIndicatorEnabled(false);
            // Show back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // When DrawerToggle is disabled i.e. setDrawerIndicatorEnabled(false), navigation icon
            // clicks are disabled i.e. the UP button will not work.
            // We need to add a listener, as in below, so DrawerToggle will forward
            // click events to this listener.
            if (!mToolBarNavigationListenerIsRegistered) {
                // The back action is registered once and kept until enableViews(false) clears it.
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                mToolBarNavigationListenerIsRegistered = true;
            }
        }
        else {
            // Remove back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // Show hamburger
            drawerToggle.setDrawerIndicatorEnabled(true);
            // Remove the/any drawer toggle listener
            drawerToggle.setToolbarNavigationClickListener(null);
            // Sets the hamburger to match the drawer again once the indicator is back; with the
            // indicator on, the toggle handles clicks itself, so no listener is needed.
            drawerToggle.syncState();
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * Calls the keyword and match APIs on the calling thread and passes both list sizes to the
     * drawer counters; a null user changes nothing.
     */
    private void initAlertMatches(User user) {
               if (user != null) {
                    keywords = APIConnections.getKeywords(user);
                    matches = APIConnections.getMatches(user);
            updateDrawerAlertCount(keywords.size(), matches.size());
               }
    }

    //This method is only uses for the title of the mainactivity
    public void setToolbar(boolean showLogo, boolean showTitle, String titleToolbar) {
        // Exactly one of the two flags shows that element, e.g. (true, false, "") shows only the
        // logo; both true or both false hide both, and the text is used only when the title is
        // shown.
        if (showLogo && !showTitle) {
            toolbarLogo.setVisibility(View.VISIBLE);
            toolbarTitle.setVisibility(View.GONE);
        } else if (!showLogo && showTitle) {
            toolbarTitle.setText(titleToolbar);
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarLogo.setVisibility(View.GONE);
        } else {
            toolbarLogo.setVisibility(View.GONE);
            toolbarTitle.setVisibility(View.GONE);
        }
    }

    private void requestPermission() {
        // Runtime permission requests exist only from API 23; below it nothing is asked, so
        // insertContact is not reached from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
            requestPermissions(PERMISSIONS, REQUEST_READ_WRITE_CONTACT_PERMISSION);
        }
    }

    /**
     * Saves the selected office phone as a device contact named CONTACT_NAME unless a contact with
     * that exact name and number already exists. The new raw contact has null account type and
     * name, and the name and phone rows are linked to it in one batch.
     */
    private void insertContact() {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        boolean contactExists = false;
        while (cur.moveToNext()) {
            String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            // Plain string equality, so a number stored with different formatting does not count
            // as a match.
            if (CONTACT_NAME.equals(name) && pref.getString("selected_office_phone").equals(number)) {
                contactExists = true;
                break;
            }
        }
        cur.close();
        if (contactExists) return;

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The raw contact insert goes at index 0, and the two data rows refer back to that index
        // to get the raw contact id created in the same batch.
        int rawContactInsertIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, CONTACT_NAME)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, pref.getString("selected_office_phone"))
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        }
    }

    /**
     * Any denied permission opens the app's settings screen when no rationale can be shown for
     * WRITE_CONTACTS. For the contact request only grantResults[0] (READ_CONTACTS) decides. Saving
     * the contact is optional, so a denial or an empty result, as on a cancelled prompt, only
     * leaves it unsaved.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Percorrer los permisos
        for (int i = 0, len = permissions.length; i < len; i++) {

            //Comprobar permisos concedidos
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                //Comprobar si la aplicación debe mostrar intents informativos sobre permisos
                boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS);

                // The settings screen opens once for each denied permission in the result.
                if (!showRationale) {
                    //Abrir los ajustes de la aplicación en caso de que el usuario haya marcado "Never ask again"
                    Intent intent = new Intent();

                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI points the settings intent at this app's own details page.
                    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                    intent.setData(uri);
                    this.startActivity(intent);
                }
            }
        }
        switch (requestCode) {
            case REQUEST_PERMISSION_CALL:
                break;

            // Only this request code leads to a contact insert.
            case REQUEST_READ_WRITE_CONTACT_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    insertContact();
                }
                break;
        }
    }

    public void setOnSuccessRequestJobLists(OnSuccessRequestJobsLists callBack) {
        this.callback = callBack;
    }

    /**
     * Paging state is only stored here; the job list fragments read and advance it.
     */
    public void setJobPage(int jobPage) {
        this.jobPage = jobPage;
    }

    public int getJobPage() {
        return jobPage;
    }

    /**
     * Appends to the existing list, so pages accumulate until MainJobListFragment clears it before
     * a refetch.
     */
    public void setResponseJobs(List<Job> jobs) {
        jobsList.addAll(jobs);
    }

    public List<Job> getJobs() {
        return jobsList;
    }

    public void setKeyword(ArrayList<String> mKeyword) {
        this.keyword = mKeyword;
    }

    public ArrayList<String> getKeyword() {
        return keyword;
    }

    /**
     * Shape of the result delivered for a fetched job list: the jobs, a total count and a flag.
     */
    public interface OnSuccessRequestJobsLists {
        void onSuccessRequestJobs(ArrayList<Job> jobs, int jobCount, boolean isRemember);
    }

    public List<Job> getLocalJobs() {
        return localJobs;
    }

    /**
     * Replaces the list reference; getLocalJobs returns the new list afterwards.
     */
    public void setLocalJobs(List<Job> localJobs) {
        this.localJobs = localJobs;
    }

    /**
     * The database read runs on a worker thread and assigns localJobs with no callback, so a
     * caller sees either the initial empty list or the loaded one depending on timing.
     */
    private void initLocalJobs() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                localJobs = AppController.getInstance().getDBAccess().getJobs();
                return null;
            }
        }.execute();
    }
}
