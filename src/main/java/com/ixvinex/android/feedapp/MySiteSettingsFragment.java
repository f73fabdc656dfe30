/*
 * Shows a settings screen whose change-password button opens a dialog with three password fields,
 * checks what the user typed, and runs a background task that sends the old and new password to a
 * SOAP web service. The activity is captured in onAttach and used by every later step, including
 * the inner task. The dialog is kept in a field so the confirm handler and the task can dismiss
 * it. When the service reports no error, the stored login password is cleared and the user is sent
 * to LoginActivity to sign in again.
 */
package com.ixvinex.android.feedapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvinex.android.feedapp.custom_views.CustomItemAdapter;
import com.ixvinex.android.feedapp.helpers.FileHelper;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.helpers.WebserviceHelper;
import com.ixvinex.android.feedapp.objects.CustomItemObject;
import com.ixvinex.android.feedapp.utilities.LocalWebserviceUtility;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class MySiteSettingsFragment extends Fragment implements View.OnClickListener
{
    private Activity activity;

    private FileHelper fileHelper;
    private Button btnChangeFarmerPassword;

    private CustomItemAdapter customItemAdapter;
    private AlertDialog alertDialog;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // If the context is not an Activity, the cast fails silently and activity stays null,
            // so onClick and the task return early.
            this.activity = (Activity)context;
        }
        catch(Exception ex) { }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_my_site_settings, container, false);

        // Needs activity, which onAttach sets before onCreateView runs in the fragment lifecycle.
        fileHelper = new FileHelper(activity);

        btnChangeFarmerPassword = Helper.setupButtonInInclude(view.findViewById(R.id.btnChangeFarmerPassword), getString(R.string.change_password), R.drawable.icon_settings, Helper.convertDPToPixel(activity, 10));
        btnChangeFarmerPassword.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Only the change-password button is handled; clicks from any other view do nothing.
        if (v == btnChangeFarmerPassword)
        {
            if (activity == null)
                return;

            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.dialog_change_password, null);

            // The label strings also serve as lookup keys for getValueFromItem at the confirm
            // step, so they must stay distinct and match exactly.
            final ArrayList<CustomItemObject> items = new ArrayList<CustomItemObject>()
            {{
                add(new CustomItemObject(getString(R.string.old_password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                add(new CustomItemObject(getString(R.string.new_password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                add(new CustomItemObject(getString(R.string.new_password_again), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
            }};

            ListView list = layout.findViewById(R.id.list);

            TextView header = layout.findViewById(R.id.header);
            header.setText(getString(R.string.change_password));

            Button btnCancel = layout.findViewById(R.id.btnCancel);
            btnCancel.setText(getString(R.string.cancel));

            Button btnConfirm = layout.findViewById(R.id.btnConfirm);
            btnConfirm.setText(getString(R.string.confirm));

            // alertDialog is assigned below before the dialog is shown, so it is set by the time
            // either button can be pressed.
            btnCancel.setOnClickListener(view -> alertDialog.dismiss());

            btnConfirm.setOnClickListener(view ->
            {
                Helper.hideKeyboard(activity, alertDialog);

                String oldPassword = CustomItemObject.getValueFromItem(items, getString(R.string.old_password));
                String newPassword = CustomItemObject.getValueFromItem(items, getString(R.string.new_password));
                String confirmPassword = CustomItemObject.getValueFromItem(items, getString(R.string.new_password_again));

                // A null value from any of the three fields counts as unfilled, and no request is
                // sent.
                if (oldPassword == null || newPassword == null || confirmPassword == null)
                    Helper.showToast(activity, getString(R.string.please_fill_out_all_fields));
                else
                {
                    // For example, a new password of "abc1" and a confirmation of "abc2" only show
                    // the mismatch toast.
                    if (!newPassword.equals(confirmPassword))
                        Helper.showToast(activity, getString(R.string.the_new_passwords_does_not_match));
                    else
                    {
                        // A fresh task is needed for each attempt because an AsyncTask instance
                        // can be executed only once.
                        WebserviceChangeFarmerPassword webserviceChangeFarmerPassword = new WebserviceChangeFarmerPassword();
                        webserviceChangeFarmerPassword.password = oldPassword;
                        webserviceChangeFarmerPassword.newPassword = newPassword;
                        webserviceChangeFarmerPassword.execute();
                    }
                }
            });

            // The adapter gets the same items list that the confirm handler reads the entered
            // values from.
            customItemAdapter = new CustomItemAdapter(activity, items, null);
            list.setAdapter(customItemAdapter);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomDialog);
            alertDialogBuilder.setView(layout);

            alertDialog = alertDialogBuilder.create();

            alertDialog.show();

            Window window = alertDialog.getWindow();
            // By default an AlertDialog window blocks the soft keyboard for its inputs; clearing
            // these flags lets it open, and ADJUST_PAN pans the dialog so the focused field stays
            // visible. getWindow is only reliable after show().
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class WebserviceChangeFarmerPassword extends AsyncTask<Void, Void, SoapObject>
    {
        /**
         * password and newPassword are set by the caller before execute(). url, farmerId and
         * accountNo are read in onPreExecute. An empty error means success.
         */
        String accountNo = "", password = "", farmerId = "", newPassword = "", url, error = "";
        ProgressDialog dialog;

        SoapObject result;

        @Override
        protected void onPreExecute()
        {
            try
            {
                url = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_url));
                farmerId = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_farmer_id));
                accountNo = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_login_account_no));

                dialog = new ProgressDialog(activity);
                dialog.setMessage(getString(R.string.changing_password_please_wait));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);

                // cancel(true) interrupts the background work, and AsyncTask then calls
                // onCancelled instead of onPostExecute, so the change-password dialog stays open.
                dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, which) ->
                {
                    cancel(true);
                    dialog.dismiss();
                });

                dialog.show();
            }
            catch(Exception ex)
            {
                error = ex.getMessage();
            }
        }

        @Override
        protected SoapObject doInBackground(Void... voids)
        {
            if (activity == null)
                return null;

            if (Helper.isConnected(activity))
            {
                // Builds a ChangeFarmerPassword element in the service namespace that wraps one
                // Request holding the login object, FarmerId, OldPassword and NewPassword.
                SoapObject request = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "ChangeFarmerPassword");

                SoapObject bodyReq = new SoapObject("", "Request");

                bodyReq.addProperty("Login", LocalWebserviceUtility.loginObject(activity));
                bodyReq.addProperty("FarmerId", farmerId);
                bodyReq.addProperty("OldPassword", password);
                bodyReq.addProperty("NewPassword", newPassword);

                request.addProperty("Request", bodyReq);

                result = WebserviceHelper.sendSOAPRequest("ChangeFarmerPassword", request, url);

                // checkSOAPResponse turns the response into an error string; onPostExecute treats
                // an empty string as success.
                error = WebserviceHelper.checkSOAPResponse(activity, result);
            }
            else
                error = getString(R.string.no_connection_available);

            // The return value is always null; the outcome reaches onPostExecute through the error
            // and result fields, not through its parameter.
            return null;
        }

        @Override
        protected void onPostExecute(SoapObject result)
        {
            try
            {
                // Wrapped because dialog is null if onPreExecute threw before creating it.
                dialog.dismiss();
            }
            catch(Exception ex) { }

            // Stops here if the fragment never obtained an activity.
            if (activity == null)
                return;

            try
            {
                if (error.isEmpty())
                {
                    alertDialog.dismiss();

                    // Clearing the saved password means the user must type the new one at the
                    // login screen.
                    fileHelper.savePropertyToSharedPreferences(getString(R.string.key_login_password), null);

                    if (activity != null)
                    {
                        Helper.showToast(activity, getString(R.string.password_changed_log_in_again));
                        // The cast requires the host to be an AppCompatActivity; a
                        // ClassCastException lands in the catch below and is shown as a toast.
                        Helper.goToActivity((AppCompatActivity)activity, LoginActivity.class);
                    }
                }
                else
                    Helper.showToast(activity, error);
            }
            catch (Exception e)
            {
                // Any failure while finishing up is shown to the user as its message instead of
                // propagating.
                Helper.showToast(activity, e.getMessage());
            }
        }
    }
}
