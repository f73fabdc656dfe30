/*
 * Shows a farmer's feed orders, fetched from a SOAP web service, in a pull-to-refresh list, and
 * opens a detail dialog for a tapped order. onCreate wires the refresh and item-click listeners
 * and starts a WebServiceGetFeedOrders task. The task reads the service URL and farmer id from
 * shared preferences and sends GetFeedOrders with the current numberOfOrders value. Back on the UI
 * thread it sorts the results into open orders, a header row and past orders, and binds them to
 * OrderObjectAdapter. Tapping a row looks the order up in that adapter's list and shows
 * label/value pairs through OrderDetailObjectAdapter in an AlertDialog. The refresh listener, the
 * first load and the show-all button all read numberOfOrders, so once it is switched to all
 * orders, later refreshes keep that size.
 */
package com.ixvinex.android.feedapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvinex.android.feedapp.helpers.FileHelper;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.helpers.WebserviceHelper;
import com.ixvinex.android.feedapp.objects.OrderDetailObject;
import com.ixvinex.android.feedapp.objects.soap.OrderObject;
import com.ixvinex.android.feedapp.utilities.LocalWebserviceUtility;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * The activity is also the click listener for the orders list. onItemClick reads
 * orderObjectAdapter, so rows can only be tapped after a load has bound an adapter.
 */
