/*
 * Lets the user enter and store the web service username, password and URL, then moves on to
 * LoginActivity. The three stored values are read from shared preferences at start into the
 * saved_* fields and copied into three list items at positions 0, 1 and 2, which every later
 * method reads by position. The list starts hidden and becomes editable only after the service
 * password is typed in the menu dialog; otherwise values arrive by scanning a QR code, handled in
 * onActivityResult. Save and back compare the items with the saved_* copies to decide whether to
 * store, warn or navigate.
 */
package com.ixvinex.android.feedapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvinex.android.feedapp.custom_views.CustomItemAdapter;
import com.ixvinex.android.feedapp.helpers.BarcodeScannerHelper;
import com.ixvinex.android.feedapp.helpers.FileHelper;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.objects.CustomItemObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnScanQRCode;
    private Button btnGetOnline;
    private Button btnSave;

    /**
     * Loaded once in onCreate; they are the baseline for hasSettingsChanged and hasSavedSettings,
     * and saveSettings does not update them.
     */
    private String saved_username;
    private String saved_password;
    private String saved_url;

    private ListView lvItems;

    /**
     * Fixed order: 0 username, 1 password, 2 url; every other method indexes the list by these
     * positions.
     */
    private ArrayList<CustomItemObject> customItemObjectArrayList;
    private CustomItemAdapter customItemAdapter;

    private FileHelper fileHelper;

    /**
     * False until the service password is accepted; then the list is shown, the menu item is
     * dropped, and empty-field messages ask to fill fields instead of asking for a scan.
     */
    private boolean hideServiceButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Created first because the saved values below are read through it.
        fileHelper = new FileHelper(this);

        //Set up toolbar
        Helper.setupToolBar(this, R.id.toolbar, Color.rgb(0, 112, 187), Color.rgb(10, 78, 163));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        saved_username = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_username));
        saved_password = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_password));
        saved_url = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_url));

        lvItems = findViewById(R.id.lvItems);

        btnScanQRCode = Helper.setupButtonInInclude(this, R.id.btnScanQRCode, getString(R.string.scan_qr_code), R.drawable.icon_scan_qr_code, Helper.convertDPToPixel(getApplicationContext(), 5));
        btnGetOnline = Helper.setupButtonInInclude(this, R.id.btnGetOnline, getString(R.string.get_online), R.drawable.icon_online, Helper.convertDPToPixel(getApplicationContext(), 10));
        btnSave = Helper.setupButtonInInclude(this, R.id.btnSave, getString(R.string.save), R.drawable.icon_save, Helper.convertDPToPixel(getApplicationContext(), 12));

        customItemObjectArrayList = new ArrayList<>();

        // Each item starts with its saved value, so an untouched list makes hasSettingsChanged
        // return false.
        CustomItemObject customItemObject1 = new CustomItemObject(getString(R.string.username), saved_username, false, 0);
        customItemObjectArrayList.add(customItemObject1);

        CustomItemObject customItemObject2 = new CustomItemObject(getString(R.string.password), saved_password, false, 0);
        customItemObjectArrayList.add(customItemObject2);

        CustomItemObject customItemObject3 = new CustomItemObject(getString(R.string.url), saved_url, false, 0);
        customItemObjectArrayList.add(customItemObject3);

        customItemAdapter = new CustomItemAdapter(this, customItemObjectArrayList, this);
        lvItems.setAdapter(customItemAdapter);

        Helper.updateListViewHeight(this, lvItems);

        // Stays hidden until the service password is accepted in onOptionsItemSelected.
        lvItems.setVisibility(View.GONE);

        //Setup onClickListener
        btnScanQRCode.setOnClickListener(this);
        btnGetOnline.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called again after invalidateOptionsMenu; once hideServiceButton is true the service
        // item is left out.
        if (!hideServiceButton) {
            // The item gets id 0 and is recognised in onOptionsItemSelected by its title, not by
            // its id.
            MenuItem menuItem = menu.addSubMenu(0, 0, 0, getString(R.string.service_icon)).getItem();
            menuItem.setIcon(R.drawable.icon_service);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any exception while handling the item makes this return false instead of crashing.
        try {
            //Determine which menu item was pressed
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The home arrow runs the same change checks as the system back button.
                    onBackPressed();
                    break;
            }

            // The service title string is used as a regular expression here, and the item title
            // must match it in full.
            if (item.getTitle().toString().matches(getString(R.string.service_icon))) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                alertDialog.setTitle(getResources().getString(R.string.write_service_password));
                alertDialog.setMessage(getResources().getString(R.string.service_password));
                alertDialog.setCancelable(false);

                final EditText input = new EditText(this);

                // The number input type brings up a numeric keyboard for the service code.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                alertDialog.setView(input);

                alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                        (dialog, which) -> {
                            // The keyboard is hidden explicitly because the dialog forces it
                            // visible below.
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null) {
                                inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            }

                            // The typed code must fully match the pattern from
                            // Helper.GenerateServicePassword; on success the list is revealed and
                            // the menu is rebuilt without the service item.
                            if (input.getText().toString().matches(Helper.GenerateServicePassword())) {
                                lvItems.setVisibility(View.VISIBLE);
                                hideServiceButton = true;
                                invalidateOptionsMenu();
                            } else {
                                Helper.showToast(getApplicationContext(), getResources().getString(R.string.wrong_password));
                            }
                        });

                alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                        (dialog, which) -> {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null) {
                                inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            }
                        });

                final AlertDialog alertDialogBuilder = alertDialog.create();
                final Window alertWindow = alertDialogBuilder.getWindow();

                //Show keyboard
                if (alertWindow != null) {
                    // ALWAYS_VISIBLE opens the keyboard together with the dialog, so the code can
                    // be typed at once.
                    alertWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

                alertDialogBuilder.show();

            }
            // true is returned for every item that did not throw, including items this method does
            // not handle.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result, or null or empty content, is ignored without a message.
        BarcodeScannerHelper.ScannerResult scannerResult = BarcodeScannerHelper.parseActivityResult(requestCode, resultCode, intent);
        if (scannerResult != null) {
            String contents = scannerResult.getContents();
            if (contents != null && !contents.matches("")) {
                // The expected form is three ';'-separated parts, each "Key!=Value"; for example
                // "Username!=u1;Password!=p1;Url!=host" splits into 3 parts and yields three map
                // entries.
                String[] splitContent = contents.split(";");

                if (splitContent.length == 3) {
                    HashMap<String, String> dict = new HashMap<>();

                    for (String aSplitContent : splitContent) {
                        // Pattern.quote makes "!=" literal; a part without it, or with it twice,
                        // splits into other than two pieces and is skipped, leaving the map short
                        // of 3.
                        String[] barcodeContent = aSplitContent.split(Pattern.quote("!="));
                        if (barcodeContent.length == 2) {
                            dict.put(barcodeContent[0], barcodeContent[1]);
                        }
                    }

                    // Size 3 needs three well-formed parts with distinct keys; a repeated key
                    // overwrites the earlier entry and the size drops to 2.
                    if (dict.size() == 3) {
                        //Insert given data into their given fields
                        for (Map.Entry<String, String> entry : dict.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();

                            // Keys are case-sensitive; a key other than these three matches no
                            // case and leaves the items as they were.
                            switch (key) {
                                case "Username":
                                    customItemObjectArrayList.get(0).setText(value);
                                    break;
                                case "Password":
                                    customItemObjectArrayList.get(1).setText(value);
                                    break;
                                case "Url":
                                    customItemObjectArrayList.get(2).setText(value);
                                    break;
                            }
                        }
                        // Only the list items change; nothing is stored until Save, and the scan
                        // button switches to its OK style.
                        customItemAdapter.notifyDataSetChanged();
                        btnScanQRCode.setBackgroundResource(R.drawable.style_button_2_status_ok);
                    } else {
                        Helper.showToast(getApplicationContext(), getString(R.string.wrong_qr_code));
                    }
                } else {
                    Helper.showToast(getApplicationContext(), getString(R.string.wrong_qr_code));
                }
            }
        }
    }

    /**
     * Compares each item with the value loaded in onCreate; true if any of the three differs.
     */
    private boolean hasSettingsChanged() {
        String username = customItemObjectArrayList.get(0).getText();
        String password = customItemObjectArrayList.get(1).getText();
        String url = customItemObjectArrayList.get(2).getText();

        return !username.equals(saved_username) || !password.equals(saved_password) || !url.equals(saved_url);
    }

    /**
     * True only when all three items are non-empty; matches("") is true just for the empty string.
     */
    private boolean hasUserGivenInput() {
        String username = customItemObjectArrayList.get(0).getText();
        String password = customItemObjectArrayList.get(1).getText();
        String url = customItemObjectArrayList.get(2).getText();

        return !username.matches("") && !password.matches("") && !url.matches("");
    }

    /**
     * Writes the three items under their preference keys, in list order.
     */
    private void saveSettings() {
        fileHelper.savePropertyToSharedPreferences(getString(R.string.key_ws_username), customItemObjectArrayList.get(0).getText());
        fileHelper.savePropertyToSharedPreferences(getString(R.string.key_ws_password), customItemObjectArrayList.get(1).getText());
        fileHelper.savePropertyToSharedPreferences(getString(R.string.key_ws_url), customItemObjectArrayList.get(2).getText());

        Helper.showToast(getApplicationContext(), getString(R.string.data_saved));
    }

    /**
     * Checks the values loaded at startup, not ones just written by saveSettings, since the
     * saved_* fields are not refreshed.
     */
    private boolean hasSavedSettings() {
        return !saved_username.matches("") && !saved_password.matches("") && !saved_url.matches("");
    }

    @Override
    public void onBackPressed() {
        // With changes, the user must answer the prompt; without them, leaving requires all fields
        // filled.
        if (hasSettingsChanged()) {
            AlertDialog.Builder changesMadePrompt = new AlertDialog.Builder(this);

            changesMadePrompt.setTitle(getString(R.string.settings));
            changesMadePrompt.setMessage(getString(R.string.you_have_made_changes));

            // Not cancelable, so the prompt closes only through Yes or No.
            changesMadePrompt.setCancelable(false);

            // Yes saves as the Save button does, so only filled settings are stored.
            changesMadePrompt.setPositiveButton(getString(R.string.yes),
                    (dialog, which) -> onClick(btnSave));

            changesMadePrompt.setNegativeButton(getString(R.string.no),
                    (dialog, which) -> {
                        // No writes nothing; the edits stay in the list, and navigation then
                        // depends on the fields being filled and on the values loaded at startup
                        // being non-empty.
                        if (!hasUserGivenInput()) {
                            if (hideServiceButton) {
                                Helper.showToast(getApplicationContext(), getString(R.string.please_fill_out_all_fields));
                            } else {
                                Helper.showToast(getApplicationContext(), getString(R.string.please_scan_a_qr_code));
                            }
                        } else {
                            if (!hasSavedSettings()) {
                                //Block user from going to next activity if they have not saved their settings
                                Helper.showToast(getApplicationContext(), getString(R.string.please_save_your_settings));
                            } else {
                                Helper.goToActivity(this, LoginActivity.class);
                            }
                        }

                        // The prompt is closed on every path of No.
                        dialog.cancel();
                    });

            changesMadePrompt.show();
        } else {
            // No changes: filled fields lead straight to LoginActivity, and empty ones give a
            // message chosen by whether the list is visible.
            if (hasUserGivenInput()) {
                //Move on if they have not made any changes
                Helper.goToActivity(this, LoginActivity.class);
            } else {
                if (hideServiceButton) {
                    Helper.showToast(getApplicationContext(), getString(R.string.please_fill_out_all_fields));
                } else {
                    Helper.showToast(getApplicationContext(), getString(R.string.please_scan_a_qr_code));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            // Changed settings are saved only when every field is filled.
            if (hasSettingsChanged() && hasUserGivenInput()) {
                //Save settings
                saveSettings();

                Helper.goToActivity(this, LoginActivity.class);
            } else {
                // Reached when nothing changed or a field is empty; empty fields take precedence,
                // and unchanged filled fields skip saving but still continue to LoginActivity.
                if (!hasUserGivenInput()) {
                    if (hideServiceButton) {
                        Helper.showToast(getApplicationContext(), getString(R.string.please_fill_out_all_fields));
                    } else {
                        Helper.showToast(getApplicationContext(), getString(R.string.please_scan_a_qr_code));
                    }
                } else {
                    Helper.showToast(getApplicationContext(), getString(R.string.no_changes));
                    Helper.goToActivity(this, LoginActivity.class);
                }
            }
        } else if (v == btnScanQRCode) {
            //Allow user to scan a QR code to set webservice username, password and url
            BarcodeScannerHelper scannerHelper = new BarcodeScannerHelper(this);
            // The scan result comes back through onActivityResult.
            scannerHelper.initiateScan(false);
        }
    }
}
