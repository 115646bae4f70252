/*
 * Shows the user's profile and settings. The user record is read from the app's local database
 * into summary text views, and an edit dialog built once in init lets the user change name, email
 * and phone. Saving posts the form fields to the backend on a background thread and writes them to
 * the local database only when the server's JSON reports success. It then reloads the summary and
 * notifies the host activity through CallBackListener. A camera flow asks for permission when
 * needed, captures into a FileProvider-backed file, then resizes it and stores its path for the
 * user.
 */
package com.lanletia.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.ImageUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "com.lanletia.fragments.SettingsFragment";
    private RelativeLayout rlOffice;
    private RelativeLayout rlState;

    /**
     * The hosting activity must implement this, and onAttach enforces it. onUpdateProfilePhoto
     * fires after a captured photo's path is stored; onUpdateProfileDetails fires after every save
     * attempt, whether it succeeded or not.
     */
    public interface CallBackListener {
        void onUpdateProfilePhoto();

        void onUpdateProfileDetails();
    }

    CallBackListener mCallback;

    /**
     * Written by updateUserApi on the worker thread and read in updateUser's onPostExecute. It is
     * reset to false at the start of each save, so any failure path reports "Changes not saved."
     */
    private boolean success;
    private TextView tvUserName, tvUserEmail, tvUserPhone;
    /**
     * Plain absolute path of the capture file, which ImageUtils.resize works on after the camera
     * returns.
     */
    private String currentTempFile;
    EditText etUserFname, etUserLname, etUserEmail, etUserPhone;
    TextView tvSaveBtn, tvCancelBtn, ivProfEditBtn;
    private AlertDialog editDialog;
    private Button btnChangeNearestOffice;
    private PreferenceHelper pref;
    private CheckBox cb;

    /**
     * These request codes let onActivityResult and onRequestPermissionsResult tell the camera
     * capture apart from the camera permission request.
     */
    final int REQUEST_IMAGE_CAPTURE = 1;
    final int REQUEST_PERMISSION_CAMERA = 2;
    /**
     * The same capture path with a "file:" prefix; this form is what gets stored in the database
     * for the user's photo.
     */
    private String mCurrentPhotoPath;

    /**
     * Cached database user, null until one exists. loadData refreshes it, and updateUserApi
     * replaces it after creating a new user.
     */
    private User user;
    private FrameLayout frameOnBoard;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // init needs the inflated view to find its widgets, so it runs before the view is
        // returned.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        init(view);
        BasicUtils.setActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(),
                new ColorDrawable(getResources().getColor(R.color.profile_main_bg)));
        MainActivity.getInstance().setToolbar(false, false, "");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Casting at attach time makes a host without the interface fail at once rather than
            // at the first callback.
            mCallback = (CallBackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CallBackListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed capture is processed. Cancelling the camera leaves the stored photo
        // unchanged.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // saveAndLoadPhoto needs user.userID to store the path, so without a user the capture
            // is only reported, not stored.
            if (user != null) {
                saveAndLoadPhoto();
            } else {
                Toast.makeText(MainActivity.getInstance(),
                        "User data is not yet available", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty grantResults array means the request was interrupted. Both that case and a
            // denial leave the camera unopened.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraIntent();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_profile_edit_btn:
                showEditProfileDialog();
                break;
            case R.id.btn_office:
                MainActivity.getInstance()._fragmentManager.
                        switchTo(NearestOfficeFragment.class, null);
                break;
        }
    }

    void init(View view) {
        pref = PreferenceHelper.getInstance(MainActivity.getInstance());

        ivProfEditBtn = (TextView) view.findViewById(R.id.iv_profile_edit_btn);
        btnChangeNearestOffice = (Button) view.findViewById(R.id.btn_office);
        cb = (CheckBox) view.findViewById(R.id.cb_profile);

        // Without a stored state the checkbox keeps its text from the layout.
        if (pref.contains("state_office")) {
            cb.setText(String.format(getString(R.string.show_job_state), pref.getString("state_office")));
        }

        ivProfEditBtn.setOnClickListener(this);
        btnChangeNearestOffice.setOnClickListener(this);
        // The listener is attached before the saved state is restored, so setChecked(true) below
        // writes the same true value back. A missing or false preference leaves the box as laid
        // out.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.save("nearest_office", isChecked);
            }
        });
        if (pref.contains("nearest_office")) {
            boolean isChecked = pref.getBoolean("nearest_office");
            if (isChecked) {
                cb.setChecked(true);
            }
        }

        rlOffice = (RelativeLayout) view.findViewById(R.id.rl_local);
        rlState = (RelativeLayout) view.findViewById(R.id.rl_filter);

        // With zero or one office there is nothing to choose between, so the office picker and the
        // state filter are hidden. The offices are fetched off the main thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // The office request runs on a worker thread, and only the count is passed back to
                // the UI thread.
                return APIConnections.getOfficeLocation().size();
            }

            @Override
            protected void onPostExecute(Integer offices) {
                // For example, a single office gives 1 and hides all four controls, while two or
                // more leave them as laid out.
                if (offices <= 1) {
                    btnChangeNearestOffice.setVisibility(View.GONE);
                    cb.setVisibility(View.GONE);

                    rlOffice.setVisibility(View.GONE);
                    rlState.setVisibility(View.GONE);
                }
            }
        }.execute();

        frameOnBoard = (FrameLayout) view.findViewById(R.id.frameOnboardOverlay);

        // The overlay stays up until the first tap on it stores the flag. After that it is hidden
        // on every visit.
        if (!pref.contains("hide_on_board_profile")) {
            frameOnBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pref.save("hide_on_board_profile", true);
                    frameOnBoard.setVisibility(View.GONE);
                }
            });
        } else {
            frameOnBoard.setVisibility(View.GONE);
        }

        tvUserName = (TextView) view.findViewById(R.id.tv_user_full_name);
        tvUserEmail = (TextView) view.findViewById(R.id.tv_user_email);
        tvUserPhone = (TextView) view.findViewById(R.id.tv_user_phone);

        // loadData must run before initEditDialog, because the dialog prefills its fields from the
        // user that loadData caches.
        loadData();
        initEditDialog();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    void loadData() {
        AppController appController = (AppController) MainActivity.getInstance().getApplication();
        user = appController.getDBAccess().getUser();

        // With no stored user, prompts are shown instead of blank values.
        if (user == null) {
            tvUserName.setText("Enter Name");
            tvUserEmail.setText("Enter E-mail Address");
            tvUserPhone.setText("Enter Phone");

        } else {
            System.out.println("USER IS NOT NULL");
            String fullName = user.firstName + " " + user.lastName;
            String userEmail = user.email;
            String phone = user.phone;

            tvUserName.setText(fullName);
            tvUserEmail.setText(userEmail);
            tvUserPhone.setText(phone);

            System.out.println("USERNAME: " + fullName);

            // A user with both names empty yields " " from the concatenation above, so that case
            // falls back to the prompt, just as empty email or phone does.
            if (fullName.equals(" ")) tvUserName.setText("Enter Name");
            if (userEmail.equals("")) tvUserEmail.setText("Enter E-mail Address");
            if (phone.equals("")) tvUserPhone.setText("Enter Phone");
        }
    }

    /**
     * The dialog is built once per view and then shown and dismissed repeatedly. Its fields keep
     * whatever was last typed until init runs again.
     */
    private void initEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_profile, null);
        builder.setView(dialogView);

        tvSaveBtn = (TextView) dialogView.findViewById(R.id.tv_save_btn);
        tvSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked before the background save starts. Without a
                // connection the dialog stays open, so the edits are kept.
                if (BasicUtils.isNetworkAvailable(MainActivity.getInstance())) {
                    updateUser();
                } else {
                    Toast.makeText(MainActivity.getInstance(),
                            "No Internet Connection Available", Toast.LENGTH_LONG).show();
                }
                // The keyboard is hidden whether or not the save started.
                hideKeyboard(getActivity());
            }
        });

        tvCancelBtn = (TextView) dialogView.findViewById(R.id.tv_cancel_btn);
        tvCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });

        etUserFname = (EditText) dialogView.findViewById(R.id.et_user_fname);
        etUserLname = (EditText) dialogView.findViewById(R.id.et_user_lname);
        etUserEmail = (EditText) dialogView.findViewById(R.id.et_user_email);
        etUserPhone = (EditText) dialogView.findViewById(R.id.et_user_phone);

        if (user != null) {
            etUserFname.setText(user.firstName);
            etUserLname.setText(user.lastName);
            etUserEmail.setText(user.email);
            etUserPhone.setText(user.phone);
        } else {
            etUserFname.setText("");
            etUserLname.setText("");
            etUserEmail.setText("");
            etUserPhone.setText("");
        }

        // Phone gets no watcher because validation ignores it. The other three fields re-run
        // validation on every change.
        etUserFname.addTextChangedListener(emptyTxtWatcher);
        etUserLname.addTextChangedListener(emptyTxtWatcher);
        etUserEmail.addTextChangedListener(emptyTxtWatcher);

        // Save starts disabled unless the prefilled values already pass.
        boolean isValid = isNotEmptyTextFields();
        tvSaveBtn.setEnabled(isValid);

        editDialog = builder.create();
    }

    /**
     * Hides the soft keyboard using the decor view's window token, which does not depend on which
     * view holds focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showEditProfileDialog() {
        editDialog.show();
    }

    private void saveAndLoadPhoto() {
        // The resize and the database write run off the UI thread. The host is notified only after
        // both finish.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The resize takes the plain path, while the database receives the "file:" form
                // set in startCameraIntent.
                ImageUtils.resize(currentTempFile);

                AppController appController = (AppController) MainActivity.getInstance().getApplication();
                appController.getDBAccess().updateUserPhoto(user.userID, mCurrentPhotoPath);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mCallback.onUpdateProfilePhoto();
            }
        }.execute();
    }

    private void editPhoto() {
        // When the Commons check passes, the camera permission is checked at runtime and requested
        // if missing. After a grant, onRequestPermissionsResult continues by starting the camera.
        if (Commons.checkIfMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            } else {
                startCameraIntent();
            }
        } else {
            startCameraIntent();
        }
    }

    private void startCameraIntent() {
        File photoFile = null;
        try {
            // If file creation fails, the exception is logged, photoFile stays null and no camera
            // is launched.
            photoFile = ImageUtils.createImageFile(getActivity());
            mCurrentPhotoPath = "file:" + photoFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The authority passed here is the package name, so a FileProvider must be declared
            // with that authority for the URI to resolve.
            Uri photoURI = FileProvider.getUriForFile(getActivity(),
                    getActivity().getApplicationContext().getPackageName(), photoFile);
            // Kept so that onActivityResult can resize the file. The camera writes the image there
            // through EXTRA_OUTPUT rather than returning it in the result intent.
            currentTempFile = photoFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Runs on the worker thread from updateUser and blocks on the HTTP call. It reports back only
     * through the success field and the local database.
     */
    private void updateUserApi() {
        success = false;
        OkHttpClient myHttpClient = ((AppController) MainActivity.getInstance()
                .getApplication()).getMyHttpClient();

        // nearestOffice is used only when a new user has to be created first.
        String nearestOffice = "";
        if (pref.contains("selected_nearest_office")) {
            nearestOffice = pref.getString("selected_nearest_office");
        }

        // Null until Firebase has issued a token; sent empty then, as createUserApi does.
        String token = FirebaseInstanceId.getInstance().getToken();
        FormBody body = new FormBody.Builder()
                .add("first_name", etUserFname.getText().toString())
                .add("last_name", etUserLname.getText().toString())
                .add("email", etUserEmail.getText().toString())
                .add("phone", etUserPhone.getText().toString())
                .add("os_version", String.valueOf(Build.VERSION.SDK_INT))
                .add("platform", "android")
                .add("firebase_token", token != null ? token : "")
                .build();

        String userApiPath;
        // An existing user is updated by ID. Otherwise createUserApi registers one, and the user
        // is re-read from the database to get the new ID.
        if (user != null) {
            userApiPath = "https://backend.example/app/updatemember/" + user.userID;
        } else {
            APIConnections.createUserApi(((AppController) MainActivity.getInstance()
                    .getApplication()).getDBAccess(), nearestOffice);
            AppController appController = (AppController) MainActivity.getInstance().getApplication();
            // Reload the user that was just created
            user = appController.getDBAccess().getUser();
            userApiPath = "https://backend.example/app/updatemember/" + user.userID;
        }

        Request request = new Request.Builder()
                .url(userApiPath)
                .post(body)
                .build();

        try {
            Response response = myHttpClient.newCall(request).execute();
            // An HTTP error status skips parsing and leaves success false. A body without a
            // boolean "success" throws JSONException, which is logged and also leaves success
            // false.
            if (response.isSuccessful()) {
                String responseStr = response.body().string();
                try {
                    JSONObject respObj = new JSONObject(responseStr);
                    success = respObj.getBoolean("success");

                    // The local database changes only after the server confirms, so a failed
                    // request leaves the local copy as it was. The values are read again from the
                    // dialog fields on this worker thread.
                    if (success) {
                        AppController appController = (AppController) MainActivity.getInstance().getApplication();
                        appController.getDBAccess().updateUser(user.userID, etUserFname.getText().toString(),
                                etUserLname.getText().toString(),
                                etUserEmail.getText().toString(),
                                etUserPhone.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached for both success and error statuses. An IOException from execute jumps past
            // it, since no response exists then.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateUser() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                updateUserApi();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the UI thread after doInBackground returns, so success
                // already holds this save's outcome.
                if (success) {
                    Toast.makeText(MainActivity.getInstance(),
                            "Changes saved successfully.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity.getInstance(),
                            "Changes not saved.", Toast.LENGTH_LONG).show();
                }
                // Reloading from the database refreshes the cached user and shows the saved
                // values, or the old ones after a failure.
                loadData();
                mCallback.onUpdateProfileDetails();
                editDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Valid means first name, last name and email are all non-empty and the email passes
     * Commons.isValidEmail; phone is never checked. For example, "Ann", "Lee", "" gives false.
     */
    private boolean isNotEmptyTextFields() {
        String fName = etUserFname.getText().toString();
        String lName = etUserLname.getText().toString();
        String email = etUserEmail.getText().toString();

        if (fName.isEmpty() || lName.isEmpty() || email.isEmpty()) {
            return false;
        }

        if (!Commons.isValidEmail(email)) {
            return false;
        }

        return true;
    }

    /**
     * Shared by the three required fields. Only onTextChanged does any work, enabling Save as soon
     * as all the checks pass and disabling it otherwise.
     */
    private TextWatcher emptyTxtWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            boolean isValid = isNotEmptyTextFields();
            tvSaveBtn.setEnabled(isValid);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