public class OrdersActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /* FIELDS
    --------------------------------------------------------------------------------------------- */
    private enum AppSite {
        /**
         * Only one screen state exists, so setAppSite has a single case and onBackPressed has only
         * a default.
         */
        List
    }

    // Helpers
    private FileHelper fileHelper;
    // Objects
    private OrderObject globalOrderObject;
    /**
     * A new adapter is created on each successful load that returns orders, and it stays null
     * until then. onItemClick reads its list to find the tapped order.
     */
    private OrderObjectAdapter orderObjectAdapter;
    // UI
    private ListView lvOrders;
    /**
     * Holds the detail dialog that is currently shown. The Close button's listener is created
     * before the dialog exists, so it reads this field when clicked.
     */
    private AlertDialog alert;
    /**
     * Shows when the list was last loaded without error. onPostExecute sets it after each
     * error-free response, even when no orders came back.
     */
    private TextView tvTime;
    /**
     * Its spinner is stopped in onPostExecute only for tasks started with doNotShowDialog set,
     * which is the case for refresh-started tasks.
     */
    private SwipeRefreshLayout srlOrders;
    // Globals

    private String numberOfOrders = NumberOfOrders.Ten;
    /**
     * Starts at List, and onCreate sets it again through setAppSite so that view visibility
     * matches the state.
     */
    private AppSite appSite = AppSite.List;

    /* METHODS
    --------------------------------------------------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the layout
        setContentView(R.layout.activity_orders);

        // Initializes elements
        fileHelper = new FileHelper(this);
        // The up arrow enabled below is handled in onOptionsItemSelected as a back press.
        Helper.setupToolBar(this, R.id.toolbar, 0xFF0070BB, 0xFF0A4EA3);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        srlOrders = findViewById(R.id.srlOrders);
        lvOrders = findViewById(R.id.lvOrders);
        tvTime = findViewById(R.id.tvTime);

        // Pull-to-refresh loads without the progress dialog. The flag must be set before execute,
        // because onPreExecute then never creates the dialog and onPostExecute stops the refresh
        // spinner instead of dismissing it.
        srlOrders.setOnRefreshListener(() -> {
            WebServiceGetFeedOrders webServiceGetFeedOrders = new WebServiceGetFeedOrders();
            webServiceGetFeedOrders.doNotShowDialog = true;
            webServiceGetFeedOrders.execute(numberOfOrders);
        });

        // Taps are handled by onItemClick, which indexes the adapter's list by row position.
        lvOrders.setOnItemClickListener(this);

        // Goes on the orders list site
        setAppSite(AppSite.List);
        // The first load shows the blocking progress dialog. It asks for NumberOfOrders.Ten
        // orders, because numberOfOrders starts at that value.
        new WebServiceGetFeedOrders().execute(numberOfOrders);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow goes through onBackPressed, so it leads to the menu screen. The
        // super call below still runs afterwards.
        if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the current site of the screen
     *
     * @param appSite the site selected
     */
    private void setAppSite(AppSite appSite) {
        // All main elements are hidden first, then the ones that belong to the chosen site are
        // shown. With only List defined, the refresh layout always ends up visible.
        this.appSite = appSite;

        // Turns off all the main elements of the screen
        srlOrders.setVisibility(View.GONE);

        switch (appSite) {
            case List:
                srlOrders.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the details about the order object you clicked in a pop out
     *
     * @param orderObject you have clicked
     */
    private void showOrderDetails(OrderObject orderObject) {
        // Any exception thrown while building the rows or the dialog ends in a generic error
        // toast, and no dialog is shown.
        try {
            // Initializes dialog info
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_custom_list, null);

            view.setBackgroundColor(getResources().getColor(android.R.color.white));
            ListView lvOrderDetails = view.findViewById(R.id.list);

            TextView tvHeader = view.findViewById(R.id.header);
            tvHeader.setText(getResources().getString(R.string.details));

            // Initializes button info
            Button btnFinish = view.findViewById(R.id.btn);
            btnFinish.setText(getString(R.string.close));
            // By the time this is clicked, alert holds the dialog created at the end of this
            // method.
            btnFinish.setOnClickListener(button -> alert.dismiss());

            // Initializes List elements
            ArrayList<OrderDetailObject> orderDetailObjects = new ArrayList<>();

            // Initializes the current status of the order object
            String status = "";
            // If getOrderStatus returns a value not listed here, status stays empty and the Status
            // row shows a blank value.
            switch (orderObject.getOrderStatus()) {
                case Ordered:
                    status = getString(R.string.ordered);
                    break;
                case OnTheWay:
                    status = getString(R.string.on_the_way);
                    break;
                case Delivered:
                    status = getString(R.string.delivered);
                    break;
                case Change:
                    status = getString(R.string.changed);
                    break;
            }

            // Adds the parameters of the order object
            orderDetailObjects.add(new OrderDetailObject(getString(R.string.status), status));
            orderDetailObjects.add(new OrderDetailObject(getString(R.string.create_date),
                    Helper.formatWebserviceDateStringToNewFormat(orderObject.CreateDate, Helper.DateFormat.DATE_AND_SHORT_TIME)));
            // Adds the change, expected or delivered date
            if (orderObject.FixedAmountChange) {
                // A fixed amount change always gets a change-date row taken from
                // ExpectedDeliveryTime, whatever its status. A missing time shows as a dash.
                orderDetailObjects.add(new OrderDetailObject(getString(R.string.change_date),
                        orderObject.ExpectedDeliveryTime == null ? "-" : Helper.formatWebserviceDateStringToNewFormat(orderObject.ExpectedDeliveryTime, Helper.DateFormat.DATE)));
            } else {
                // Without a fixed change, the date row depends on status. Ordered and OnTheWay
                // show the expected time as a date only. Delivered shows DeliveredDate with a
                // short time. Any other status adds no date row.
                switch (orderObject.getOrderStatus()) {
                    case Ordered:
                        orderDetailObjects.add(new OrderDetailObject(getString(R.string.expected),
                                orderObject.ExpectedDeliveryTime == null ? "-" : Helper.formatWebserviceDateStringToNewFormat(orderObject.ExpectedDeliveryTime, Helper.DateFormat.DATE)));
                        break;
                    case OnTheWay:
                        orderDetailObjects.add(new OrderDetailObject(getString(R.string.expected),
                                orderObject.ExpectedDeliveryTime == null ? "-" : Helper.formatWebserviceDateStringToNewFormat(orderObject.ExpectedDeliveryTime, Helper.DateFormat.DATE)));
                        break;
                    case Delivered:
                        orderDetailObjects.add(new OrderDetailObject(getString(R.string.delivered),
                                orderObject.DeliveredDate == null ? "-" : Helper.formatWebserviceDateStringToNewFormat(orderObject.DeliveredDate, Helper.DateFormat.DATE_AND_SHORT_TIME)));
                        break;
                }
            }

            // product
            orderDetailObjects.add(new OrderDetailObject(getString(R.string.product_no), String.valueOf(orderObject.ProductId)));
            orderDetailObjects.add(new OrderDetailObject(getString(R.string.product), orderObject.ProductName));
            // quantity
            if (orderObject.FixedAmountChange) {
                // Quantities are rounded to whole kilograms with Math.round, so 1249.6 shows as
                // 1250. A fixed change labels the amount as the new default amount.
                orderDetailObjects.add(new OrderDetailObject(getString(R.string.new_default_amount_in_kg), String.valueOf(Math.round(orderObject.Quantity.doubleValue()))));
            } else if (orderObject.FixedAmountChange || orderObject.SpecialAmount) {
                // This branch runs only when SpecialAmount is true, because FixedAmountChange is
                // already false at this point. Regular orders fall through to the default-amount
                // label.
                orderDetailObjects.add(new OrderDetailObject(getString(R.string.ordered_quantity_in_kg), String.valueOf(Math.round(orderObject.Quantity.doubleValue()))));
            } else {
                orderDetailObjects.add(new OrderDetailObject(getString(R.string.default_amount_in_kg), String.valueOf(Math.round(orderObject.Quantity.doubleValue()))));
            }
            // delivered quantity
            if (orderObject.DeliveredDate != null) {
                // The delivered quantity row is added only once a delivery date exists, so
                // DeliveredQuantity is read only in that case.
                orderDetailObjects.add(new OrderDetailObject(getString(R.string.delivered_quantity_in_kg), String.valueOf(Math.round(orderObject.DeliveredQuantity.doubleValue()))));
            }
            // silo
            orderDetailObjects.add(new OrderDetailObject(getString(R.string.silo_no), String.valueOf(orderObject.SiloId)));

            // Initializes the adapter, sets it to the details list and shows the popout
            final OrderDetailObjectAdapter orderObjectDetailAdapter = new OrderDetailObjectAdapter(this, orderDetailObjects);
            lvOrderDetails.setDividerHeight(1);
            // The details list is fixed at this point. Rows appear in insertion order: status,
            // create date, optional date row, product number and name, quantity, optional
            // delivered quantity, silo.
            lvOrderDetails.setAdapter(orderObjectDetailAdapter);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
            dialogBuilder.setView(view);
            // The created dialog is stored in alert before show so that the Close button can
            // dismiss it.
            alert = dialogBuilder.create();
            alert.show();
        } catch (Exception e) {
            Helper.showToast(getApplicationContext(), getString(R.string.an_error_occurred));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes the same list the adapter draws, including any header or show-all
        // rows added in onPostExecute. The chosen order is also kept in globalOrderObject.
        globalOrderObject = orderObjectAdapter.list.get(i);
        showOrderDetails(globalOrderObject);
    }

    @Override
    public void onBackPressed() {
        // Every state falls to the default case, so back always calls Helper.goToActivity for
        // MenuActivity, and super.onBackPressed is never called here.
        switch (appSite) {
            default:
                Helper.goToActivity(this, MenuActivity.class);
        }
    }

    /* WEB SERVICES
    --------------------------------------------------------------------------------------------- */
    @SuppressLint("StaticFieldLeak")
    private class WebServiceGetFeedOrders extends AsyncTask<String, Void, Void> {

        /**
         * Created only when doNotShowDialog is false, and null otherwise.
         */
        ProgressDialog dialog;
        /**
         * Defaults to false, so callers other than the refresh listener get the blocking progress
         * dialog.
         */
        boolean doNotShowDialog;

        SoapObject result;
        /**
         * An empty value means success. onPreExecute and doInBackground write a message here on
         * failure, and onPostExecute parses result only while it stays empty.
         */
        String error = "";
        String url;
        String farmerId;

        @Override
        protected void onPreExecute() {
            try {
                // Preferences are read on the UI thread before the background work starts, so
                // doInBackground only uses the url and farmerId fields.
                url = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_url));
                farmerId = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_farmer_id));
            } catch (Exception e) {
                error = e.getMessage();
            }

            if (!doNotShowDialog) {
                dialog = new ProgressDialog(OrdersActivity.this);
                dialog.setMessage(getString(R.string.getting_orders_please_wait));
                dialog.setIndeterminate(true);
                // With cancelable off, the back key cannot close the dialog. The Cancel button
                // below is the only way to stop waiting.
                dialog.setCancelable(false);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> {
                    // AsyncTask calls onCancelled instead of onPostExecute after cancel(true), so
                    // a cancelled load leaves the list, the time label and any toast untouched.
                    cancel(true);
                    dialog.dismiss();
                });
                dialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Without a connection no request is sent. Instead, error gets the no-connection text,
            // which onPostExecute shows as a toast.
            if (Helper.isConnected(getApplicationContext())) {
                // Request
                SoapObject request = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "GetFeedOrders");
                // Inner request
                SoapObject innerRequest = new SoapObject("", "Request");
                // The request nests a Request element under GetFeedOrders in the service
                // namespace. Request holds the login data, the farmer id and the order count
                // passed in params[0].
                innerRequest.addProperty("Login", LocalWebserviceUtility.loginObject(OrdersActivity.this));
                innerRequest.addProperty("FarmerId", farmerId);
                innerRequest.addProperty("NoOfOrders", params[0]);
                request.addProperty("Request", innerRequest);

                result = WebserviceHelper.sendSOAPRequest("GetFeedOrders", request, url);
                // checkSOAPResponse turns the response into an error string, and only an empty
                // string lets onPostExecute read result.
                error = WebserviceHelper.checkSOAPResponse(OrdersActivity.this, result);
            } else {

                error = getString(R.string.no_connection_available);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            // Closes whichever progress indicator this task started: the dialog for normal loads,
            // the refresh spinner for pull-to-refresh.
            if (!doNotShowDialog) {
                dialog.dismiss();
            } else {
                srlOrders.setRefreshing(false);
            }

            // An empty regular expression matches only the empty string, so this is the success
            // branch.
            if (error.matches("")) {
                // The response's first property holds the Orders collection. Each child of Orders
                // is one order, and setItemFields copies its fields into a new OrderObject.
                SoapObject responseObject = (SoapObject) result.getProperty(0);
                SoapObject soapOrders = (SoapObject) responseObject.getProperty("Orders");

                ArrayList<OrderObject> orderObjects = new ArrayList<>();
                for (int i = 0; i < soapOrders.getPropertyCount(); i++) {
                    SoapObject soapOrderObject = (SoapObject) soapOrders.getProperty(i);

                    OrderObject orderObject = new OrderObject();

                    WebserviceHelper.setItemFields(soapOrderObject, orderObject);

                    orderObjects.add(orderObject);
                }
                // With no orders, the previous adapter stays bound and the list keeps its old
                // rows. Only the time label below is updated.
                if (orderObjects.size() > 0) {
                    ArrayList<OrderObject> requestedOrders = new ArrayList<>();
                    ArrayList<OrderObject> pastOrders = new ArrayList<>();

                    for (OrderObject object : orderObjects) {
                        // Change, OnTheWay and Ordered count as open orders. Every other status,
                        // such as Delivered, goes to the past group. The order within each group
                        // follows the response.
                        if (object.getOrderStatus() == OrderObject.OrderStatus.Change || object.getOrderStatus() == OrderObject.OrderStatus.OnTheWay || object.getOrderStatus() == OrderObject.OrderStatus.Ordered) {
                            requestedOrders.add(object);
                        } else {
                            pastOrders.add(object);
                        }
                    }

                    // The same list is rebuilt in place: first the open orders, then, if any past
                    // orders exist, a placeholder row followed by those past orders. For example,
                    // 3 open and 2 past orders give 3 + 1 + 2 = 6 rows.
                    orderObjects.clear();

                    if (requestedOrders.size() > 0) {
                        orderObjects.addAll(requestedOrders);
                    }
                    if (pastOrders.size() > 0) {
                        orderObjects.add(new OrderObject(""));
                        orderObjects.addAll(pastOrders);
                    }

                    // The "show all" row is added only in ten-order mode and only when the service
                    // returned at least 10 orders, so more may exist. The header row does not
                    // count: 8 open orders plus 1 past order give 9 orders, so it is not added.
                    if (numberOfOrders.matches(NumberOfOrders.Ten) && requestedOrders.size() + pastOrders.size() >= 10) {
                        orderObjects.add(new OrderObject(true));
                    }

                    // The list passed here becomes the adapter's list field, which onItemClick
                    // indexes by position.
                    orderObjectAdapter = new OrderObjectAdapter(OrdersActivity.this, orderObjects);
                    lvOrders.setAdapter(orderObjectAdapter);
                }
                // Records the local time at which this successful response was handled.
                tvTime.setText(Helper.formatDate(new Date(), "dd-MM-yyyy HH:mm:ss"));
            } else {
                Helper.showToast(getApplicationContext(), error);
            }
        }
    }

    /* CUSTOM ADAPTERS
    --------------------------------------------------------------------------------------------- */
    private class OrderObjectAdapter extends ArrayAdapter<OrderObject> {
        private Activity activity;
        /**
         * This is the same ArrayList given to the ArrayAdapter superclass, so positions in it
         * match the drawn rows.
         */
        private ArrayList<OrderObject> list;

        OrderObjectAdapter(Activity activity, ArrayList<OrderObject> list) {
            super(activity, R.layout.row_order_object, list);
            this.activity = activity;
            this.list = list;
        }

        /**
         * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            TextView status_header;
            TextView status_data;
            TextView product_header;
            TextView product_data;
            TextView delivery_date_header;
            TextView delivery_date_data;
            TextView quantity_header;
            TextView quantity_data;
            ImageView ivStatus;
            RelativeLayout rlStatus;
            RelativeLayout rlItem;
            RelativeLayout cvItem;
            RelativeLayout cvHeader;
            RelativeLayout cvButton;
            RelativeLayout rlHeader;
            TextView header;
            Button btnShowAll;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;

            OrderObject orderObject;
            // A row is inflated only when no recycled view is supplied. Otherwise the holder is
            // read back from the tag set here.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.row_order_object, null);

                viewHolder = new ViewHolder();

                viewHolder.status_header = convertView.findViewById(R.id.order_date_header);
                viewHolder.status_data = convertView.findViewById(R.id.order_date_data);
                viewHolder.product_header = convertView.findViewById(R.id.product_header);
                viewHolder.product_data = convertView.findViewById(R.id.product_data);
                viewHolder.delivery_date_header = convertView.findViewById(R.id.delivery_date_header);
                viewHolder.delivery_date_data = convertView.findViewById(R.id.delivery_date_data);
                viewHolder.quantity_header = convertView.findViewById(R.id.quantity_header);
                viewHolder.quantity_data = convertView.findViewById(R.id.quantity_data);
                viewHolder.ivStatus = convertView.findViewById(R.id.ivStatus);
                viewHolder.rlStatus = convertView.findViewById(R.id.rlStatus);
                viewHolder.rlItem = convertView.findViewById(R.id.rlItem);
                viewHolder.cvItem = convertView.findViewById(R.id.cvItem);
                viewHolder.cvHeader = convertView.findViewById(R.id.cvHeader);
                viewHolder.cvButton = convertView.findViewById(R.id.cvButton);
                viewHolder.rlHeader = convertView.findViewById(R.id.rlHeader);
                viewHolder.header = convertView.findViewById(R.id.header);
                viewHolder.btnShowAll = convertView.findViewById(R.id.btnShowAll);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            orderObject = list.get(position);

            // Each row shows exactly one of three cards: the header when Header is non-null, the
            // button when IsShowingButton is set, otherwise the order item. Every branch sets all
            // three visibilities, because a recycled view may still carry another row's state.
            if (orderObject.Header != null) {
                viewHolder.cvHeader.setVisibility(View.VISIBLE);
                viewHolder.cvItem.setVisibility(View.GONE);
                viewHolder.cvButton.setVisibility(View.GONE);
            } else if (orderObject.IsShowingButton) {
                viewHolder.cvHeader.setVisibility(View.GONE);
                viewHolder.cvItem.setVisibility(View.GONE);
                viewHolder.cvButton.setVisibility(View.VISIBLE);

                // The listener is attached on each bind of a button row. It switches
                // numberOfOrders to NumberOfOrders.All before loading, so this load and every
                // later refresh ask for all orders, and the show-all row is no longer added.
                viewHolder.btnShowAll.setOnClickListener(view -> {
                    WebServiceGetFeedOrders webServiceGetFeedOrders = new WebServiceGetFeedOrders();
                    numberOfOrders = NumberOfOrders.All;
                    webServiceGetFeedOrders.execute(numberOfOrders);
                });
            } else {
                viewHolder.cvHeader.setVisibility(View.GONE);
                viewHolder.cvItem.setVisibility(View.VISIBLE);
                viewHolder.cvButton.setVisibility(View.GONE);

                // Backgrounds are set on every bind, so recycled item rows look alike.
                viewHolder.status_header.setBackgroundResource(R.drawable.style_item_2);
                viewHolder.status_data.setBackgroundResource(R.drawable.style_item_2);
                viewHolder.product_header.setBackgroundResource(R.drawable.style_item_2);
                viewHolder.product_data.setBackgroundResource(R.drawable.style_item_2);
                viewHolder.delivery_date_header.setBackgroundResource(R.drawable.style_item_2);
                viewHolder.delivery_date_data.setBackgroundResource(R.drawable.style_item_2);
                viewHolder.quantity_header.setBackgroundResource(R.drawable.style_item_2);
                viewHolder.quantity_data.setBackgroundResource(R.drawable.style_item_2);
                viewHolder.rlStatus.setBackgroundResource(R.drawable.style_item_2);

                switch (orderObject.getOrderStatus()) {
                    case Ordered:
                        // For Ordered, a special or fixed-change amount is labelled as the ordered
                        // quantity with status Ordered. Otherwise the row reads as a regular
                        // default amount.
                        if (orderObject.FixedAmountChange || orderObject.SpecialAmount) {
                            viewHolder.quantity_header.setText(getString(R.string.ordered_quantity_in_kg));
                            viewHolder.status_data.setText(getString(R.string.ordered));
                        } else {
                            viewHolder.quantity_header.setText(getString(R.string.default_amount_in_kg));
                            viewHolder.status_data.setText(getString(R.string.regular));
                        }
                        viewHolder.ivStatus.setImageResource(R.drawable.icon_ordered);
                        viewHolder.ivStatus.setBackgroundResource(R.drawable.style_round_button_blue_no_click);
                        viewHolder.delivery_date_header.setText(getString(R.string.expected));
                        viewHolder.delivery_date_data.setText(Helper.formatWebserviceDateStringToNewFormat(orderObject.ExpectedDeliveryTime, Helper.DateFormat.DATE));
                        break;
                    case OnTheWay:
                        // OnTheWay uses the same quantity-label rule as Ordered but always shows
                        // the on-the-way status text.
                        if (orderObject.FixedAmountChange || orderObject.SpecialAmount) {
                            viewHolder.quantity_header.setText(getString(R.string.ordered_quantity_in_kg));
                        } else {
                            viewHolder.quantity_header.setText(getString(R.string.default_amount_in_kg));
                        }
                        viewHolder.ivStatus.setImageResource(R.drawable.icon_on_the_way);
                        viewHolder.ivStatus.setBackgroundResource(R.drawable.style_round_button_blue_no_click);
                        viewHolder.status_data.setText(getString(R.string.on_the_way));
                        viewHolder.delivery_date_header.setText(getString(R.string.expected));
                        viewHolder.delivery_date_data.setText(Helper.formatWebserviceDateStringToNewFormat(orderObject.ExpectedDeliveryTime, Helper.DateFormat.DATE));
                        break;
                    case Delivered:
                        // Delivered rows show DeliveredDate with a short time, and the quantity
                        // below comes from DeliveredQuantity because DeliveredDate is set.
                        viewHolder.quantity_header.setText(getString(R.string.delivered_quantity_in_kg));
                        viewHolder.ivStatus.setImageResource(R.drawable.icon_delivered);
                        viewHolder.ivStatus.setBackgroundResource(R.drawable.style_round_button_blue_no_click);
                        viewHolder.status_data.setText(getString(R.string.delivered));
                        viewHolder.delivery_date_header.setText(getString(R.string.delivered));
                        viewHolder.delivery_date_data.setText(Helper.formatWebserviceDateStringToNewFormat(orderObject.DeliveredDate, Helper.DateFormat.DATE_AND_SHORT_TIME));
                        break;
                    case Change:
                        // Change rows label the amount as the new default and show
                        // ExpectedDeliveryTime as the change date.
                        viewHolder.quantity_header.setText(getString(R.string.new_default_amount_in_kg));
                        viewHolder.ivStatus.setImageResource(R.drawable.icon_change);
                        viewHolder.ivStatus.setBackgroundResource(R.drawable.style_round_button_blue_no_click);
                        viewHolder.status_data.setText(getString(R.string.changed));
                        viewHolder.delivery_date_header.setText(getString(R.string.change_date));
                        viewHolder.delivery_date_data.setText(Helper.formatWebserviceDateStringToNewFormat(orderObject.ExpectedDeliveryTime, Helper.DateFormat.DATE));
                        break;
                }
                viewHolder.product_data.setText(orderObject.ProductName);

                // Undelivered orders show the ordered Quantity and delivered ones show
                // DeliveredQuantity, both rounded to whole numbers, so 999.5 gives 1000.
                if (orderObject.DeliveredDate == null) {
                    viewHolder.quantity_data.setText(String.valueOf(Math.round(orderObject.Quantity.doubleValue())));
                } else {
                    viewHolder.quantity_data.setText(String.valueOf(Math.round(orderObject.DeliveredQuantity.doubleValue())));
                }
            }
            return convertView;
        }
    }

    /**
     * Draws each label/value pair of the detail dialog as one row: header text on the left of the
     * pair, value text beside it, reusing recycled views through its ViewHolder.
     */
    private class OrderDetailObjectAdapter extends ArrayAdapter<OrderDetailObject> {
        private Activity activity;
        private ArrayList<OrderDetailObject> list;

        OrderDetailObjectAdapter(Activity activity, ArrayList<OrderDetailObject> list) {
            super(activity, R.layout.row_order_detail_object, list);
            this.activity = activity;
            this.list = list;
        }

        class ViewHolder {
            TextView header;
            TextView text;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            OrderDetailObject orderObjectDetail;

            // A row is inflated only when no recycled view is supplied. Otherwise the holder is
            // taken from the view's tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_order_detail_object, null);


                viewHolder = new ViewHolder();

                viewHolder.header = convertView.findViewById(R.id.header);
                viewHolder.text = convertView.findViewById(R.id.text);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every bind overwrites both texts, so recycled rows never keep an old pair.
            orderObjectDetail = list.get(position);
            viewHolder.header.setText(orderObjectDetail.getHeader());
            viewHolder.text.setText(orderObjectDetail.getText());

            return convertView;
        }
    }

    /**
     * These values are sent as NoOfOrders. onPostExecute compares numberOfOrders with Ten to
     * decide whether to add the show-all row.
     */
    private interface NumberOfOrders {
        String All = "0";
        String Ten = "10";
    }
}
