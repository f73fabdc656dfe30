/*
 * Shows a pull-to-refresh list of files fetched from a SOAP service for the farmer id kept in
 * shared preferences. Tapping a row downloads that file's Base64 data, writes it as a PDF into the
 * public Downloads directory and shows it in a dialog. WebserviceGetFiles runs on every resume and
 * every swipe and fills or updates the adapter, and onItemClick starts WebserviceGetFile with the
 * tapped FileObject. Both tasks and the adapter share the activity set in onAttach and the
 * settings read through fileHelper, so the tasks may only start after onCreateView has run.
 */
package com.ixvinex.android.feedapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.ixvinex.android.feedapp.helpers.FileHelper;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.helpers.WebserviceHelper;
import com.ixvinex.android.feedapp.objects.FileObject;
import com.ixvinex.android.feedapp.utilities.LocalWebserviceUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Handles taps on its own list rows, so it registers itself as the ListView's item click listener.
 */
public class MySiteFileFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach and stays null if the context cannot be cast to an Activity, because that
     * exception is swallowed; the refresh paths and WebserviceGetFiles check it before doing any
     * work.
     */
    private Activity activity;
    private FileHelper fileHelper;
    private SwipeRefreshLayout srlList;
    private ListView lvFile;
    /**
     * Null until the first successful list load creates it, then reused, so later loads replace
     * its data instead of building a new adapter.
     */
    public FileObjectAdapter fileObjectAdapter;
    /**
     * Holds the most recent PDF dialog so that onItemClick can ignore taps while it is showing.
     */
    public AlertDialog alertDialog;

    public MySiteFileFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (Activity) context;
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_site_file, container, false);

        // The tasks' onPreExecute reads the service URL and farmer id through this helper, so it
        // must exist before any task starts.
        fileHelper = new FileHelper(activity);
        lvFile = v.findViewById(R.id.lvFile);
        srlList = v.findViewById(R.id.srlList);

        lvFile.setOnItemClickListener(MySiteFileFragment.this);

        // A swipe runs the same fetch as onResume, and the spinner it starts is turned off in that
        // task's onPostExecute.
        srlList.setOnRefreshListener(() -> {
            if (activity != null) {
                new WebserviceGetFiles().execute();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads every time the fragment returns to the foreground, so the list follows the
        // server without a manual refresh.
        if (activity != null) {
            new WebserviceGetFiles().execute();
        }
    }

    /**
     * Creates no progress dialog, so its dialog field stays null and the dismiss guard in
     * onPostExecute skips it; the swipe spinner is the only progress shown.
     */
    @SuppressLint("StaticFieldLeak")
    private class WebserviceGetFiles extends AsyncTask<Void, Void, SoapObject> {

        String url;
        String farmerId = "";
        String error = "";
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            try {
                url = fileHelper.getPropertyFromSharedPreferences(activity.getString(R.string.key_ws_url));
                farmerId = fileHelper.getPropertyFromSharedPreferences(
                        activity.getString(R.string.key_farmer_id));
            } catch (Exception e) {
                error = e.getMessage();
            }
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            if (activity == null) {
                return null;
            }

            SoapObject result;
            // When offline no request is sent; the result is null and the error carries the
            // no-connection text, which onPostExecute shows as a toast.
            if (Helper.isConnected(activity)) {
                // The request is a GetFiles element in the service namespace that wraps a Request
                // element holding Login and FarmerId.
                SoapObject soapRequest = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "GetFiles");
                SoapObject requestObject = new SoapObject("", "Request");

                requestObject.addProperty("Login", LocalWebserviceUtility.loginObject(activity));
                requestObject.addProperty("FarmerId", farmerId);
                soapRequest.addProperty("Request", requestObject);

                result = WebserviceHelper.sendSOAPRequest("GetFiles", soapRequest, url);
                // An empty string from this check means success, and onPostExecute relies on that
                // to decide whether to parse the result.
                error = WebserviceHelper.checkSOAPResponse(activity, result);
            } else {
                result = null;
                error = activity.getString(R.string.no_connection_available);
            }

            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            try {
                // The spinner is cleared before the error check, so it stops whether or not the
                // load worked; any exception here is ignored so that result handling still runs.
                srlList.setRefreshing(false);

                if ((dialog != null) && (dialog.isShowing())) {
                    dialog.dismiss();
                }
            } catch (Exception ignored) {
            }

            if (activity == null) {
                return;
            }

            if (error.isEmpty()) {
                ArrayList<FileObject> list = new ArrayList<>();

                // The response's first property holds a Files element, and each of its children
                // becomes one FileObject.
                SoapObject soapList = (SoapObject) ((SoapObject) result.getProperty(0)).getProperty("Files");
                for (int i = 0; i < soapList.getPropertyCount(); i++) {
                    SoapObject soapItem = (SoapObject) soapList.getProperty(i);

                    FileObject obj = new FileObject();
                    WebserviceHelper.setItemFields(soapItem, obj);

                    list.add(obj);
                }

                // Sorting before handing the list to the adapter makes row positions match the
                // list indexes that onItemClick reads.
                FileObject.sortList(list);

                if (fileObjectAdapter == null) {
                    fileObjectAdapter = new FileObjectAdapter(activity, list);
                } else {
                    // getCount and getView read this field, not ArrayAdapter's own storage, so
                    // swapping the field and notifying is enough to redraw the rows.
                    fileObjectAdapter.list = list;
                    fileObjectAdapter.notifyDataSetChanged();
                }

                // The adapter is attached only once; later loads reuse it in place.
                if (lvFile.getAdapter() == null) {
                    lvFile.setAdapter(fileObjectAdapter);
                }
            } else {
                Helper.showToast(activity, error);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps are ignored while a PDF dialog is open, which stops a second download from stacking
        // another dialog on top.
        if ((alertDialog != null) && (alertDialog.isShowing())) {
            return;
        }

        WebserviceGetFile wsGetFile = new WebserviceGetFile();
        // The position indexes the adapter's current, sorted list.
        wsGetFile.fileObject = fileObjectAdapter.list.get(position);
        wsGetFile.execute();
    }

    /**
     * Shows a modal progress dialog with a Cancel button. Under AsyncTask's contract, cancel(true)
     * makes onCancelled run instead of onPostExecute, so a cancelled download never opens the
     * viewer.
     */
    @SuppressLint("StaticFieldLeak")
    private class WebserviceGetFile extends AsyncTask<Void, Void, SoapObject> {

        String url;
        String farmerId = "";
        FileObject fileObject;
        String error = "";
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            try {
                url = fileHelper.getPropertyFromSharedPreferences(activity.getString(R.string.key_ws_url));
                farmerId = fileHelper.getPropertyFromSharedPreferences(
                        activity.getString(R.string.key_farmer_id));

                dialog = new ProgressDialog(activity);
                dialog.setMessage(activity.getString(R.string.getting_file_data_please_wait));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                        (dialogInterface, i) -> {
                            cancel(true);
                            dialog.dismiss();
                        });
                dialog.show();
            } catch (Exception e) {
                error = e.getMessage();
            }
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            SoapObject result;
            if (Helper.isConnected(activity)) {
                SoapObject soapRequest = new SoapObject(WebserviceHelper.SOAP_NAMESPACE, "GetFile");
                SoapObject requestObject = new SoapObject("", "Request");

                requestObject.addProperty("Login", LocalWebserviceUtility.loginObject(activity));
                requestObject.addProperty("FarmerId", farmerId);
                // The request is the same as the list request plus FileId, which picks the single
                // file to fetch.
                requestObject.addProperty("FileId", fileObject.FileId);
                soapRequest.addProperty("Request", requestObject);

                result = WebserviceHelper.sendSOAPRequest("GetFile", soapRequest, url);
                error = WebserviceHelper.checkSOAPResponse(activity, result);
            } else {
                result = null;
                error = activity.getString(R.string.no_connection_available);
            }

            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            try {
                // The dialog is null if onPreExecute threw before creating it, so the resulting
                // exception is ignored.
                dialog.dismiss();
            } catch (Exception ignored) {
            }

            if (activity == null) {
                return;
            }

            try {
                if (error.isEmpty()) {
                    SoapObject soapObject = (SoapObject) result.getProperty(0);
                    SoapObject soapFile = (SoapObject) soapObject.getProperty("File");
                    // The File element fills the tapped FileObject itself, including Header and
                    // FileData, which the next steps use.
                    WebserviceHelper.setItemFields(soapFile, fileObject);

                    // The target path is Downloads/Header.pdf; for example, a Header of "Report"
                    // gives Downloads/Report.pdf.
                    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File f = new File(downloadDir + "/" +
                            fileObject.Header + ".pdf");
                    // A header whose canonical path lands outside Downloads, such as "../x", which
                    // resolves to Downloads' parent, throws here. The outer catch then shows a
                    // toast and nothing is written.
                    if (!f.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                        throw new IllegalArgumentException(fileObject.Header);
                    }
                    // With DEFAULT flags, badly formed Base64 throws IllegalArgumentException,
                    // which the outer catch reports.
                    byte[] data = Base64.decode(fileObject.FileData, Base64.DEFAULT);
                    // Append is false, so a file with the same header is replaced, not
                    // extended. The stream is closed either way, and a failed write goes to the
                    // outer catch, which shows its error instead of the viewer.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(f, false)) {
                        fileOutputStream.write(data);
                        fileOutputStream.flush();
                    }

                    // The viewer loads the file just written, so the write must finish before this
                    // dialog is built.
                    AlertDialog.Builder customDialog = new AlertDialog.Builder(activity, R.style.CustomDialog);
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.dialog_my_site_file, null);

                    TextView tvHeader = dialogView.findViewById(R.id.tvFileDialogHeader);
                    Button btn = dialogView.findViewById(R.id.btnFileDialog);
                    PDFView pdfViewSelectedItem = dialogView.findViewById(R.id.pdfViewFileDialogContent);

                    tvHeader.setText(fileObject.Header);
                    pdfViewSelectedItem.fromFile(f).load();

                    customDialog.setView(dialogView);

                    // Kept in the field so that onItemClick can see it showing; it closes through
                    // its button or, being cancelable, through the back key.
                    alertDialog = customDialog.create();
                    alertDialog.setCancelable(true);
                    btn.setOnClickListener(view -> alertDialog.dismiss());
                    alertDialog.show();
                } else {
                    Helper.showToast(activity, error);
                }
            } catch (Exception e) {
                // Any failure in parsing, the path check, decoding, writing or building the dialog
                // ends here as a toast with the exception's message.
                Helper.showToast(activity, e.getMessage());
            }
        }
    }

    /**
     * Keeps its own reference to the list, which WebserviceGetFiles replaces on every reload after
     * the first.
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    private class FileObjectAdapter extends ArrayAdapter<FileObject> {

        private Activity activity;
        private ArrayList<FileObject> list;

        FileObjectAdapter(Activity activity, ArrayList<FileObject> objects) {
            super(activity, R.layout.fragment_my_site_file, objects);
            this.activity = activity;
            this.list = objects;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of throwing.
            if (list == null) {
                return 0;
            }

            return list.size();
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            FileObject f;

            // A new row inflates its layout and looks up its two TextViews once; a recycled row
            // gets them back from its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_my_site_file_object, null);

                viewHolder = new ViewHolder();
                viewHolder.tvFileName = convertView.findViewById(R.id.tvFileName);
                viewHolder.tvFileDate = convertView.findViewById(R.id.tvFileDate);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            f = list.get(position);
            viewHolder.tvFileName.setText(f.FileName);

            // The date sits on the line below the name, and "-" stands in when the file has no
            // from-date.
            if (f.getFromDate() != null) {
                viewHolder.tvFileDate.setText("\n" + Helper.formatDate(f.getFromDate(), Helper.DateFormat.DATE));
            } else {
                viewHolder.tvFileDate.setText("\n-");
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvFileName;
            TextView tvFileDate;
        }
    }
}
