/*
 * Shows the farmer's messages in a list that can be searched, refreshed by a pull-down and opened
 * by a tap. Messages are fetched by the GetMessages SOAP call in WebserviceGetMessages, which runs
 * on every resume and on every pull-to-refresh and either creates the adapter or swaps in the new
 * list and re-applies the current search text. The adapter keeps the full list and the filtered
 * display list, and taps are resolved against the display list. Tapping a row toggles its expanded
 * layout, and for an unread message WebServiceSetMessageRead reports it as read before the row is
 * redrawn in plain style.
 */
package com.ixvinex.android.feedapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvinex.android.feedapp.helpers.FileHelper;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.helpers.WebserviceHelper;
import com.ixvinex.android.feedapp.objects.MessageObject;
import com.ixvinex.android.feedapp.utilities.LocalWebserviceUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class MySiteMessageFragment extends Fragment implements AdapterView.OnItemClickListener {
    //region FIELDS
    private Activity activity;
    private SwipeRefreshLayout srlList;
    private FileHelper fileHelper;
    private MessageObjectAdapter messageObjectAdapter;

    private ListView lvData;
    public EditText etSearch;
    public RelativeLayout rlSearch;
    //endregion

    //region INITIALIZATION
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that is not an Activity makes the cast throw; the exception is swallowed
            // and activity stays null, which the refresh paths and both tasks check before doing
            // any work.
            activity = (Activity) context;
        } catch (Exception ignore) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_site_message, container, false);
        // Without this call onCreateOptionsMenu is not invoked, so the search toggle would never
        // appear.
        setHasOptionsMenu(true);

        // Both tasks read the web service URL and farmer id through this helper in onPreExecute,
        // so it must exist before the first task runs in onResume.
        fileHelper = new FileHelper(activity);

        lvData = view.findViewById(R.id.lvMessageList);
        rlSearch = view.findViewById(R.id.rlSearchBar);
        etSearch = view.findViewById(R.id.etSearchArea);
        srlList = view.findViewById(R.id.srlList);

        lvData.setOnItemClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (messageObjectAdapter != null) {
                    // Each keystroke re-runs the adapter filter on the whole source list, not on
                    // the previous result, so deleting characters widens the match again.
                    messageObjectAdapter.getFilter().filter(s.toString().toLowerCase());
                }
            }
        });

        // The spinner started by the pull gesture is only stopped in
        // WebserviceGetMessages.onPostExecute.
        srlList.setOnRefreshListener(() -> {
            if (activity != null) {
                new WebserviceGetMessages().execute();
            }
        });

        lvData.setTextFilterEnabled(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume keeps the list current after returning from another screen; the
        // fetch also re-applies whatever is typed in the search field.
        if (activity != null) new WebserviceGetMessages().execute();
    }
    //endregion

    //region OPTIONS MENU
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The submenu's title is the search string, and onOptionsItemSelected identifies the item
        // by comparing titles rather than ids.
        SubMenu searchMenu = menu.addSubMenu(0, 0, 0, getString(R.string.search));
        MenuItem menuSearch = searchMenu.getItem();

        menuSearch.setIcon(R.drawable.icon_search);
        menuSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // When the titles match, the search bar visibility is toggled; every item returns true
            // unless an exception sends it to the superclass.
            if (item.getTitle().toString().matches(getString(R.string.search))) {
                if (rlSearch.getVisibility() == View.GONE) {
                    rlSearch.setVisibility(View.VISIBLE);
                } else {
                    // The keyboard is hidden only while the fragment is attached, since the helper
                    // needs the activity.
                    if (isAdded()) Helper.hideKeyboard(activity);
                    rlSearch.setVisibility(View.GONE);
                }
            }
            return true;
        } catch (Exception e) {
            return super.onOptionsItemSelected(item);
        }
    }
    //endregion

    //region ON ITEM CLICK
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageObjectAdapter adapter = (MessageObjectAdapter) parent.getAdapter();
        // The position refers to the filtered display list, so with a search active position 0 is
        // the first match, not the first message overall.
        MessageObject mo = adapter.displayList.get(position);
        // IsClicked tells the next getView to keep this toggled state instead of collapsing the
        // row.
        mo.IsExtended = !mo.IsExtended;
        mo.IsClicked = true;

        // An unread message is redrawn only after the server accepts the read flag; a read one is
        // redrawn at once.
        if (!mo.IsRead) {
            WebServiceSetMessageRead ws = new WebServiceSetMessageRead();
            ws.messageObject = mo;
            ws.messageId = mo.MessageId;
            ws.execute();
        } else adapter.notifyDataSetChanged();
    }
    //endregion

    //region ADAPTER
    private class MessageObjectAdapter extends ArrayAdapter<MessageObject> implements Filterable {
        private Activity activity;
        /**
         * Full, unfiltered source list; the filter always searches this one, and
         * WebserviceGetMessages replaces it on refresh.
         */
        private ArrayList<MessageObject> list;
        /**
         * Rows currently shown; getCount, getView and onItemClick all index into it, and
         * publishResults replaces it.
         */
        private ArrayList<MessageObject> displayList;

        MessageObjectAdapter(Activity activity, ArrayList<MessageObject> messages) {
            super(activity, R.layout.fragment_my_site_message, messages);
            this.activity = activity;
            // Both fields start as the same list, so until the first filter runs the shown rows
            // are exactly the fetched messages.
            displayList = messages;
            this.list = messages;
        }

        @SuppressLint("InflateParams")
        @NonNull
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            View v = convertView;
            final ViewHolder holder;

            // A recycled view already carries its ViewHolder in its tag, so the row layout is
            // inflated and its children looked up only for new views.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_my_site_message_object, null);

                holder = new ViewHolder();
                holder.llRoot = v.findViewById(R.id.llRoot);

                holder.tvMessageHeader = v.findViewById(R.id.tvMessageHeader);
                holder.tvMessageMessage = v.findViewById(R.id.tvMessageMessage);
                holder.tvMessageDate = v.findViewById(R.id.tvMessageDate);
                holder.rlNotRead = v.findViewById(R.id.rlNotRead);
                holder.rlMessage = v.findViewById(R.id.rlMessage);

                holder.tvExMessageHeader = v.findViewById(R.id.tvExMessageHeader);
                holder.tvExMessageMessage = v.findViewById(R.id.tvExMessageMessage);
                holder.tvExMessageDate = v.findViewById(R.id.tvExMessageDate);
                holder.rlExNotRead = v.findViewById(R.id.rlExNotRead);
                holder.rlExMessage = v.findViewById(R.id.rlExMessage);

                v.setTag(holder);
            } else holder = (ViewHolder) v.getTag();

            MessageObject mo = displayList.get(position);

            // Expansion lasts one rebind after a click: a clicked row keeps its state, then
            // IsClicked is cleared, so a later rebind (scrolling, another tap) collapses it again.
            // Tapping A and then B therefore collapses A when B's tap triggers the redraw.
            if(!mo.IsClicked) mo.IsExtended = false;
            mo.IsClicked = false;

            holder.tvMessageHeader.setText(mo.Header);
            holder.tvExMessageHeader.setText(mo.Header);

            holder.tvMessageMessage.setText(mo.Message);
            holder.tvExMessageMessage.setText(mo.Message);

            // Both the compact and expanded layouts show the same relative date text from
            // getDateInstance.
            holder.tvMessageDate.setText(getDateInstance(mo.getFromDate()));
            holder.tvExMessageDate.setText(getDateInstance(mo.getFromDate()));

            // Unread messages get bold header and text plus a blue marker; read ones get normal
            // style and a grey marker.
            if (mo.IsRead) {
                holder.tvMessageHeader.setTypeface(null);
                holder.tvMessageMessage.setTypeface(null);
                holder.rlNotRead.setBackgroundColor(0xffaaaaaa);
            } else {
                holder.tvMessageHeader.setTypeface(null, Typeface.BOLD);
                holder.tvMessageMessage.setTypeface(null, Typeface.BOLD);
                holder.rlNotRead.setBackgroundResource(R.drawable.background_blue_no_alpha);
            }

            // Each row holds both layouts, and exactly one is visible depending on IsExtended.
            if(mo.IsExtended) {
                holder.rlMessage.setVisibility(View.GONE);
                holder.rlExMessage.setVisibility(View.VISIBLE);
            } else {
                holder.rlExMessage.setVisibility(View.GONE);
                holder.rlMessage.setVisibility(View.VISIBLE);
            }

            return v;
        }

        @Override
        public @NonNull
        Filter getFilter() {
            // A fresh Filter is built per call; performFiltering runs off the UI thread and
            // publishResults runs on it, so displayList is only swapped on the UI thread.
            return new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    @SuppressWarnings("unchecked")
                    ArrayList<MessageObject> filtered = (ArrayList<MessageObject>) results.values;
                    displayList = filtered;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<MessageObject> filteredList = new ArrayList<>();

                    // Guards against a null source list by copying the display list so filtering
                    // has something to search.
                    if (list == null) {
                        list = new ArrayList<>(displayList);
                    }

                    // An empty query shows the full source list. Otherwise matching is a
                    // case-insensitive substring test on header or body: the query "Rain" becomes
                    // "rain" and matches a header "Heavy RAIN expected".
                    if (constraint == null || constraint.length() == 0) {
                        results.count = list.size();
                        results.values = list;
                    } else {
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < list.size(); i++) {
                            final MessageObject mo = list.get(i);

                            if (mo.Header.toLowerCase().contains(constraint)
                                    || mo.Message.toLowerCase().contains(constraint)) {
                                filteredList.add(mo);
                            }
                        }
                        results.count = filteredList.size();
                        results.values = filteredList;
                    }
                    return results;
                }
            };
        }

        /**
         * Overridden so the ListView's row count follows the filtered list rather than the list
         * handed to the superclass.
         */
        public int getCount() {
            return displayList.size();
        }

        class ViewHolder {
            LinearLayout llRoot;

            TextView tvMessageHeader;
            TextView tvExMessageHeader;

            TextView tvMessageMessage;
            TextView tvExMessageMessage;

            TextView tvMessageDate;
            TextView tvExMessageDate;

            RelativeLayout rlNotRead;
            RelativeLayout rlExNotRead;

            RelativeLayout rlMessage;
            RelativeLayout rlExMessage;
        }
    }
    //endregion

    //region METHODS
    public String getDateInstance(Date date) {
        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarMessages = Calendar.getInstance();
        calendarMessages.setTime(date);
        // With seven minimal days, week 1 is the first full week of the year and days before it
        // count as the previous year's last week, so week numbers of both dates are computed by
        // the same rule.
        calendarToday.setMinimalDaysInFirstWeek(7);
        calendarMessages.setMinimalDaysInFirstWeek(7);

        // Same calendar day requires day of month, month and year to all match; matching day and
        // month alone would also hit the same date a year earlier.
        if (calendarMessages.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)
                && calendarMessages.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH)
                && calendarMessages.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR)) {
            return Helper.formatDate(date, Helper.DateFormat.HOUR_AND_MIN);
        } else if (calendarMessages.get(Calendar.WEEK_OF_YEAR) == 53 && calendarToday.get(Calendar.WEEK_OF_YEAR) == 53
                && Math.abs(calendarToday.get(Calendar.YEAR) - calendarMessages.get(Calendar.YEAR)) == 1) {
            return Helper.formatDate(date, Helper.DateFormat.DAY_HOUR_MIN);
        } else if (calendarMessages.get(Calendar.WEEK_OF_YEAR) == calendarToday.get(Calendar.WEEK_OF_YEAR)
                && calendarMessages.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR)) {
            return Helper.formatDate(date, Helper.DateFormat.DAY_HOUR_MIN);
        } else {
            return Helper.formatDate(date, Helper.DateFormat.DATE);
        }
    }
    //endregion

    //region WEBSERVICE REQUEST
    @SuppressLint("StaticFieldLeak")
    private class WebserviceGetMessages extends AsyncTask<Void, Void, SoapObject> {
        String farmerId = "";
        String url;
        String error = "";
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            try {
                // Read on the UI thread before the background step; a failure leaves its message
                // in error, and the background step then sets error again from its own outcome.
                url = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_url));
                farmerId = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_farmer_id));

            } catch (Exception e) {
                error = e.getMessage();
            }
        }

        protected SoapObject doInBackground(Void... parameter) {
            if (activity == null) return null;

            // The request nests a Request object holding the login and farmer id inside the
            // GetMessages call; an empty error from checkSOAPResponse means success to
            // onPostExecute.
            if (Helper.isConnected(activity)) {
                SoapObject request = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "GetMessages");
                SoapObject mainRequest = new SoapObject("", "Request");

                mainRequest.addProperty("Login", LocalWebserviceUtility.loginObject(activity));
                mainRequest.addProperty("FarmerId", farmerId);

                request.addProperty("Request", mainRequest);
                SoapObject response = WebserviceHelper.sendSOAPRequest("GetMessages", request, url);
                error = WebserviceHelper.checkSOAPResponse(activity, response);
                return response;
            } else error = activity.getString(R.string.no_connection_available);
            return null;
        }

        protected void onPostExecute(SoapObject response) {
            try {
                // The refresh spinner is stopped before the activity check, so it ends even when
                // the result is thrown away.
                srlList.setRefreshing(false);
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            } catch (Exception ignore) {
            }

            if (activity == null) return;

            try {
                if (error.isEmpty()) {
                    ArrayList<MessageObject> list = new ArrayList<>();

                    // Each child of the response's Messages element is copied into a MessageObject
                    // by field name and the list is sorted before display.
                    SoapObject responseObject = (SoapObject) response.getProperty(0);
                    SoapObject messages = (SoapObject) responseObject.getProperty("Messages");

                    for (int i = 0; i < messages.getPropertyCount(); i++) {
                        SoapObject messageProperty = (SoapObject) messages.getProperty(i);
                        MessageObject messageObject = new MessageObject();
                        WebserviceHelper.setItemFields(messageProperty, messageObject);
                        list.add(messageObject);
                    }

                    MessageObject.sortList(list);

                    if (messageObjectAdapter == null) {
                        // The first successful fetch creates the adapter directly from the sorted
                        // list, so both its lists start as that list.
                        messageObjectAdapter = new MessageObjectAdapter(activity, list);
                    } else {
                        // The source list is replaced and the text in the search field is
                        // applied to it again, so the refreshed messages show as typing does.
                        messageObjectAdapter.list = list;
                        messageObjectAdapter.getFilter().filter(etSearch.getText().toString().toLowerCase());
                        // The filter runs asynchronously, so this redraw still uses the old
                        // display list; publishResults redraws again with the filtered new one.
                        messageObjectAdapter.notifyDataSetChanged();
                    }

                    // The adapter is attached only once, so later refreshes update the same
                    // adapter instead of resetting the list and its scroll position.
                    if(lvData.getAdapter() == null) lvData.setAdapter(messageObjectAdapter);
                } else Helper.showToast(activity, error);
            } catch (Exception ignore) {
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class WebServiceSetMessageRead extends AsyncTask<Void, Void, SoapObject> {
        String farmerId = "";
        String url;
        String error = "";
        ProgressDialog dialog;
        /**
         * Set by onItemClick before execute, together with the message object that is updated when
         * the call returns.
         */
        String messageId = "";
        MessageObject messageObject;

        @Override
        protected void onPreExecute() {
            try {
                url = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_ws_url));
                farmerId = fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_farmer_id));

            } catch (Exception e) {
                error = e.getMessage();
            }
        }

        protected SoapObject doInBackground(Void... parameter) {
            if (activity == null) return null;

            if (Helper.isConnected(activity)) {
                SoapObject request = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "SetMessageRead");
                SoapObject mainRequest = new SoapObject("", "Request");

                mainRequest.addProperty("Login", LocalWebserviceUtility.loginObject(activity));
                mainRequest.addProperty("FarmerId", farmerId);
                mainRequest.addProperty("MessageId", messageId);
                // Same request shape as GetMessages, with the message id and IsRead set to true.
                mainRequest.addProperty("IsRead", true);

                request.addProperty("Request", mainRequest);
                SoapObject response = WebserviceHelper.sendSOAPRequest("SetMessageRead", request, url);
                error = WebserviceHelper.checkSOAPResponse(activity, response);
                return response;
            } else error = activity.getString(R.string.no_connection_available);
            return null;
        }

        protected void onPostExecute(SoapObject response) {
            try {
                // Wrapped in try because dismissing a dialog that was never created throws, which
                // is ignored here.
                dialog.dismiss();
            } catch (Exception ignore) {
            }

            if (activity == null) return;

            try {
                if (error.isEmpty()) {
                    // The local flag changes only after the server reports success; the redraw
                    // then shows the row in plain style, and IsClicked keeps it expanded for that
                    // rebind.
                    messageObject.IsRead = true;
                    messageObjectAdapter.notifyDataSetChanged();
                } else {
                    // On failure the message stays unread and IsClicked is cleared, so the next
                    // rebind collapses the row instead of keeping the toggled state.
                    messageObject.IsClicked = false;
                    Helper.showToast(activity, error);
                }
            } catch (Exception ignore) {
            }
        }
    }
    //endregion

}
