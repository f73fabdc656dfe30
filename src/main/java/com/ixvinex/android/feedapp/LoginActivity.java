/*
 * Signs a farmer in against a SOAP web service and saves the resulting session details in shared
 * preferences. On creation the screen restores the saved account number and, if remember-me is on,
 * the saved password. It then hands onCreateSetup to the permission helpers as a callback. A login
 * tap starts WebserviceCheckFarmerLogin, which reads the inputs on the UI thread, sends
 * CheckFarmerLogin in the background and, on success, stores the farmer and mink-weight ids before
 * opening MenuActivity. Remember-me is kept as the string "true" or "false" under one preference
 * key and is read again at each step.
 */
package com.ixvinex.android.feedapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixvinex.android.feedapp.helpers.FileHelper;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.helpers.SettingsHelper;
import com.ixvinex.android.feedapp.helpers.WebserviceHelper;
import com.ixvinex.android.feedapp.utilities.LocalWebserviceUtility;

import org.ksoap2.serialization.SoapObject;

/**
 * Handles clicks itself, so onClick tells the login button from the remember-me image by comparing
 * view references.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private FileHelper fileHelper;
    private SettingsHelper settingsHelper;

    private EditText etAccountNo, etPassword;
    private Button btnLogin;
    private ImageView ivLogo, imgCheckBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        fileHelper = new FileHelper(this);
        settingsHelper = new SettingsHelper(this);

        Helper.setupToolBar(this, R.id.toolbar, 0xFF0070BB, 0xFF0A4EA3);
        TextView versionTextview = findViewById(R.id.toolbar_title_sub);
        String versionName = Helper.getAppVersion(this);
        versionTextview.setText(String.format(LoginActivity.this.getString(R.string.version), versionName));

        btnLogin = Helper.setupButtonInInclude(LoginActivity.this, R.id.btnLogin, LoginActivity.this.getString(R.string.login).toUpperCase(), R.drawable.icon_login, 0);
        etAccountNo = findViewById(R.id.etAccountNo);
        etPassword = findViewById(R.id.etPassword);
        imgCheckBox = findViewById(R.id.imgCheckBox);
        imgCheckBox.setOnClickListener(this);

        // Only the exact string "false" counts as off. Any other stored value turns the box on and
        // is normalised to "true", which the success path later requires before it saves the
        // password.
        if (fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_remember_me)).equals("false")) {
            imgCheckBox.setImageResource(R.drawable.icon_check_off);
        } else {
            imgCheckBox.setImageResource(R.drawable.icon_check_on);
            fileHelper.savePropertyToSharedPreferences(getString(R.string.key_remember_me), "true");
        }

        ivLogo = findViewById(R.id.ivLogo);
        ivLogo.setVisibility(View.INVISIBLE);

        // The logo stays invisible unless the configured customer is one of the two with its own
        // logo resource.
        SettingsHelper.CustomerName customerName = settingsHelper.getCustomerName();
        if (customerName.equals(SettingsHelper.CustomerName.SPF_PELS)) {
            ivLogo.setVisibility(View.VISIBLE);
            ivLogo.setImageResource(R.drawable.icon_logo_spf_manipuleret);
        } else if (customerName.equals(SettingsHelper.CustomerName.FC_LIMFJORDEN)) {
            ivLogo.setVisibility(View.VISIBLE);
            ivLogo.setImageResource(R.drawable.icon_logo_limfjord);
        }

        btnLogin.setOnClickListener(this);

        String accountNo = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_login_account_no));
        etAccountNo.setText(accountNo);
        // Puts the cursor after the restored text rather than at its start.
        etAccountNo.setSelection(accountNo.length());
        if (!(fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_remember_me)).equals("false"))) {
            String password = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_login_password));
            etPassword.setText(password);
            etPassword.setSelection(password.length());
        }

        // onCreateSetup runs as a callback, both from here and again from
        // onRequestPermissionsResult through checkPermissions, so the helpers decide when the
        // setup continues.
        Helper.requestPermissions(this, () -> onCreateSetup());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Helper.checkPermissions(this, grantResults, () -> onCreateSetup());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings entry is given item id 0, which onOptionsItemSelected matches to open
        // SettingsActivity.
        MenuItem subMenuItem = menu.addSubMenu(0, 0, 0, getString(R.string.settings_icon)).getItem();
        subMenuItem.setIcon(R.drawable.icon_settings);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the web-service credentials and URL. If any of them is empty it opens
     * SettingsActivity. The method does not return there, so the FCM token request is still made.
     */
    private void onCreateSetup() {
        String wsUsername = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_username));
        String wsPassword = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_password));
        String wsUrl = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_url));
        if (wsUsername.matches("") || wsPassword.matches("") || wsUrl.matches("")) {
            Helper.goToActivity(LoginActivity.this, SettingsActivity.class);
        }

        // Get FCM-Token and save it to SharedPreferences.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                String token = task.getResult().getToken();
                fileHelper.savePropertyToSharedPreferences(getString(R.string.key_fcm_token), token);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // An empty account number or password stops the request here with a toast, so the web
            // service never gets blank credentials.
            if (etAccountNo.getText().toString().matches("") || etPassword.getText().toString().matches("")) {
                Helper.showToast(getApplicationContext(), getString(R.string.please_give_an_account_number_and_or_password));
            } else {
                new WebserviceCheckFarmerLogin().execute();
            }
        } else if (v == imgCheckBox) {
            // Turning remember-me off also wipes the stored password, so the next launch leaves
            // the password field empty. The text already typed on screen stays.
            if (fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_remember_me)).equals("false")) {
                fileHelper.savePropertyToSharedPreferences(getString(R.string.key_remember_me), "true");
                imgCheckBox.setImageResource(R.drawable.icon_check_on);
            } else {
                fileHelper.savePropertyToSharedPreferences(getString(R.string.key_remember_me), "false");
                imgCheckBox.setImageResource(R.drawable.icon_check_off);
                fileHelper.savePropertyToSharedPreferences(getString(R.string.key_login_password), "");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes this activity together with the activities below it in the task that share its
        // affinity, so leaving the login screen leaves the app.
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            Helper.goToActivity(LoginActivity.this, SettingsActivity.class);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the login button starts it, and the non-cancellable progress dialog blocks the screen
     * while it runs. It keeps its inputs and outcome in fields for the three phases to share.
     */
    @SuppressLint("StaticFieldLeak")
    private class WebserviceCheckFarmerLogin extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog is created in onPreExecute and dismissed either by the cancel button or in
         * onPostExecute.
         */
        ProgressDialog dialog;
        SoapObject result;

        String accountNo = "";
        String password = "";
        String url;
        /**
         * An empty string means success. Any message stored here is shown as a toast instead of
         * logging in.
         */
        String error = "";

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the URL and the text fields are copied here for
            // doInBackground to use without touching views. If reading them fails, the message
            // goes into error and the later steps see a failure.
            try {
                url = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_url));
                accountNo = etAccountNo.getText().toString();
                password = etPassword.getText().toString();
            } catch (Exception ex) {
                error = ex.getMessage();
            }

            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage(getString(R.string.logging_in_please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, LoginActivity.this.getString(R.string.cancel), (dialogInterface, i) -> {
                // cancel(true) keeps onPostExecute from running, so the dialog has to be dismissed
                // here.
                this.cancel(true);
                dialog.dismiss();
            });
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Helper.isConnected(getApplicationContext())) {
                // The request nests a "Request" object holding the app's "Login" data and the
                // farmer's "FarmerLogin" credentials inside the CheckFarmerLogin method.
                SoapObject soapObjectMethod = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "CheckFarmerLogin");
                SoapObject requestObject = new SoapObject("", "Request");
                requestObject.addProperty("Login", LocalWebserviceUtility.loginObject(LoginActivity.this));
                requestObject.addProperty("FarmerLogin", LocalWebserviceUtility.farmerLoginObject(LoginActivity.this, accountNo, password));

                soapObjectMethod.addProperty("Request", requestObject);

                result = WebserviceHelper.sendSOAPRequest("CheckFarmerLogin", soapObjectMethod, url);
                // Whatever checkSOAPResponse returns becomes error, and onPostExecute reads that
                // value to choose between success and a toast.
                error = WebserviceHelper.checkSOAPResponse(LoginActivity.this, result);
            } else {
                error = getString(R.string.no_connection_available);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void theVoid) {
            try {
                // Dismissal can fail if the activity's window is gone. That failure is ignored so
                // the result is still handled.
                dialog.dismiss();
            } catch (Exception ignored) {

            }
            try {
                if (error.isEmpty()) {
                    // The first property of the result is the response, which carries MinkWeightId
                    // and a Farmer object holding FarmerId.
                    SoapObject responseObject = (SoapObject) result.getProperty(0);
                    SoapObject farmerObject = (SoapObject) responseObject.getProperty("Farmer");
                    String minkWeightId = WebserviceHelper.getValueFromSOAPObject(responseObject, "MinkWeightId");
                    String farmerId = WebserviceHelper.getValueFromSOAPObject(farmerObject, "FarmerId");
                    String localMinkWeightId = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id));

                    // When the server sends no weight id, or it differs from the one stored, the
                    // six cached weight and growth settings are set to null, so values for a
                    // different id are not reused. For example, a stored "12" against a received
                    // "15" clears them.
                    if (minkWeightId == null || !localMinkWeightId.matches(minkWeightId)) {
                        fileHelper.savePropertyToSharedPreferences(getString(R.string.key_mink_weight_drawer_object_list), null);
                        fileHelper.savePropertyToSharedPreferences(getString(R.string.key_average_growth_settings), null);
                        fileHelper.savePropertyToSharedPreferences(getString(R.string.key_average_weight_settings), null);
                        fileHelper.savePropertyToSharedPreferences(getString(R.string.key_growth_settings), null);
                        fileHelper.savePropertyToSharedPreferences(getString(R.string.key_animal_weight_settings), null);
                        fileHelper.savePropertyToSharedPreferences(getString(R.string.key_actual_weight_settings), null);
                    }

                    // Saved after the comparison above, so the next login compares against the id
                    // from this one.
                    fileHelper.savePropertyToSharedPreferences(getString(R.string.key_mink_weight_id), minkWeightId);
                    fileHelper.savePropertyToSharedPreferences(getString(R.string.key_farmer_id), farmerId);
                    fileHelper.savePropertyToSharedPreferences(getString(R.string.key_login_account_no), accountNo);
                    // The password is saved only when remember-me is exactly "true". The account
                    // number is always saved and is restored on the next launch.
                    if (fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_remember_me)).equals("true")) {
                        fileHelper.savePropertyToSharedPreferences(getString(R.string.key_login_password), password);
                    }

                    Helper.goToActivity(LoginActivity.this, MenuActivity.class);
                } else {
                    Helper.showToast(getApplicationContext(), error);
                }
            } catch (Exception ex) {
                // Any failure while reading the response, such as a missing property or a failed
                // cast, is reported as a toast of its message, and the screen stays on login.
                Helper.showToast(getApplicationContext(), ex.getMessage());
            }
        }
    }
}
