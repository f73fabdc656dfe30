/*
 * Runs a feed-order flow on one screen with three steps: an order form, a confirmation list and a
 * receipt, each held in its own RelativeLayout, and setAppSite shows one of them at a time. The
 * form is a list of CustomItemObject rows that the code finds by their labels. A checkbox row
 * switches the form between changing a silo's default amount and ordering a special amount with a
 * delivery date, and the order button's label records which mode is active. Inner AsyncTasks call
 * SOAP services to load silos and products and to place the order, and the order reply fills the
 * receipt. Taps on form rows reach onClick through the CustomItemAdapter, which picks an action
 * from the row's header text.
 */
package com.ixvinex.android.feedapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvinex.android.feedapp.custom_views.CustomItemAdapter;
import com.ixvinex.android.feedapp.helpers.FileHelper;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.helpers.SettingsHelper;
import com.ixvinex.android.feedapp.helpers.WebserviceHelper;
import com.ixvinex.android.feedapp.objects.CustomItemObject;
import com.ixvinex.android.feedapp.objects.ListObject;
import com.ixvinex.android.feedapp.objects.soap.ProductObject;
import com.ixvinex.android.feedapp.objects.soap.SiloObject;
import com.ixvinex.android.feedapp.utilities.LocalWebserviceUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as the click listener for its own buttons and for the form rows, since the
 * CustomItemAdapter receives this activity as its listener, so onClick tells buttons apart by
 * identity and rows by their header text.
 */
