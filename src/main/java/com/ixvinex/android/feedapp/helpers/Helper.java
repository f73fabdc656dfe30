/*
 * Static utilities shared by the app's screens: a runtime-permission flow, app and device lookups,
 * date parsing and formatting around the web service's fixed "yyyy-MM-dd'T'HH:mm:ss" pattern, a
 * date-derived eight-digit code, and view helpers for toolbars, buttons, toasts, navigation and
 * list sizing. The permission flow takes two calls in order. requestPermissions either runs the
 * callback at once or asks the system. The activity's permission result must then go to
 * checkPermissions, which runs its callback only when every permission was granted. The DateFormat
 * enum is turned into a pattern by getDateFormat and shared by the enum overloads; the class has
 * no fields, so no state carries between calls.
 */
package com.ixvinex.android.feedapp.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sortabletableview.recyclerview.TableView;
import com.ixvinex.android.feedapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECEIVE_BOOT_COMPLETED;
import static android.Manifest.permission.VIBRATE;
import static android.Manifest.permission.WAKE_LOCK;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Most patterns here are built without a Locale, so the device's default locale and time zone
 * apply; the lint warning about that is silenced for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class Helper {
    /**
     * On API 23 and later, one missing permission is enough to request all nine again with request
     * code 0 and return without running code; the system prompts only for those not yet granted.
     * The answer arrives in the activity's onRequestPermissionsResult, which is where
     * checkPermissions takes the grant array. If all are granted, or below API 23 where grants
     * happen at install, code runs synchronously.
     */
    public static void requestPermissions(Activity activity, @NonNull RunCode code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>() {{
                add(READ_PHONE_STATE);
                add(INTERNET);
                add(ACCESS_NETWORK_STATE);
                add(RECEIVE_BOOT_COMPLETED);
                add(WAKE_LOCK);
                add(WRITE_EXTERNAL_STORAGE);
                add(READ_EXTERNAL_STORAGE);
                add(CAMERA);
                add(VIBRATE);
            }};

            // ActivityCompat.requestPermissions takes a String array, so the list is copied once
            // here.
            String[] array = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++)
                array[i] = permissions.get(i);

            boolean allGranted = true;
            for (String permission : array) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED ) {
                    allGranted = false;
                    break;
                }
            }

            if (!allGranted){
                ActivityCompat.requestPermissions(activity, array, 0);
            } else {
                code.OnCodeRun();
            }
        } else {
            code.OnCodeRun();
        }
    }

    /**
     * An empty grantResults, which Android delivers when the request was interrupted, returns
     * without a dialog and without running code.
     */
    public static void checkPermissions(@NonNull Context context, @NonNull int[] grantResults, RunCode code){
        if (grantResults.length <= 0) return;

        for (int result : grantResults){
            if (result != PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog
                        .setTitle(context.getString(R.string.error))
                        .setMessage(context.getString(R.string.the_app_needs_all_permissions_to_be_granted))
                        .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                            // The "package:<name>" URI tells the settings screen which app's
                            // details page to open, so the user can grant the permissions by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);
                        });
                dialog.create().show();
                // Returning at the first denied result keeps it to one dialog even when several
                // permissions were refused, and code is never run in that case.
                return;
            }
        }

        code.OnCodeRun();
    }

    /**
     * Reads this app's own versionName from the package manager with no extra flags.
     */
    public static String getAppVersion(Activity activity) {
        PackageInfo pInfo = null;

        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return  pInfo.versionName;
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted or no telephony service exists; otherwise
     * it returns TelephonyManager's hardware identifier. The lint warning for reading hardware IDs
     * is suppressed here.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            return null;
        else
            return telephonyManager != null ? telephonyManager.getDeviceId() : null;
    }
    
    /**
     * Parses in the default time zone; any exception yields null rather than propagating.
     * DateFormat.parse needs only a leading match, so text after the seconds field, such as
     * milliseconds or a zone suffix, is ignored rather than rejected.
     */
    public static Date parseWebserviceDateString(String dateString) {
        SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date parsedDate;
        try {
            parsedDate = wsDateFormat.parse(dateString);
        } catch (Exception e) {
            parsedDate = null;
        }
        
        return parsedDate;
    }

    /**
     * Only ParseException is caught, so unparseable input gives null, but a malformed newFormat
     * throws from the SimpleDateFormat constructor, which sits outside the try.
     */
    public static String formatWebserviceDateStringToNewFormat(String dateString, String newFormat) {
        SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat newDateFormat = new SimpleDateFormat(newFormat);
        String newDateString;
        
        try {
            newDateString = newDateFormat.format(wsDateFormat.parse(dateString));
        } catch (ParseException e) {
            newDateString = null;
        }

        return newDateString;
    }

    /**
     * Same conversion, with the target pattern taken from getDateFormat.
     */
    public static String formatWebserviceDateStringToNewFormat(String dateString, DateFormat format) {
        SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat newDateFormat = new SimpleDateFormat(getDateFormat(format));
        String newDateString;

        try {
            newDateString = newDateFormat.format(wsDateFormat.parse(dateString));
        } catch (ParseException e) {
            newDateString = null;
        }

        return newDateString;
    }

    /**
     * Inverse of parseWebserviceDateString in the default time zone; with no try block, a null
     * date throws to the caller.
     */
    public static  String formatToWebserviceDate(Date date) {
        SimpleDateFormat wsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return wsDateFormat.format(date);
    }

    /**
     * Tries the default locale first, then Locale.ENGLISH, so English month or weekday names still
     * parse on a device set to another language; null only when both attempts fail.
     */
    public static Date parseDateString(String dateString, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date parsedDate;

        try {
            parsedDate = formatter.parse(dateString);
        } catch (ParseException e) {
            formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            try {
                parsedDate = formatter.parse(dateString);
            } catch (ParseException e1) {
                parsedDate = null;
            }
        }

        return parsedDate;
    }

    /**
     * A failure inside format gives null, but an invalid pattern still throws at construction on
     * the line above the try.
     */
    public static String formatDate(Date date, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        String dateString;

        try {
            dateString = formatter.format(date);
        } catch (Exception e) {
            dateString = null;
        }

        return dateString;
    }

    /**
     * Every current constant has a case; the initial value is returned only for a constant added
     * without one. DAY_HOUR_MIN's "E" gives an abbreviated weekday in the default locale.
     */
    private static String getDateFormat(DateFormat format) {
        String returnFormat = "";
        switch (format) {
            case HOUR_AND_MIN:
                returnFormat = "HH:mm";
                break;
            case DAY_HOUR_MIN:
                returnFormat = "E HH:mm";
                break;
            case DATE:
                returnFormat = "dd-MM-yyyy";
                break;
            case TIME:
                returnFormat = "HH:mm:ss";
                break;
            case REVERSE_DATE_AND_TIME:
                returnFormat = "yyyy-MM-dd HH:mm:ss";
                break;
            case DATE_AND_TIME:
                returnFormat = "dd-MM-yyyy HH:mm:ss";
                break;
            case DATE_AND_SHORT_TIME:
                returnFormat = "dd-MM-yyyy HH:mm";
                break;
            case DAY_AND_MONTH:
                returnFormat = "dd-MM";
                break;
            case DATE_AND_TIME_WITH_UNDERSCORE:
                returnFormat = "dd-MM-yyyy'_'HH:mm:ss";
                break;
        }

        return returnFormat;
    }

    /**
     * Same two-locale fallback as the String overload, with the pattern looked up from the enum.
     */
    public static Date parseDateString(String dateString, DateFormat format) {
        String dateFormat = getDateFormat(format);
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date parsedDate;

        try {
            parsedDate = formatter.parse(dateString);
        } catch (ParseException e) {
            formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            try {
                parsedDate = formatter.parse(dateString);
            } catch (ParseException e1) {
                parsedDate = null;
            }
        }

        return parsedDate;
    }

    /**
     * Enum overload of formatDate, so the same null-on-failure rule applies.
     */
    public static String formatDate(Date date, DateFormat format) {
        String dateFormat = getDateFormat(format);
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        String dateString;

        try {
            dateString = formatter.format(date);
        } catch (Exception e) {
            dateString = null;
        }

        return dateString;
    }

    /**
     * Uses whatever view has focus; if none does, the private overload does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, activity.getCurrentFocus());
    }

    /**
     * The dialog's focused view lives in the dialog's own window, so its window token is the one
     * passed on, not the activity's.
     */
    public static void hideKeyboard(Activity activity, AlertDialog alertDialog) {
        hideKeyboard(activity, alertDialog.getCurrentFocus());
    }

    /**
     * A null view is a no-op; the window token, not the view itself, selects which window's
     * keyboard is hidden.
     */
    private static void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Builds an eight-digit code from today's date. On odd days of the month the key is MMdd
     * followed by ddMM; on even days the halves swap. Each of the eight key characters is read as
     * a digit, added to the matching calculateArray entry and reduced mod 10. Any exception, such
     * as a non-digit character, turns the whole result into "Error".
     */
    public static String GenerateServicePassword()
    {
        String candidateKey = "";
        byte[] calculateArray = new byte[]{9, 8, 7, 6, 5, 4, 3, 2};
        try
        {
            SimpleDateFormat DF = new SimpleDateFormat("MMdd", new Locale("dk"));
            SimpleDateFormat D = new SimpleDateFormat("dd", new Locale("dk"));
            SimpleDateFormat RF = new SimpleDateFormat("ddMM", new Locale("dk"));
            String key;
            // "dd" is at most 31, so Byte.parseByte cannot overflow, and the remainder picks the
            // order of the two halves.
            if (Byte.parseByte(D.format(new Date())) % 2 > 0)
                key = DF.format(new Date()) + RF.format(new Date());
            else
                key = RF.format(new Date()) + DF.format(new Date());

            // The loop below reads eight characters with charAt, so a shorter key is sent to the
            // catch block instead.
            if (key.length() < 8)
                throw new Exception("Calculated password does not have the correct length");

            // Each pass appends one digit from 0 to 9, so a successful result is exactly eight
            // characters long.
            for (byte i = 0; i < 8; i++)
            {
                // Calculate the next password digit
                // Subtract the '0' to get an integer, apply the calculateArray and truncate to single digit.
                byte nextDigit = (byte) ((Byte.valueOf(String.valueOf(key.charAt(i))) - Byte.valueOf("0") + calculateArray[i]) % 10);
                candidateKey += String.valueOf(nextDigit);
            }
        }
        catch (Exception e)
        {
            candidateKey = "Error";
        }

        return candidateKey;
    }

    /**
     * Both ints go straight into GradientDrawable as colour values, so callers must pass resolved
     * ARGB colours, not R.color IDs. The toolbar must exist in the activity's current layout. It
     * then becomes the support action bar with its title hidden.
     */
    public static void setupToolBar(AppCompatActivity activity, int toolbarId, int topColorResource, int bottomColorResource) {
        int[] colors = {topColorResource, bottomColorResource};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        Toolbar toolbar = activity.findViewById(toolbarId);
        toolbar.setBackground(gd);
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Looks up the include's root by ID and hands it to the View overload.
     */
    public static Button setupButtonInInclude(Activity activity, int parentResourceId, String buttonText, int buttonImageResource, int imagePaddingInPixels) {
        View button = activity.findViewById(parentResourceId);
        return setupButtonInInclude(button, buttonText, buttonImageResource, imagePaddingInPixels);
    }

    /**
     * The included layout must contain views with IDs text, image and button; the returned button
     * is typed by inference from the call site. Padding is in raw pixels on all four sides, so dp
     * values need convertDPToPixel first.
     */
    public static Button setupButtonInInclude(View parentView, String buttonText, int buttonImageResource, int imagePaddingInPixels) {
        TextView buttonTextView = parentView.findViewById(R.id.text);
        ImageView buttonImageView = parentView.findViewById(R.id.image);

        buttonTextView.setText(buttonText);
        buttonImageView.setImageResource(buttonImageResource);
        buttonImageView.setPadding(imagePaddingInPixels, imagePaddingInPixels, imagePaddingInPixels, imagePaddingInPixels);

        return parentView.findViewById(R.id.button);
    }

    /**
     * Text size is taken in scaled pixels (sp), so it follows the user's font-size setting.
     */
    public static Button setupButtonInInclude(Activity activity, int parentResourceId, String buttonText, int buttonImageResource, int imagePaddingInPixels, float textSize) {
        Button button = setupButtonInInclude(activity, parentResourceId, buttonText, buttonImageResource, imagePaddingInPixels);
        TextView buttonTextView = getChildView(activity, parentResourceId, R.id.text);
        buttonTextView.setText(buttonText);
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return button;
    }

    /**
     * The parent ID scopes the search, so a child ID that recurs in several includes resolves to
     * the one under that parent. The cast to T is unchecked, so a mismatched type fails with
     * ClassCastException at the caller.
     */
    public static <T extends View> T getChildView(Activity activity, int parentResourceId, int childResourceId) {
        return activity.findViewById(parentResourceId).findViewById(childResourceId);
    }

    /**
     * View.findViewById also matches the view it is called on, so parentResourceId may be
     * parentView's own ID.
     */
    public static <T extends View> T getChildView(View parentView, int parentResourceId, int childResourceId) {
        return parentView.findViewById(parentResourceId).findViewById(childResourceId);
    }

    /**
     * finishAffinity closes this activity and those below it with the same affinity, and NEW_TASK
     * with CLEAR_TASK starts the target as the root of a fresh task, so Back cannot return.
     * AppCompatActivity extends FragmentActivity, so Java picks this more specific overload for
     * it.
     */
    public static void goToActivity(final AppCompatActivity activity, Class activityClass) {

        ActivityCompat.finishAffinity(activity);
        Intent intent = new Intent(activity, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_translate);
    }

    /**
     * Same navigation for activities that are not AppCompatActivity, with an explicit finish
     * before finishAffinity.
     */
    public static void goToActivity(final FragmentActivity activity, Class activityClass) {
        activity.finish();
        ActivityCompat.finishAffinity(activity);
        Intent intent = new Intent(activity, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_translate);
    }

    /**
     * Messages over 25 characters stay up longer: 26 characters get LENGTH_LONG, exactly 25 get
     * LENGTH_SHORT. Restyling assumes the default toast view is a LinearLayout whose first child
     * is its TextView.
     */
    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, message.length() > 25 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        TextView view = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        view.setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * Scales by the display density and rounds to the nearest pixel: 50 dp at density 2.0 gives
     * 100 px.
     */
    public static int convertDPToPixel(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * True only when an active network exists and reports connected. A missing ConnectivityManager
     * counts as offline.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return (activeNetwork != null && activeNetwork.isConnected());
        } else {
            return false;
        }
    }

    /**
     * Estimates 50 dp for the header plus 35 dp per data row, so rows of other heights are clipped
     * or leave gaps. With 4 rows at density 2.0: 100 + 70 × 4 = 380 px.
     */
    public static void updateTableViewHeight(Context context, TableView tableView) {
        int rows = tableView.getDataAdapter().getData().size();
        int heightPixels = Helper.convertDPToPixel(context, 50) + (Helper.convertDPToPixel(context, 35) * rows);
        ViewGroup.LayoutParams layoutParams = tableView.getLayoutParams();
        layoutParams.height = heightPixels;
        tableView.setLayoutParams(layoutParams);
        tableView.requestLayout();
    }

    /**
     * Sets the list's height to the sum of all its rows, so it need not scroll. A missing adapter
     * leaves the height unchanged.
     */
    public static void updateListViewHeight(Activity activity, ListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null) return;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();

        display.getSize(displaySize);

        int width = displaySize.x;

        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, list);
            item.setLayoutParams(new ViewGroup.LayoutParams(0,0));
            // Measured at the full width, as the list lays its rows out, so text wraps as shown.
            item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }

        // Example: three rows measured at 40 px with 2 px dividers give 120 + 2 × 2 = 124 px.
        ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
        // Dividers only sit between items, so an empty list has none
        layoutParams.height = totalHeight + (list.getDividerHeight() * Math.max(count - 1, 0));
        list.setLayoutParams(layoutParams);
    }

    /**
     * Callback that requestPermissions and checkPermissions run once permissions are settled.
     */
    public interface RunCode {
        void OnCodeRun();
    }

    /**
     * Shares its name with java.text.DateFormat, which is not imported here, so the unqualified
     * name in this file means this enum.
     */
    public enum DateFormat {
        HOUR_AND_MIN,
        DAY_HOUR_MIN,
        DATE,
        TIME,
        REVERSE_DATE_AND_TIME,
        DATE_AND_TIME,
        DATE_AND_SHORT_TIME,
        DAY_AND_MONTH,
        DATE_AND_TIME_WITH_UNDERSCORE
    }
}
