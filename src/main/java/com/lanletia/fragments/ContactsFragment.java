/*
 * Shows a list of office contacts with the selected office's phone, address and map marker, plus
 * buttons to call it, open its website or get directions to it. On creation, init wires the views
 * and gets contacts either from APIConnections on a background task or from DBAccess when there is
 * no network. Both paths end in loadData, which reorders the list, installs the adapter, enables
 * the controls, fills the detail text and asks the map fragment for its map. The shared fields
 * contacts and selectedPosition tie this together: list clicks, onMapReady, onClick and the
 * permission callback all read contacts.get(selectedPosition), so they depend on loadData having
 * run. Location permission is requested from onMapReady and getCurrLocation, and the call
 * permission from callOffice.
 */
package com.lanletia.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.ContactAdapter;
import com.lanletia.database.DBAccess;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.MapUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;
import com.lanletia.network.APIConnections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {
    public static final String TAG = "com.lanletia.fragments.ContactsFragment";

    private TextView tvOfficeAddress, tvOfficeTel;
    private ListView officeList;
    /**
     * These three controls start disabled in init and are switched on by enabledButtons only after
     * a non-empty list is installed.
     */
    ImageView ivOfficeWeb;
    LinearLayout ivCallOfficeBtn, ivNavOfficeBtn;
    private SupportMapFragment mapFragment;
    private DBAccess dbAccess;
    private PreferenceHelper pref;
    private ContactAdapter contactAdapter;
    private List<Contact> contacts;
    private ProgressDialog pd;
    /**
     * onRequestPermissionsResult acts only on REQUEST_PERMISSION_CALL; a result for
     * REQUEST_PERMISSION_DIRECTION matches no case in its switch and has no effect.
     */
    private final int REQUEST_PERMISSION_CALL = 1, REQUEST_PERMISSION_DIRECTION = 2;
    /**
     * Built in onCreateView as the package name, a dot and a string resource; getDataOnline uses
     * it as the preference key for the first contact's phone.
     */
    private String KEY_DEFAULT;
    /**
     * Index into contacts of the office being shown. List clicks, loadData's saved-office match
     * and both getData tasks set it, and it must index the reordered list that loadData assigns to
     * contacts.
     */
    private int selectedPosition = 0;
    /**
     * Becomes true once contacts arrive from the API or the database; until then the navigation
     * button only shows "Please try again."
     */
    private boolean isRequestingContactInfosDone = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_contacts, container, false);
        KEY_DEFAULT = MainActivity.getInstance().getPackageName() + "." +
                MainActivity.getInstance().getResources().getString(R.string.prefs_key_default_phone);
        // init starts loading data as soon as the view is inflated; the action bar and toolbar are
        // styled afterwards through the MainActivity singleton.
        init(rootview);

        BasicUtils.setActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(),
                new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));

        MainActivity.getInstance().setToolbar(false, true,
                getResources().getString(R.string.screen_contact));

        return rootview;
    }

    /**
     * Runs after each getMapAsync call, once per load or list click. clear removes the previous
     * office's marker so only the selected office is drawn. On API 23 and later without fine
     * location, it asks for the permission and leaves the my-location layer off, but still draws
     * the marker.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMap.clear();

        if(Commons.checkIfMarshmallowOrLater())
        {
            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_DIRECTION);
            } else {
                googleMap.setMyLocationEnabled(true);
            }
        }
        else
        {
            googleMap.setMyLocationEnabled(true);
        }

        // Both coordinate strings must be non-null and non-empty, and must parse as doubles:
        // "40.7" and "-74.0" put the marker at (40.7, -74.0) with the camera at zoom 15.
        if (contacts.get(selectedPosition).getGeoLat() != null && contacts.get(selectedPosition).getGeoLong() != null
                && !contacts.get(selectedPosition).getGeoLat().equals("") && !contacts.get(selectedPosition).getGeoLong().equals("")) {

            Double lat = Double.parseDouble(contacts.get(selectedPosition).getGeoLat());
            Double lon = Double.parseDouble(contacts.get(selectedPosition).getGeoLong());

            drawMarker(new LatLng(lat, lon), googleMap);

        } else {
            Toast.makeText(getActivity(), "No coordinates provided.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The click listeners are attached here, but the list and buttons stay disabled until data
     * arrives, so no click can index an empty or unset contacts list.
     */
    void init(View v) {
        pd = BasicUtils.progressDialog(getActivity(), "Please Wait...");
        tvOfficeAddress = (TextView) v.findViewById(R.id.tv_office_add);
        tvOfficeTel = (TextView) v.findViewById(R.id.tv_office_tel);
        ivOfficeWeb = (ImageView) v.findViewById(R.id.iv_office_web_btn);
        ivCallOfficeBtn = (LinearLayout) v.findViewById(R.id.view_call_ofc_btn);
        ivNavOfficeBtn = (LinearLayout) v.findViewById(R.id.view_ofc_nav_btn);
        officeList = (ListView) v.findViewById(R.id.lv_office_list);

        ivOfficeWeb.setEnabled(false);
        ivCallOfficeBtn.setEnabled(false);
        ivNavOfficeBtn.setEnabled(false);
        ivOfficeWeb.setOnClickListener(this);
        ivCallOfficeBtn.setOnClickListener(this);
        ivNavOfficeBtn.setOnClickListener(this);
        officeList.setEnabled(false);
        officeList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so it also indexes
                // contacts. The text is updated before selectedPosition changes, and the map is
                // requested last because onMapReady reads the new selectedPosition.
                loadDataOnClick(contacts.get(position));
                selectedPosition = position;
                mapFragment.getMapAsync(ContactsFragment.this);
            }
        });
        officeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The map lives inside this fragment's own layout, so it is found through the child
        // fragment manager.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_office_loc);

        dbAccess = ((AppController) MainActivity.getInstance().getApplication()).getDBAccess();
        pref = PreferenceHelper.getInstance(MainActivity.getInstance());
        // With a network the load is asynchronous and the flag is set in onPostExecute; without
        // one the database read and loadData run synchronously here on the main thread.
        if (BasicUtils.isNetworkAvailable(MainActivity.getInstance()) == true) {
            getOfficeLocationAPI();
        } else {
            contacts = dbAccess.getDBContacts();
            loadData();
            isRequestingContactInfosDone = true;
        }
    }

    /**
     * @description Gets all locations of contacts via API
     */
    private void getOfficeLocationAPI() {
        // onPreExecute shows the progress dialog on the main thread, doInBackground performs the
        // network call off it, and onPostExecute returns to the main thread to dismiss the dialog
        // and hand the response to loadData.
        new AsyncTask<Void, Void, List<Contact>>() {

            @Override
            protected List<Contact> doInBackground(Void... params) {
                return APIConnections.getOfficeLocation();
            }

            @Override
            protected void onPostExecute(List<Contact> response) {
                isRequestingContactInfosDone = true;
                if (pd != null)
                    if (pd.isShowing())
                        pd.dismiss();

                contacts = response;
                loadData();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.show();
            }
        }.execute();
    }

    /**
     * @description Orders the contacts and shows them in the list
     */
    void loadData() {
        //id of the saved nearest office, if any
        String id = "";
        if (pref.contains("selected_nearest_office"))
            id = pref.getString("selected_nearest_office");
        List<Contact> data = new ArrayList<>();

        // First pass: collect every corporate office (flag 1) except the saved one.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getIsCorporateOffice() == 1 && !contacts.get(i).getId().equals(id)) {
                data.add(contacts.get(i));
            }
        }
        // Second pass: append the saved office only when it is not corporate. A saved corporate
        // office stays in contacts and is moved forward later with the other corporate entries.
        if (!id.equals("")) {
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).getId().equals(id) && contacts.get(i).getIsCorporateOffice() == 0) {
                    data.add(contacts.get(i));
                }
            }
        }

        // Drop from contacts every entry already in data, comparing by id; i-- compensates for the
        // shift after remove. This changes the list that came from the API or database in place.
        for (int i = 0; i < contacts.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (contacts.get(i).getId().equals(data.get(j).getId())) {
                    contacts.remove(i);
                    i--;
                    break;
                }
            }
        }

        // The remaining entries are ordered by state, then by name, using case-sensitive
        // String.compareTo, e.g. ("CA", "Zed") comes before ("NY", "Abe").
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                int stateCompare = lhs.getState().compareTo(rhs.getState());
                if (stateCompare != 0) {
                    return stateCompare;
                } else {
                    return lhs.getName().compareTo(rhs.getName());
                }
            }

        });

        // Sorted entries follow the collected ones, so data is now corporate offices, then the
        // saved non-corporate office, then the rest.
        for (Contact geoLoc : contacts) {
            data.add(geoLoc);
        }

        // Pull every entry flagged as corporate out of data and reinsert it at the front, in the
        // order collected, so corporate offices lead the list. The i-- steps back after a removal
        // so the element that shifted into slot i is still checked.
        List<Contact> corporateOffices = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIsCorporateOffice() == 1) {
                corporateOffices.add(data.get(i));
                data.remove(i);
                i--;
            }
        }

        // Inserting at index i keeps the corporate offices in the order they were collected.
        // Example: A and B corporate with B saved gives data [A] and sorted rest [B, C, D], which
        // becomes [A, B, C, D].
        for (int i = 0; i < corporateOffices.size(); i++) {
            data.add(i, corporateOffices.get(i));
        }

        // contacts now refers to the ordered list, so the adapter, list positions and
        // selectedPosition all index the same order.
        contacts = new ArrayList<>();
        contacts = data;

        // An empty list changes nothing visible: the controls stay disabled and no map is
        // requested.
        if (contacts != null) {
            if (contacts.size() != 0) {
                contactAdapter = new ContactAdapter(MainActivity.getInstance(), contacts);
                officeList.setAdapter(contactAdapter);
                officeList.setVisibility(View.VISIBLE);
                enabledButtons();
                //select the saved nearest office
                if (pref.contains("selected_nearest_office"))
                    for (int i = 0; i < contacts.size(); i++) {
                        // When the saved key exists but matches no id, the text fields stay empty
                        // and selectedPosition keeps its current value. The else below pairs with
                        // the outer pref check, not with this if.
                        if (contacts.get(i).getId().equals(pref.getString("selected_nearest_office"))) {
                            selectedPosition = i;
                            loadDataOnClick(contacts.get(selectedPosition));
                            break;
                        }
                    }
                else
                    loadDataOnClick(contacts.get(selectedPosition));

                // Requested after selectedPosition is final, because onMapReady draws
                // contacts.get(selectedPosition).
                mapFragment.getMapAsync(this);
            }
        }

    }

    /**
     * @description Shows the phone and address of the chosen contact
     */
    void loadDataOnClick(Contact contact) {
        tvOfficeTel.setText(contact.getPhone());
        String address = contact.getAddress() + " " + contact.getAddressTwo() + " "
                + contact.getCity() + " " + contact.getState() + " " + contact.getZip();
        tvOfficeAddress.setText(address);
    }

    /**
     * The call button dials the number currently shown in tvOfficeTel. The website and navigation
     * buttons read contacts.get(selectedPosition) directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_office_web_btn:
                BasicUtils.visitWebsiteIntent(MainActivity.getInstance(), contacts.get(selectedPosition).getWebsiteUrl());
                break;
            case R.id.view_call_ofc_btn:
                callOffice(tvOfficeTel.getText().toString());
                break;
            case R.id.view_ofc_nav_btn:
                // Navigation needs the load flag plus both coordinate strings non-null and
                // non-empty, which is the same check onMapReady makes.
                if(isRequestingContactInfosDone)
                {
                    if (contacts.get(selectedPosition).getGeoLat() != null && contacts.get(selectedPosition).getGeoLong() != null
                            && !contacts.get(selectedPosition).getGeoLat().equals("") && !contacts.get(selectedPosition).getGeoLong().equals("")) {
                        getDirections(contacts.get(selectedPosition).getGeoLat(), contacts.get(selectedPosition).getGeoLong());
                    } else {
                        Toast.makeText(getActivity(), "No coordinates provided.", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), "Please try again.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * moveCamera jumps straight to zoom 15 on the point without animating.
     */
    private void drawMarker(LatLng point, GoogleMap googleMap) {

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(point);

        googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
    }

    /**
     * On API 23 and later without CALL_PHONE, this tap only shows the permission request. The call
     * is placed from onRequestPermissionsResult using the selected contact's stored phone, not
     * phoneNum.
     */
    public void callOffice(String phoneNum) {
        if(Commons.checkIfMarshmallowOrLater())
        {
            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL);
            } else {
                BasicUtils.callOfficeIntent(MainActivity.getInstance(), phoneNum);
            }
        }
        else
        {
            BasicUtils.callOfficeIntent(MainActivity.getInstance(), phoneNum);
        }
    }

    /**
     * The origin comes from getCurrLocation and may be null when no last known network location
     * exists or permission is still pending. The destination strings must parse as doubles.
     */
    private void getDirections(String geoLat, String geoLong) {
        if (MapUtils.isLocationProviderAvailable(MainActivity.getInstance())) {
            BasicUtils.getDirectionIntent(MainActivity.getInstance(),
                    getCurrLocation(), new LatLng(Double.parseDouble(geoLat), Double.parseDouble(geoLong)));
        } else {
            Toast.makeText(MainActivity.getInstance(), "No network provider is enabled.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CALL: {
                // The call proceeds only when the first result is a grant; a denial or an empty
                // result array does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BasicUtils.callOfficeIntent(MainActivity.getInstance(), contacts.get(selectedPosition).getPhone());
                }
            }
        }
    }

    /**
     * Database deletion runs on the background thread. onPostExecute, on the main thread, shows
     * the first contact and resets selectedPosition to 0 when the list is non-empty.
     */
    private void getDataOnline() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ((AppController) MainActivity.getInstance().getApplication()).getDBAccess().deleteContacts();
                contacts = new ArrayList<>();
                if (contacts.size() != 0) {
                    // When contacts has entries, the first contact's phone is saved under
                    // KEY_DEFAULT and its email under a fixed key.
                    PreferenceHelper.getInstance(MainActivity.getInstance())
                            .save(KEY_DEFAULT, contacts.get(0).getPhone());
                    PreferenceHelper.getInstance(MainActivity.getInstance())
                            .save("com.lanletia.COMPANY_EMAIL", contacts.get(0).getEmail());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (contacts != null) {
                    if (contacts.size() != 0) {
                        contactAdapter = new ContactAdapter(MainActivity.getInstance(), contacts);
                        officeList.setAdapter(contactAdapter);
                        officeList.setVisibility(View.VISIBLE);
                        enabledButtons();
                        loadDataOnClick(contacts.get(0));
                        selectedPosition = 0;
                        mapFragment.getMapAsync(ContactsFragment.this);
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads stored contacts off the main thread, then shows them in stored order, without
     * loadData's reordering, and selects index 0.
     */
    private void getDataOffline() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                contacts = new ArrayList<>();
                contacts = dbAccess.getDBContacts();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (contacts != null) {
                    if (contacts.size() != 0) {
                        contactAdapter = new ContactAdapter(MainActivity.getInstance(), contacts);
                        officeList.setAdapter(contactAdapter);
                        officeList.setVisibility(View.VISIBLE);
                        enabledButtons();
                        loadDataOnClick(contacts.get(0));
                        selectedPosition = 0;
                        mapFragment.getMapAsync(ContactsFragment.this);
                    }
                }
            }
        }.execute();
    }

    /**
     * Every caller runs this only inside a non-empty-list check, so enabled controls can always
     * index contacts.
     */
    private void enabledButtons() {
        officeList.setEnabled(true);
        ivCallOfficeBtn.setEnabled(true);
        ivOfficeWeb.setEnabled(true);
        ivNavOfficeBtn.setEnabled(true);
    }

    private LatLng getCurrLocation() {
        LocationManager locationManager = (LocationManager) MainActivity.getInstance().
                getSystemService(Context.LOCATION_SERVICE);

        // An empty Criteria with enabledOnly false lets a disabled provider be chosen.
        String provider = locationManager.getBestProvider(new Criteria(), false);
        Location location = null;

        // First registration: every 2000 ms or 1 m of movement, on the provider chosen from an
        // empty Criteria, with disabled providers allowed. Only made once location is permitted.
        if (!Commons.checkIfMarshmallowOrLater() || ContextCompat.checkSelfPermission(MainActivity.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED) {
            locationManager.requestLocationUpdates(provider,
                    2000,
                    1, locationListener);
        }

        // Second registration, every 300000 ms (five minutes) with no minimum distance, on the
        // same provider and listener. On API 23 and later without permission, the request dialog
        // is shown instead and null is returned.
        if(Commons.checkIfMarshmallowOrLater())
        {
            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_DIRECTION);
            } else {
                locationManager.requestLocationUpdates(provider,
                        300000,
                        0, locationListener);

                // The result comes from the network provider's cached fix, not from the provider
                // chosen above. The listener's callbacks do not feed into it.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        else {
            locationManager.requestLocationUpdates(provider,
                    300000,
                    0, locationListener);

            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // Returns null when there is no cached network fix.
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        return null;
    }

    @Override
    public void onDestroy() {
        // The updates getCurrLocation registered end with this screen.
        ((LocationManager) MainActivity.getInstance().getSystemService(Context.LOCATION_SERVICE))
                .removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Every callback is empty, so positions delivered here are discarded; getCurrLocation relies
     * on getLastKnownLocation instead.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
}