public class OrderFodderActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each task's onPreExecute reads the web-service URL, and the silo task also reads the farmer
     * id, from shared preferences through this helper.
     */
    private FileHelper fileHelper;
    /**
     * Used only in setDefaultItems, where the customer name decides whether the special-amount
     * checkbox row exists.
     */
    private SettingsHelper settingsHelper;

    // AppSite and its design
    private AppSite appSite = AppSite.Order;
    /**
     * Only one of these is visible at a time: setAppSite hides all three before it shows the one
     * for the new step.
     */
    private RelativeLayout rlOrder, rlConfirm, rlReceipt;
    private TextView tvHeader;
    /**
     * lvOrderItems shows the editable rows, while the other two get a ListItemAdapter of
     * label/value pairs built in onClick (confirm) and in WebserviceAddFeedOrder (receipt).
     */
    private ListView lvOrderItems, lvConfirmItems, lvReceiptItems;
    /**
     * btnOrder's label doubles as the mode flag: it reads "change" for a default-amount change and
     * "order" for a special amount, and onClick branches on that text.
     */
    private Button btnOrder, btnConfirm, btnCancel, btnNewOrder, btnFinish;
    /**
     * Shares customItemObjectArrayList with lvOrderItems, so every change to the list is followed
     * by notifyDataSetChanged and often by Helper.updateListViewHeight.
     */
    private CustomItemAdapter orderSiteCustomItemAdapter;
    /**
     * Rows are found by their label through the CustomItemObject helpers, so labels act as keys,
     * while onClick inserts rows at fixed positions; setDefaultItems replaces both this list and
     * its adapter.
     */
    private ArrayList<CustomItemObject> customItemObjectArrayList;

    // Global objects
    private SiloObject globalSiloObject;

    /**
     * Order matters here: the views and datePickerDialog must exist before setDefaultItems, which
     * sets the picker's date and sizes lvOrderItems, and before setAppSite, which uses the
     * layouts, the header and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_fodder);

        fileHelper = new FileHelper(this);
        settingsHelper = new SettingsHelper(this);

        // Set up Tool-bar
        Helper.setupToolBar(this, R.id.toolbar, Color.parseColor("#FF0070bb"), Color.parseColor("#FF0a4ea3"));
        // The up arrow is enabled only when the toolbar setup produced an action bar; its press
        // arrives in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Design
        tvHeader = findViewById(R.id.tvHeader);
        // RelativeLayout
        rlOrder = findViewById(R.id.rlOrder);
        rlConfirm = findViewById(R.id.rlConfirm);
        rlReceipt = findViewById(R.id.rlReceipt);
        // ListView
        lvOrderItems = findViewById(R.id.lvOrderItems);
        lvConfirmItems = findViewById(R.id.lvConfirmItems);
        lvReceiptItems = findViewById(R.id.lvReceiptItems);
        // Button
        btnOrder = findViewById(R.id.btnOrder);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel = findViewById(R.id.btnCancel);
        btnNewOrder = findViewById(R.id.btnNewOrder);
        btnFinish = findViewById(R.id.btnFinish);

        // Button click listeners
        btnOrder.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnNewOrder.setOnClickListener(this);
        btnFinish.setOnClickListener(this);

        // Starts in default-amount mode; setDefaultItems sets the same label again for each new
        // order.
        btnOrder.setText(getString(R.string.change));
        // Date
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DAY_OF_YEAR, 1);
        // On a pick, the picker is moved to the chosen date so that reopening starts there, and
        // the delivery-date row gets the date as dd-MM-yyyy text; if that fails, the trace is
        // printed and the row keeps its old value.
        datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, (datePicker, year, month, day) -> {
            Calendar pickedDate = Calendar.getInstance();
            pickedDate.set(year, month, day);

            try {
                datePickerDialog.getDatePicker().updateDate(pickedDate.get(Calendar.YEAR), pickedDate.get(Calendar.MONTH), pickedDate.get(Calendar.DAY_OF_MONTH));
                // Convert it and get date
                Date date = pickedDate.getTime();

                // Update the custom item
                CustomItemObject.setValueInItem(customItemObjectArrayList, getString(R.string.delivery_date), Helper.formatDate(date, "dd-MM-yyyy"));
                // The adapter must be told, or the list keeps showing the previous date.
                orderSiteCustomItemAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
        // Today and earlier days cannot be picked, so a special order is always for tomorrow or
        // later.
        datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        datePickerDialog.getDatePicker().updateDate(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));

        // Set up
        setDefaultItems();
        // Entering the Order step also starts the automatic silo load that fills the
        // default-amount and silo rows.
        setAppSite(AppSite.Order);
    }

    /**
     * The toolbar's up arrow is routed to onBackPressed, which opens MenuActivity; the result of
     * super is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the rows in a fixed order: default amount (read-only, grey), new default amount
     * (numeric), silo (read-only, list icon) and the special-amount checkbox, which FC_LIMFJORDEN
     * customers never get, so they can only change the default amount. The fixed-index inserts in
     * onClick assume this order. It also resets the picker date and the order button's label, so
     * NewOrder starts from a clean form.
     */
    private void setDefaultItems() {
        // Custom Item Object
        customItemObjectArrayList = new ArrayList<>();
        SettingsHelper.CustomerName customerName = settingsHelper.getCustomerName();
        // Left empty here; the silo load writes the first silo's FixedWeight into this row, or the
        // "none" text when the farmer has no silos.
        CustomItemObject editText = new CustomItemObject(getString(R.string.default_amount_in_kg), "", false, 0);
        editText.setTextColor(Color.parseColor("#FF777777"));
        editText.setEditable(false);
        customItemObjectArrayList.add(editText);
        editText = new CustomItemObject(getString(R.string.new_default_amount_in_kg), "", false, 0);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        customItemObjectArrayList.add(editText);
        editText = new CustomItemObject(getString(R.string.silo), "", true, R.drawable.icon_list);
        editText.setEditable(false);
        customItemObjectArrayList.add(editText);
        CustomItemObject checkboxItem;
        // The checkbox row is the only way into special-amount mode, so leaving it out fixes the
        // form in default-amount mode.
        if (!customerName.equals(SettingsHelper.CustomerName.FC_LIMFJORDEN)) {
            checkboxItem = new CustomItemObject(getString(R.string.special_amount), true, R.drawable.icon_checked, false);
            customItemObjectArrayList.add(checkboxItem);
        }

        // Passing this activity as listener is what routes row taps to the final else branch of
        // onClick.
        orderSiteCustomItemAdapter = new CustomItemAdapter(OrderFodderActivity.this, customItemObjectArrayList, OrderFodderActivity.this);
        lvOrderItems.setAdapter(orderSiteCustomItemAdapter);
        // Update the date dialog
        Calendar today = Calendar.getInstance();
        // Puts the picker back on today; onClick moves it to tomorrow before the dialog opens, so
        // today is never offered.
        datePickerDialog.getDatePicker().updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Resizes the list to fit all rows after the new adapter is set.
        Helper.updateListViewHeight(OrderFodderActivity.this, lvOrderItems);

        btnOrder.setText(getString(R.string.change));
    }

    /**
     * Changes the visible step; NewOrder and Finish never remain in appSite, since NewOrder turns
     * into Order and Finish leaves the screen.
     */
    private void setAppSite(AppSite _appSite) {
        appSite = _appSite;
        rlOrder.setVisibility(View.GONE);
        rlConfirm.setVisibility(View.GONE);
        rlReceipt.setVisibility(View.GONE);
        switch (appSite) {
            case NewOrder:
                // Rebuilds the rows and rewrites appSite to Order before falling into the Order
                // case, so a new order shows the Order step.
                setDefaultItems();
                appSite = AppSite.Order;
                // falls through to show the order site
            case Order:
                tvHeader.setText(getString(R.string.order_header));
                rlOrder.setVisibility(View.VISIBLE);
                // Get silos
                WebserviceGetSilosForFarmer webserviceGetSilosForFarmer = new WebserviceGetSilosForFarmer();
                webserviceGetSilosForFarmer.showDialog = false;
                webserviceGetSilosForFarmer.execute();
                // This runs right after execute, before any reply; the task notifies again when
                // its result changes the rows.
                orderSiteCustomItemAdapter.notifyDataSetChanged();
                break;
            // Shows the form again without rebuilding it or reloading silos, so values typed
            // before Cancel are kept.
            case CancelOrder:
                tvHeader.setText(getString(R.string.order_header));
                rlOrder.setVisibility(View.VISIBLE);
                break;
            case Confirm:
                tvHeader.setText(getString(R.string.confirm_header));
                rlConfirm.setVisibility(View.VISIBLE);
                break;
            case Receipt:
                tvHeader.setText(getString(R.string.receipt_header));
                rlReceipt.setVisibility(View.VISIBLE);
                break;
            // All three layouts are already hidden by this point; the screen is left for
            // MenuActivity.
            case Finish:
                Helper.goToActivity(OrderFodderActivity.this, MenuActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Helper.goToActivity(OrderFodderActivity.this, MenuActivity.class);
    }

    @Override
    public void onClick(View v) {
        // OrderSite

        if (v == btnOrder) {
            // The label is read first because it, not the checkbox, picks which confirmation list
            // is built.
            String btnOrderText = btnOrder.getText().toString();
            Helper.hideKeyboard(this);
            // Both paths order for the chosen silo: without one, as before the silos have loaded
            // or when the farmer has none, the user stays on the order step.
            if (globalSiloObject == null) {
                Helper.showToast(getApplicationContext(), getString(R.string.please_fill_out_all_fields));
                return;
            }

            // "order" means special-amount mode: the confirmation shows delivery date, special
            // amount and product.
            if (btnOrderText.matches(getResources().getString(R.string.order))) {
                // Is order visible?
                String quantity = CustomItemObject.getValueFromItem(customItemObjectArrayList, getString(R.string.special_amount_in_kg));
                // A missing value counts as empty, so the check below shows a toast instead of
                // failing on null.
                quantity = quantity == null ? "" : quantity;
                String orderDate = CustomItemObject.getValueFromItem(customItemObjectArrayList, getString(R.string.delivery_date));
                if (quantity.matches("")) {
                    // Show toast
                    Helper.showToast(getApplicationContext(), getString(R.string.please_give_an_amount));
                    return;
                }

                ArrayList<ListObject> listObjects = new ArrayList<>();
                listObjects.add(new ListObject(getString(R.string.delivery_date), orderDate));
                listObjects.add(new ListObject(getString(R.string.special_amount_in_kg), quantity));
                listObjects.add(new ListObject(getString(R.string.product), String.valueOf(globalSiloObject.ProductName)));

                ListItemAdapter listItemAdapter = new ListItemAdapter(OrderFodderActivity.this, listObjects);
                lvConfirmItems.setAdapter(listItemAdapter);
            } else if (btnOrderText.matches(getResources().getString(R.string.change))) {
                // Is order visible?
                String oldQuantity = CustomItemObject.getValueFromItem(customItemObjectArrayList, getString(R.string.default_amount_in_kg));
                // In default-amount mode the confirmation lists old amount, new amount and
                // product; the old value comes from the read-only row filled by the silo load.
                String quantity = CustomItemObject.getValueFromItem(customItemObjectArrayList, getString(R.string.new_default_amount_in_kg));
                quantity = quantity == null ? "" : quantity;
                // An empty new amount keeps the user on the form with a toast.
                if (quantity.matches("")) {
                    // Show toast
                    Helper.showToast(getApplicationContext(), getString(R.string.please_give_an_amount));
                    return;
                }
                ArrayList<ListObject> listObjects = new ArrayList<>();
                listObjects.add(new ListObject(getString(R.string.old_default_amount_in_kg), oldQuantity));
                listObjects.add(new ListObject(getString(R.string.new_default_amount_in_kg), quantity));
                listObjects.add(new ListObject(getString(R.string.product), String.valueOf(globalSiloObject.ProductName)));
                ListItemAdapter listItemAdapter = new ListItemAdapter(OrderFodderActivity.this, listObjects);
                lvConfirmItems.setAdapter(listItemAdapter);
            }
            // Resizing runs after either branch has set the confirmation adapter.
            Helper.updateListViewHeight(OrderFodderActivity.this, lvConfirmItems);

            // The confirmation only displays values; WebserviceAddFeedOrder reads the form rows
            // again when Confirm is pressed.
            setAppSite(AppSite.Confirm);
        } else if (v == btnConfirm) {
            // The confirm step stays visible until the order succeeds; a failure shows a toast and
            // leaves the user here.
            new WebserviceAddFeedOrder().execute();
        } else if (v == btnCancel) {
            // Returns to the form with the typed values kept, as the CancelOrder case neither
            // rebuilds the rows nor reloads silos.
            setAppSite(AppSite.CancelOrder);
        } else if (v == btnFinish) {
            setAppSite(AppSite.Finish);
        } else if (v == btnNewOrder) {
            setAppSite(AppSite.NewOrder);
        } else {
            // A row tap: the tapped view's parent holds the row's tvHeader, whose label selects
            // the action below.
            View parent = (View) v.getParent();
            TextView textView = parent.findViewById(R.id.tvHeader);
            String header = textView.getText().toString();
            if (header.matches(getString(R.string.product))) {
                // Opens the product picker, which writes the chosen name into the row labelled as
                // product.
                new WebserviceGetProducts().execute();
            } else if (header.matches(getString(R.string.silo))) {
                // Unlike the automatic load, this one has showDialog true, so it shows the silo
                // picker and error toasts; with exactly one silo it still takes that silo directly
                // and removes the silo row.
                new WebserviceGetSilosForFarmer().execute();
            } else if (header.matches(getString(R.string.delivery_date))) {
                // Before showing the picker: if its date is not after tomorrow, it jumps to
                // tomorrow. The dates compare as yyyyMMdd numbers (month from 0).
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DAY_OF_MONTH, 1);

                // Example: month index 4, day 3 of a year Y gives Y*10000+403; if tomorrow is
                // month index 4, day 10 of Y, that is Y*10000+410, so the picker moves to
                // tomorrow. Because month and day each stay below 100, the numbers compare like
                // dates.
                if (datePickerDialog.getDatePicker().getYear() * 10000 + datePickerDialog.getDatePicker().getMonth() * 100 + datePickerDialog.getDatePicker().getDayOfMonth() <= tomorrow.get(Calendar.YEAR) * 10000 + tomorrow.get(Calendar.MONTH) * 100 + tomorrow.get(Calendar.DAY_OF_MONTH))
                    datePickerDialog.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            } else if (header.matches(getString(R.string.special_amount))) {
                // wasChecked holds the state before the toggle, so !wasChecked means the checkbox
                // has just been turned on.
                int index = CustomItemObject.getIndexOfItem(customItemObjectArrayList, getString(R.string.special_amount));
                boolean wasChecked = customItemObjectArrayList.get(index).isChecked();
                customItemObjectArrayList.get(index).setChecked(!wasChecked);

                if (!wasChecked) {
                    // Now the item before this can now be deleted
                    int indexToDelete = CustomItemObject.getIndexOfItem(customItemObjectArrayList, getString(R.string.new_default_amount_in_kg));
                    // Turning on: the new-default-amount row gives way to the special-amount and
                    // delivery-date rows.
                    customItemObjectArrayList.remove(indexToDelete);
                    // Add new item (special amount in kg)
                    CustomItemObject newEditText = new CustomItemObject(getString(R.string.special_amount_in_kg), "", false, 0);
                    newEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Traced from the default rows [default, new default, silo, checkbox]: after
                    // the removal [default, silo, checkbox], then [default, silo, special kg,
                    // checkbox]. If the silo row was removed for a single silo, the new row lands
                    // after the checkbox.
                    customItemObjectArrayList.add(2, newEditText);
                    // The label change switches btnOrder to special-amount mode.
                    btnOrder.setText(getString(R.string.order));
                    // Add new item (order date)
                    Calendar orderDate = Calendar.getInstance();
                    orderDate.add(Calendar.DAY_OF_MONTH, 1);
                    // The delivery row starts on tomorrow, the earliest date the picker allows.
                    CustomItemObject orderDateCustomItem = new CustomItemObject(getString(R.string.delivery_date), Helper.formatDate(orderDate.getTime(), Helper.DateFormat.DATE), true, R.drawable.icon_calendar);
                    orderDateCustomItem.setEditable(false);
                    // With the silo row present the form becomes [default, silo, special kg,
                    // delivery date, checkbox].
                    customItemObjectArrayList.add(3, orderDateCustomItem);
                } else {
                    // Now the item before this can now be deleted
                    int indexToDelete = CustomItemObject.getIndexOfItem(customItemObjectArrayList, getString(R.string.special_amount_in_kg));
                    // Turning off undoes the insert: from [default, silo, special kg, delivery
                    // date, checkbox] it becomes [default, silo, delivery date, checkbox].
                    customItemObjectArrayList.remove(indexToDelete);
                    // Add new item (new default amount in kg)
                    CustomItemObject newEditText = new CustomItemObject(getString(R.string.new_default_amount_in_kg), "", false, 0);
                    newEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Index 1 puts the row back after the default amount: [default, new default,
                    // silo, delivery date, checkbox].
                    customItemObjectArrayList.add(1, newEditText);
                    // btnOrder goes back to default-amount mode.
                    btnOrder.setText(getString(R.string.change));
                    // Remove the delivery date item
                    indexToDelete = CustomItemObject.getIndexOfItem(customItemObjectArrayList, getString(R.string.delivery_date));
                    // Removing the delivery row by label restores the default layout [default, new
                    // default, silo, checkbox] wherever that row ended up.
                    customItemObjectArrayList.remove(indexToDelete);
                }
                // Rows were inserted and removed, so the adapter is notified and the list height
                // recomputed.
                orderSiteCustomItemAdapter.notifyDataSetChanged();
                Helper.updateListViewHeight(OrderFodderActivity.this, lvOrderItems);
            }
        }
    }

    /**
     * Places the order: onPreExecute copies the form values into fields on the UI thread,
     * doInBackground sends them, and onPostExecute builds the receipt from the reply.
     */
    @SuppressLint("StaticFieldLeak")
    private class WebserviceAddFeedOrder extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        /**
         * Fields start as "" so that the request and the receipt never get a null from a path that
         * skips them.
         */
        String url, quantity = "", oldQuantity = "", productId = "", siloId = "", error = "";
        /**
         * Stays null in default-amount mode, and null leaves OrderDate out of the request.
         */
        String orderDate = null;
        SoapObject result;
        boolean specialAmount = false;

        @Override
        protected void onPreExecute() {
            try {
                url = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_url));
                // globalSiloObject passed the null check in onClick on the way to the confirm
                // step, which is the only step with this button.
                productId = String.valueOf(globalSiloObject.ProductId);
                CustomItemObject customItemObject = CustomItemObject.getItem(orderSiteCustomItemAdapter.customItemObjectArrayList, getString(R.string.special_amount));
                // False when the checkbox row doesn't exist (FC_LIMFJORDEN) as well as when it is
                // unchecked.
                specialAmount = customItemObject != null && customItemObject.isChecked();
                if (specialAmount) {
                    quantity = CustomItemObject.getValueFromItem(orderSiteCustomItemAdapter.customItemObjectArrayList, getString(R.string.special_amount_in_kg));
                    // The row holds dd-MM-yyyy text, which is parsed and sent again as
                    // yyyy-MM-dd'T'HH:mm:ss.
                    Date date = Helper.parseDateString(CustomItemObject.getValueFromItem(orderSiteCustomItemAdapter.customItemObjectArrayList, getString(R.string.delivery_date)), "dd-MM-yyyy");
                    orderDate = Helper.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss");
                } else {
                    // Both amounts are kept so the receipt can show the old and new default
                    // amounts side by side.
                    oldQuantity = CustomItemObject.getValueFromItem(orderSiteCustomItemAdapter.customItemObjectArrayList, getString(R.string.default_amount_in_kg));
                    quantity = CustomItemObject.getValueFromItem(orderSiteCustomItemAdapter.customItemObjectArrayList, getString(R.string.new_default_amount_in_kg));
                }
                siloId = String.valueOf(globalSiloObject.SiloId);
            } catch (Exception ex) {
                // Any failure while reading the form is kept as a message instead of being thrown.
                error = ex.getMessage();
            }

            // Instantiate a ProgressDialog
            dialog = new ProgressDialog(OrderFodderActivity.this);
            dialog.setMessage(getString(R.string.creating_order_please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            // cancel(true) asks AsyncTask to interrupt the background work, and AsyncTask then
            // calls onCancelled instead of onPostExecute, so no receipt appears.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, which) -> {
                this.cancel(true);
                dialog.dismiss();
            });
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Without a connection nothing is sent, and the message reaches the user as a toast.
            if (Helper.isConnected(getApplicationContext())) {
                // Instantiate an SoapObject with a given namespace and method name
                SoapObject request = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "AddFeedOrder_v2");
                // Model
                SoapObject requestObject = new SoapObject("", "Request");
                // auth fields
                requestObject.addProperty("Login", LocalWebserviceUtility.loginObject(OrderFodderActivity.this));
                requestObject.addProperty("Quantity", quantity);
                requestObject.addProperty("ProductId", productId);
                requestObject.addProperty("SiloId", siloId);
                if (orderDate != null)
                    requestObject.addProperty("OrderDate", orderDate);
                request.addProperty("Request", requestObject);
                result = WebserviceHelper.sendSOAPRequest("AddFeedOrder_v2", request, url);
                // checkSOAPResponse leaves error empty when the reply is usable, and onPostExecute
                // reads an empty error as success.
                error = WebserviceHelper.checkSOAPResponse(OrderFodderActivity.this, result);
            } else {
                error = getString(R.string.no_connection_available);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Close dialog
            dialog.dismiss();
            // On success the receipt lists create date, delivery or change date, the amount(s) and
            // the product, then the Receipt step is shown.
            if (error.matches("")) {
                // Get order object
                ArrayList<ListObject> listObjects = new ArrayList<>();
                listObjects.add(new ListObject(getString(R.string.create_date), Helper.formatDate(new Date(), Helper.DateFormat.DATE)));
                // The first property of the reply is the order, and its ExpectedDeliveryTime is
                // parsed from the service format and shown in the app's DATE format.
                SoapObject orderObject = (SoapObject) result.getProperty(0);
                String deliveryDate = orderObject.getProperty("ExpectedDeliveryTime").toString();
                deliveryDate = Helper.formatDate(Helper.parseWebserviceDateString(deliveryDate), Helper.DateFormat.DATE);
                // The same date is labelled as a delivery date for special amounts and as a change
                // date for default-amount changes.
                if (specialAmount)
                    listObjects.add(new ListObject(getString(R.string.delivery_date), deliveryDate));
                else
                    listObjects.add(new ListObject(getString(R.string.change_date), deliveryDate));
                if (specialAmount)
                    listObjects.add(new ListObject(getString(R.string.special_amount_in_kg), quantity));
                else {
                    listObjects.add(new ListObject(getString(R.string.old_default_amount_in_kg), oldQuantity));
                    listObjects.add(new ListObject(getString(R.string.new_default_amount_in_kg), quantity));
                }
                // Uses the same globalSiloObject read in onPreExecute, so the receipt names the
                // silo's product.
                listObjects.add(new ListObject(getString(R.string.product), globalSiloObject.ProductName));
                ListItemAdapter listItemAdapter = new ListItemAdapter(OrderFodderActivity.this, listObjects);
                lvReceiptItems.setAdapter(listItemAdapter);
                Helper.updateListViewHeight(OrderFodderActivity.this, lvReceiptItems);

                // Set receipt site
                setAppSite(AppSite.Receipt);
            } else {
                // Show toast
                Helper.showToast(getApplicationContext(), error);
            }
        }
    }

    /**
     * Shared by the product and silo pickers; each stores its dialog here, and the OK button and
     * row taps dismiss whatever this field holds when they are clicked.
     */
    private AlertDialog alert;
    // Web-service methods

    /**
     * Get products
     */
    @SuppressLint("StaticFieldLeak")
    private class WebserviceGetProducts extends AsyncTask<Void, Void, Void> {
        /**
         * Loads the product list and shows it in a picker dialog; the result only changes the
         * product row.
         */
        ProgressDialog dialog;
        String url, error = "";
        SoapObject result;

        @Override
        protected void onPreExecute() {
            try {
                url = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_url));
            } catch (Exception ex) {
                // Like the other tasks, a failure while reading the URL becomes a message and does
                // not stop the dialog from showing.
                error = ex.getMessage();
            }

            // Instantiate a ProgressDialog
            dialog = new ProgressDialog(OrderFodderActivity.this);
            dialog.setMessage(getString(R.string.getting_products_please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            // Cancelling stops the task and closes the progress dialog; no picker is shown
            // afterwards.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, which) -> {
                cancel(true);
                dialog.dismiss();
            });
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Helper.isConnected(getApplicationContext())) {
                // Instantiate an SoapObject with a given namespace and method name
                SoapObject request = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "GetProducts");
                request.addProperty("Login", LocalWebserviceUtility.loginObject(OrderFodderActivity.this));
                result = WebserviceHelper.sendSOAPRequest("GetProducts", request, url);
                error = WebserviceHelper.checkSOAPResponse(OrderFodderActivity.this, result);
            } else {
                error = getString(R.string.no_connection_available);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            dialog.dismiss();
            if (error.matches("")) {
                // Get result
                SoapObject responseObject = (SoapObject) result.getProperty(0);
                SoapObject productObjects = (SoapObject) responseObject.getProperty("Products");

                final ArrayList<ProductObject> productObjectArrayList = new ArrayList<>();
                // Each child becomes one ProductObject; with no children the picker simply opens
                // empty.
                for (int i = 0; i < productObjects.getPropertyCount(); i++) {
                    SoapObject productObjectProperty = (SoapObject) productObjects.getProperty(i);
                    ProductObject productObject = new ProductObject();
                    WebserviceHelper.setItemFields(productObjectProperty, productObject);
                    productObjectArrayList.add(productObject);
                }

                LayoutInflater layoutInflater = (LayoutInflater) OrderFodderActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.dialog_item_object, null);
                ListView list = view.findViewById(R.id.list);

                TextView header = view.findViewById(R.id.header);
                header.setText(getResources().getString(R.string.products));

                Button btnOkay = view.findViewById(R.id.btn);
                // The lambda reads the alert field at click time, after builder.create() below has
                // stored this dialog there.
                btnOkay.setOnClickListener(button -> alert.dismiss());

                list.setAdapter(new ProductObjectAdapter(OrderFodderActivity.this, productObjectArrayList));
                // Picking closes the dialog and writes the product name into the row labelled as
                // product.
                list.setOnItemClickListener((parent, rowView, position, id) -> {
                    // Set the value
                    alert.dismiss();
                    ProductObject productObject = productObjectArrayList.get(position);
                    CustomItemObject.setValueInItem(customItemObjectArrayList, getString(R.string.product), productObject.ProductName);
                    orderSiteCustomItemAdapter.notifyDataSetChanged();
                });
                // Finish the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderFodderActivity.this);
                builder.setView(view);
                // This overwrites any earlier picker in the shared alert field.
                alert = builder.create();
                alert.show();
            } else {
                // Show toast
                Helper.showToast(getApplicationContext(), error);
            }
        }
    }

    /**
     * Get silos for farmer
     */
    @SuppressLint("StaticFieldLeak")
    private class WebserviceGetSilosForFarmer extends AsyncTask<Void, Void, Void> {
        /**
         * Loads the farmer's silos; showDialog separates the automatic load from setAppSite
         * (false) from a tap on the silo row (true).
         */
        ProgressDialog dialog;
        String url, farmerId = "", error = "";
        SoapObject result;
        /**
         * Changes only the outcome: the picker and error toast appear only when this is true, and
         * the automatic row filling happens only when it is false; the progress dialog appears
         * either way.
         */
        boolean showDialog = true;

        @Override
        protected void onPreExecute() {
            try {
                url = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_url));
                // The farmer id from preferences picks which silos the service returns.
                farmerId = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_farmer_id));
            } catch (Exception ex) {
                error = ex.getMessage();
            }

            // Instantiate a ProgressDialog
            dialog = new ProgressDialog(OrderFodderActivity.this);
            dialog.setMessage(getString(R.string.getting_silos_please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            // A cancelled load leaves globalSiloObject and the rows as they were.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, which) -> {
                cancel(true);
                dialog.dismiss();
            });
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Helper.isConnected(getApplicationContext())) {
                // Instantiate an SoapObject with a given namespace and method name
                SoapObject request = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "GetSilosForFarmer");
                // Model
                SoapObject requestObject = new SoapObject("", "Request");
                // auth fields
                requestObject.addProperty("Login", LocalWebserviceUtility.loginObject(OrderFodderActivity.this));
                // GetSilosForFarmer wraps Login and FarmerId in a nested Request, like the order
                // call.
                requestObject.addProperty("FarmerId", farmerId);
                request.addProperty("Request", requestObject);
                result = WebserviceHelper.sendSOAPRequest("GetSilosForFarmer", request, url);

                // Code check
                error = WebserviceHelper.checkSOAPResponse(OrderFodderActivity.this, result);
            } else {
                error = getString(R.string.no_connection_available);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The dismiss is guarded so a dialog that is no longer showing doesn't stop the result
            // from being applied.
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                // The dialog may already be gone
            }

            if (error.matches("")) {
                // Get result
                SoapObject responseObject = (SoapObject) result.getProperty(0);
                // Each child of the Silos element becomes one SiloObject through setItemFields.
                SoapObject siloObjects = (SoapObject) responseObject.getProperty("Silos");

                final ArrayList<SiloObject> siloObjectArrayList = new ArrayList<>();
                for (int i = 0; i < siloObjects.getPropertyCount(); i++) {
                    SoapObject siloObjectProperty = (SoapObject) siloObjects.getProperty(i);
                    SiloObject siloObject = new SiloObject();
                    WebserviceHelper.setItemFields(siloObjectProperty, siloObject);
                    siloObjectArrayList.add(siloObject);
                }
                // Set the default quantity value. The fetch that opens the picker leaves the rows
                // alone: there only a pick sets them, so the rows show the silo that is ordered.
                CustomItemObject defaultAmount = CustomItemObject.getItem(customItemObjectArrayList, getString(R.string.default_amount_in_kg));
                // Example: an automatic load that returns two silos shows the first silo's
                // FixedWeight in the default row and its SiloId in the silo row.
                if (!showDialog && siloObjectArrayList.size() > 0) {
                    SiloObject firstSiloObject = siloObjectArrayList.get(0);
                    defaultAmount.setText(String.valueOf(firstSiloObject.FixedWeight));
                    CustomItemObject silo = CustomItemObject.getItem(customItemObjectArrayList, getResources().getString(R.string.silo));
                    if (silo != null)
                        silo.setText(String.valueOf(firstSiloObject.SiloId));
                } else if (!showDialog)
                    defaultAmount.setText(getString(R.string.none));

                // Exactly one silo needs no choice, so it becomes globalSiloObject for either
                // showDialog value and its row is removed; removing it changes where the
                // special-amount toggle's fixed-index inserts land.
                if (siloObjectArrayList.size() == 1) {
                    // Save to global object
                    globalSiloObject = siloObjectArrayList.get(0);

                    int indexToDelete = CustomItemObject.getIndexOfItem(customItemObjectArrayList, getResources().getString(R.string.silo));
                    // The row may already be gone from an earlier load, hence the -1 check.
                    if (indexToDelete != -1)
                        customItemObjectArrayList.remove(indexToDelete);

                    orderSiteCustomItemAdapter.notifyDataSetChanged();
                    Helper.updateListViewHeight(OrderFodderActivity.this, lvOrderItems);
                } else {
                    // Zero or several silos: a tap shows a picker (empty when there are none),
                    // while the automatic load takes the first silo if there is one.
                    if (showDialog) {
                        LayoutInflater layoutInflater = (LayoutInflater) OrderFodderActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = layoutInflater.inflate(R.layout.dialog_item_object, null);
                        ListView list = view.findViewById(R.id.list);

                        TextView header = view.findViewById(R.id.header);
                        header.setText(getResources().getString(R.string.silo));

                        Button btnOkay = view.findViewById(R.id.btn);
                        btnOkay.setOnClickListener(button -> alert.dismiss());

                        list.setAdapter(new SiloObjectAdapter(OrderFodderActivity.this, siloObjectArrayList));
                        // A pick sets globalSiloObject and writes the silo id and its FixedWeight
                        // into the silo and default-amount rows.
                        list.setOnItemClickListener((parent, rowView, position, id) -> {
                            // Set the value
                            alert.dismiss();
                            // Set to global object
                            SiloObject siloObject = siloObjectArrayList.get(position);
                            globalSiloObject = siloObject;
                            CustomItemObject.setValueInItem(customItemObjectArrayList, getString(R.string.silo), String.valueOf(siloObject.SiloId));
                            CustomItemObject.getItem(customItemObjectArrayList, getString(R.string.default_amount_in_kg)).setText(String.valueOf(siloObject.FixedWeight));
                            orderSiteCustomItemAdapter.notifyDataSetChanged();
                        });
                        // Finish the dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderFodderActivity.this);
                        builder.setView(view);
                        alert = builder.create();
                        alert.show();
                    } else if (!siloObjectArrayList.isEmpty()) {
                        // Set to global object
                        globalSiloObject = siloObjectArrayList.get(0);
                        // Several silos on the automatic load: the first is preselected, and the
                        // user can still change it by tapping the silo row.
                        CustomItemObject.setValueInItem(customItemObjectArrayList, OrderFodderActivity.this.getString(R.string.silo), String.valueOf(globalSiloObject.SiloId));
                        orderSiteCustomItemAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // The automatic load fails silently; if it was the first load, globalSiloObject
                // stays null, and btnOrder then keeps the user on the form with a toast.
                if (showDialog)
                    // Show toast
                    Helper.showToast(getApplicationContext(), error);
            }
        }
    }

    /**
     * Renders silos in the picker: SiloId as the main text and ProductId as the sub text.
     */
    private class SiloObjectAdapter extends ArrayAdapter<SiloObject> {
        private Activity activity;
        private ArrayList<SiloObject> list;

        SiloObjectAdapter(Activity activity, ArrayList<SiloObject> list) {
            super(activity, R.layout.row_silo_object, list);
            this.activity = activity;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(final int position, View v, @NonNull ViewGroup parent) {
            // Recycles rows: a new view caches its TextViews in a ViewHolder tag, and a reused
            // view reads them back instead of searching again.
            ViewHolder holder;
            if (v == null) {
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                v = mInflater.inflate(R.layout.row_silo_object, null);
                holder = new ViewHolder();
                holder.header_data = v.findViewById(R.id.header_data);
                holder.sub_header = v.findViewById(R.id.sub_header);
                holder.sub_data = v.findViewById(R.id.sub_data);

                // set the view holder
                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();

            SiloObject siloObject = this.list.get(position);
            // sub_header gets no text here, only the row background below.
            holder.header_data.setText(String.valueOf(siloObject.SiloId));
            holder.sub_data.setText(String.valueOf(siloObject.ProductId));

            // Setting alternate row color
            int rowColorId = R.drawable.style_item;
            // Rows alternate backgrounds: even positions use style_item and odd ones style_item_2,
            // so position 3 (3 % 2 = 1) gets style_item_2.
            if (position % 2 != 0)
                rowColorId = R.drawable.style_item_2;
            holder.header_data.setBackgroundResource(rowColorId);
            holder.sub_header.setBackgroundResource(rowColorId);
            holder.sub_data.setBackgroundResource(rowColorId);
            return v;
        }

        class ViewHolder {
            TextView header_data, sub_header, sub_data;
        }
    }

    /**
     * Renders products in the picker: name as the main text and ProductId as the sub text, with
     * the same recycling and alternating rows as the silo adapter.
     */
    private class ProductObjectAdapter extends ArrayAdapter<ProductObject> {
        private Activity activity;
        private ArrayList<ProductObject> list;

        ProductObjectAdapter(Activity activity, ArrayList<ProductObject> list) {
            super(activity, R.layout.row_product_object, list);
            this.activity = activity;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(final int position, View v, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (v == null) {
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                v = mInflater.inflate(R.layout.row_product_object, null);
                holder = new ViewHolder();
                holder.header_data = v.findViewById(R.id.header_data);
                holder.sub_header = v.findViewById(R.id.sub_header);
                holder.sub_data = v.findViewById(R.id.sub_data);

                // set the view holder
                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();

            ProductObject productObject = this.list.get(position);
            // Position decides the product, so this list must be the same one the item-click
            // handler reads.
            holder.header_data.setText(productObject.ProductName);
            holder.sub_data.setText(String.valueOf(productObject.ProductId));

            // Setting alternate row color
            int rowColorId = R.drawable.style_item;
            if (position % 2 != 0)
                rowColorId = R.drawable.style_item_2;
            holder.header_data.setBackgroundResource(rowColorId);
            holder.sub_header.setBackgroundResource(rowColorId);
            holder.sub_data.setBackgroundResource(rowColorId);
            return v;
        }

        class ViewHolder {
            TextView header_data, sub_header, sub_data;
        }
    }

    /**
     * Renders the read-only label/value pairs of the confirmation and receipt lists.
     */
    private class ListItemAdapter extends ArrayAdapter<ListObject> {
        private Activity activity;
        private ArrayList<ListObject> list;

        ListItemAdapter(Activity activity, ArrayList<ListObject> list) {
            super(activity, R.layout.row_list_object, list);
            this.activity = activity;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(final int position, View v, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (v == null) {
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                v = mInflater.inflate(R.layout.row_list_object, null);
                holder = new ViewHolder();
                holder.header = v.findViewById(R.id.header);
                holder.text = v.findViewById(R.id.text);

                // set the view holder
                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();

            ListObject listObject = this.list.get(position);
            // Each ListObject gives a header label and a value text; there is no background
            // alternation here.
            holder.header.setText(listObject.getHeader());
            holder.text.setText(listObject.getText());
            return v;
        }

        class ViewHolder {
            TextView header, text;
        }
    }

    /**
     * Steps that setAppSite can show; NewOrder and Finish are commands rather than screens, as
     * NewOrder becomes Order and Finish leaves the screen.
     */
    private enum AppSite {
        Order,                      // Order site
        CancelOrder,                // Cancel
        Confirm,                    // Confirm site
        Receipt,                    // Receipt site
        NewOrder,                   // New order site
        Finish                      // Finish
    }

    /**
     * One picker dialog is reused, so its date carries over between openings; it is built in
     * onCreate before setDefaultItems uses it.
     */
    private DatePickerDialog datePickerDialog;
}
