/*
 * Lets the user pick an office from a list fetched on a background thread, then records that
 * choice both locally and remotely. On each check it clears the local contact table, stores every
 * corporate office plus the chosen office, and saves the chosen office's id, state, phone and
 * email to preferences. When opened with the "is_from_main" argument it creates the user if none
 * exists, then offers to add the office phone to the device contacts via a yes/no dialog, a
 * permission dialog and a contacts batch insert. Otherwise it posts the new location to the member
 * update endpoint and returns to settings. The dialog listeners share the single dialog field, and
 * contactNumber must be set in initialUserCreation before insertContact reads it.
 */
package com.lanletia.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.NearestOfficeAdapter;
import com.lanletia.database.DBAccess;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NearestOfficeFragment extends Fragment {
    public static final String TAG = NearestOfficeFragment.class.getCanonicalName();
    /**
     * Root view inflated in onCreateView; most methods take their Context from it, so they must
     * run only after onCreateView.
     */
    private View v;
    private RecyclerView rvOffices;
    /**
     * contacts holds the whole fetched list shown by the adapter; corporateOffice is the subset
     * flagged as corporate, rebuilt from contacts once the fetch completes.
     */
    private List<Contact> contacts, corporateOffice;
    private NearestOfficeAdapter adapter;
    private PreferenceHelper pref;
    /**
     * True when the arguments carry "is_from_main", which hides Cancel, routes selection to user
     * creation and makes finish() go to the job list instead of settings.
     */
    private boolean isFromMain = false;
    /**
     * Set true when an office is unchecked and false when one is checked, so Cancel is blocked
     * only while the latest event was an uncheck.
     */
    private boolean isNonSelected = false;
    private Contact selectedContact;
    private AlertDialog alertDialog;
    ProgressDialog pd;
    private TextView tvCancel;
    /**
     * Display name of the device contact inserted by insertContact, also used to detect whether it
     * already exists; for an app name "Foo" it is "Text from Foo".
     */
    private String CONTACT_NAME;
    /**
     * Must match the case in onRequestPermissionsResult for the contacts insert to run.
     */
    private final int REQUEST_READ_WRITE_CONTACT_PERMISSION = 2;
    /**
     * Phone of the chosen office, set in initialUserCreation's post-execute step and written as
     * the contact number by insertContact.
     */
    private String contactNumber;
    /**
     * Holds whichever dialog is showing; yesClick replaces the yes/no dialog with the permission
     * dialog, and okClick and noClick dismiss the current one.
     */
    private Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_nearest_office, container, false);
        initViews();
        return v;
    }

    private void initViews() {
        // Drawer and toolbar stay hidden until finish() restores them on leaving.
        MainActivity.getInstance().disableDrawer();
        MainActivity.getInstance().hideToolbar();
        Bundle bundle = getArguments();
        CONTACT_NAME = "Text from " + getString(R.string.app_name);
        pd = BasicUtils.progressDialog(v.getContext(), "Please wait...");
        if (bundle != null && bundle.containsKey("is_from_main")) {
            isFromMain = true;
        } else {
            isFromMain = false;
        }

        pref = PreferenceHelper.getInstance(MainActivity.getInstance());

        contacts = new ArrayList<>();
        corporateOffice = new ArrayList<>();
        tvCancel = v.findViewById(R.id.tv_cancel);
        if (isFromMain)
            tvCancel.setVisibility(View.GONE);
        rvOffices = v.findViewById(R.id.rv_location);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isNonSelected)
                    finish();
                else
                    Commons.displayAlertDialog(getActivity(), "Message", "Please select atleast one", true);
            }
        });
        setList();
    }

    private void setList() {
        // The office list is fetched off the main thread; the RecyclerView is set up only in
        // onPostExecute, after the result is available.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                contacts = APIConnections.getOfficeLocation();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // An empty result sets no adapter, so the list stays blank and only Cancel remains
                // usable.
                if (contacts.size() > 0) {
                    for (Contact office : contacts) {
                        if (office.getIsCorporateOffice() == 1) {
                            corporateOffice.add(office);
                        }
                    }
                    rvOffices.setLayoutManager(new LinearLayoutManager(v.getContext()));
                    adapter = new NearestOfficeAdapter(v.getContext(), contacts, new NearestOfficeAdapter.OnCheckChanged() {
                        @Override
                        public void onSelectLocation(Contact contact, boolean isChecked) {
                            if(isChecked) {
                                isNonSelected = false;
                                selectedContact = new Contact();
                                selectedContact = contact;
                                DBAccess dbAccess = AppController.getInstance().getDBAccess();
                                // Clearing first means repeated selections never pile up contacts:
                                // after each check the table holds the corporate offices plus at
                                // most one non-corporate office.
                                dbAccess.deleteContacts();
                                if (corporateOffice.size() > 0)
                                    for (Contact office : corporateOffice) {
                                        dbAccess.storeContacts(office); // store only corporate offices
                                    }
                                pref.save("already_selected", true);
                                pref.save("user_already_created", "true");
                                // A corporate office is already stored by the loop above, so only
                                // a non-corporate choice is stored again; the preference values
                                // saved are the same in both branches.
                                if (selectedContact.getIsCorporateOffice() == 0) {
                                    pref.save("selected_nearest_office", selectedContact.getId());
                                    pref.save("state_office", selectedContact.getState());
                                    pref.save("selected_office_phone", selectedContact.getPhone());
                                    pref.save("selected_office_email", selectedContact.getEmail());
                                    dbAccess.storeContacts(selectedContact); // store selected office
                                } else {
                                    pref.save("selected_nearest_office", selectedContact.getId());
                                    pref.save("state_office", selectedContact.getState());
                                    pref.save("selected_office_phone", selectedContact.getPhone());
                                    pref.save("selected_office_email", selectedContact.getEmail());
                                }
                                // Without a network connection the choice stays saved locally but
                                // the user is neither created nor updated, and the screen stays
                                // open.
                                if (isFromMain) {
                                    if (BasicUtils.isNetworkAvailable(v.getContext())) {
                                        initialUserCreation(selectedContact.getId(), selectedContact);
                                    } else {
                                        Toast.makeText(v.getContext(), "Please check internet connection then try again.", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    if (BasicUtils.isNetworkAvailable(v.getContext())) {
                                        updateUserLocation(selectedContact);
                                    } else {
                                        Toast.makeText(v.getContext(), "Please check internet connection then try again.", Toast.LENGTH_LONG).show();
                                    }
                                }
                                Handler handler = new Handler();
                                // Posted to the main looper so the refresh of the last row
                                // (position 4 for a 5-item list) runs after this check-change
                                // callback returns.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                                    }
                                });
                            } else {
                                isNonSelected = true;
                            }
                        }
                    });
                    rvOffices.setAdapter(adapter);
                }
            }
        }.execute();

    }

    /**
     * Shows the yes/no dialog built with the office state; yesClick continues to the contact
     * permission dialog, while noClick leaves the screen.
     */
    private void showYesNoDialog(String state){
        dialog = Commons.getDialogYesNo(v.getContext(),
                state, yesClick, noClick);
        dialog.show();
    }

    private View.OnClickListener yesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pref.save("nearest_office", true);
            dialog.dismiss();
            // The permission dialog reuses noClick, so declining at either step dismisses the
            // current dialog and leaves the screen.
            dialog = Commons.getContactPermissionDialog(view.getContext(), contactNumber, okClick, noClick);
            dialog.show();
        }
    };

    private View.OnClickListener okClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // The permission request is issued and the screen is left immediately; the contact is
            // added later only if onRequestPermissionsResult runs with a granted result.
            requestPermission();
            finish();
        }
    };

    private View.OnClickListener noClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            finish();
        }
    };

    private void requestPermission() {
        // Runtime permission requests exist only from API 23 on; below that the contact
        // permissions come with installation and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MainActivity.getInstance().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS},
                    REQUEST_READ_WRITE_CONTACT_PERMISSION);
        }
    }

    /**
     * Runs only on the path from the main screen; it clears the activity's launch flag, calls the
     * create-user API only when no local user is stored (so reselecting does not create a second
     * user), then shows the save-contact prompt.
     */
    private void initialUserCreation(final String id, final Contact contact) {
        MainActivity.getInstance().isNearestActivityIsLaunch = false;

        pd.show();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                DBAccess dbAccess = AppController.getInstance().getDBAccess();
                if (dbAccess.isUserEmpty()) {
                    APIConnections.createUserApi(AppController.getInstance().getDBAccess(), id);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                pd.dismiss();
                contactNumber = contact.getPhone();
                showYesNoDialog(contact.getState());
            }
        }.execute();
    }

    /**
     * Sends the update on a background thread and reads the shared success flag once it finishes:
     * true leaves for settings, false shows a retry toast and keeps the list open.
     */
    private void updateUserLocation(final Contact contact) {
        pd.show();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                pd.show();
                updateUserApi(contact);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (success) {
                    finish();
                } else {
                    Toast.makeText(v.getContext(), "Something went wrong try again", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }.execute();
    }

    /**
     * Written by updateUserApi on the background thread and read in onPostExecute; it changes only
     * when the server answers with a parseable "success" field.
     */
    boolean success = false;

    /**
     * Posts the stored user's profile together with the chosen office's id and coordinates as a
     * form to the member update endpoint addressed by the user's id, blocking until the response
     * arrives.
     */
    private void updateUserApi(Contact contact) {
        OkHttpClient okHttpClient = ((AppController) MainActivity.getInstance().getApplication()).getMyHttpClient();
        User user = AppController.getInstance().getDBAccess().getUser();
        // Null until Firebase has issued a token; sent empty then, as createUserApi does.
        String token = FirebaseInstanceId.getInstance().getToken();
        FormBody formBody = new FormBody.Builder()
                .add("company_id", "aap")
                .add("email", user.email)
                .add("resume", user.resume)
                .add("profile_img", user.profileImg)
                .add("location_id", contact.getId())
                .add("latitude", contact.getGeoLat())
                .add("last_name", user.lastName)
                .add("first_name", user.firstName)
                .add("password", "")
                .add("phone", user.phone)
                .add("longitude", contact.getGeoLong())
                .add("platform", "android")
                .add("firebase_token", token != null ? token : "")
                 .add("os_version", String.valueOf(Build.VERSION.SDK_INT))
                .build();
        String url = "https://api.jobsapp.example/app/updatemember/" + user.userID;
        Request request = new Request.Builder().url(url).post(formBody).build();
        Response response;
        try {
            response = okHttpClient.newCall(request).execute();
            // A non-2xx status, or a body without a boolean "success", leaves the success flag as
            // it was.
            if (response.isSuccessful()) {
                String json = response.body().string();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    success = jsonObject.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Whenever a requested permission is denied and the system says no rationale should be
        // shown for WRITE_CONTACTS, the app's system settings page is opened so the user can grant
        // it there.
        for (int i = 0, len = permissions.length; i < len; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS);
                if (!showRationale) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", v.getContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
        switch (requestCode) {
            case REQUEST_READ_WRITE_CONTACT_PERMISSION: {
                // Only the first result decides, which is READ_CONTACTS in the order
                // requestPermission asks; either way the screen is left afterwards.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    insertContact();
                    finish();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Adds the office phone to the device contacts unless a phone entry already has the same
     * display name and the saved office phone as its exact number string; "555-0100" and "5550100"
     * count as different, so spacing differences give a second entry.
     */
    private void insertContact() {
        Cursor cursor = v.getContext().getContentResolver().
                query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        boolean isAlreadyAdded = false;
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            System.out.println("CONTACT PERSON = " + name + " // " + number);
            if (CONTACT_NAME.equals(name) && pref.getString("selected_office_phone").equals(number)) {
                isAlreadyAdded = true;
                break;
            }
        }
        cursor.close();
        if (isAlreadyAdded)
            return;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Index of the raw-contact insert within the batch (0 here), which the name and phone rows
        // reference so they attach to the raw contact created in the same batch.
        int rawContactInsertIndex = ops.size();
        // Add the contact name
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, CONTACT_NAME)
                .build());
        // Add the phone number
        ops.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            v.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException | OperationApplicationException e) {
        }
    }

    /**
     * Leaves for the job list when opened from the main screen, otherwise for settings, and
     * restores the drawer and toolbar hidden in initViews.
     */
    private void finish() {
        if (isFromMain) {
            MainActivity.getInstance()._fragmentManager.switchTo(MainJobListFragment.class, null);
        } else {
            MainActivity.getInstance()._fragmentManager.switchTo(SettingsFragment.class, null);
        }
        MainActivity.getInstance().enableDrawer();
        MainActivity.getInstance().showToolbar();
    }
}
