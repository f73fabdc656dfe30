/*
 * Shows a screen of farm weighing panels: actual weight, growth, animal weight, average weight and
 * average growth. Each panel is a MinkWeightObject that one of the Get… methods below fills from a
 * REST call. onCreate builds the panels and restores the drawer order and enabled flags from
 * shared preferences. It then runs setupData, which requests data for each enabled panel and
 * starts a thread that polls alarms once a minute. Each request is built on an AsyncTask thread,
 * and its JSON reply is parsed with Gson. The result is posted with runOnUiThread into its panel
 * or into the shared full-screen table or chart, which setAppSite switches to. Inner adapters back
 * the drawer, the picker dialogs and the interval list, and keep the selection flags that the
 * dialogs' OK buttons read back.
 */
package com.ixvinex.android.feedapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.gson.Gson;
import com.sortabletableview.recyclerview.TableView;
import com.sortabletableview.recyclerview.listeners.TableDataClickListener;
import com.sortabletableview.recyclerview.model.TableColumnWeightModel;
import com.ixvinex.android.feedapp.adapters.ActualWeightTableDataAdapter;
import com.ixvinex.android.feedapp.adapters.AnimalGrowthTableDataAdapter;
import com.ixvinex.android.feedapp.adapters.AnimalWeightTableDataAdapter;
import com.ixvinex.android.feedapp.adapters.AverageGrowthTableDataAdapter;
import com.ixvinex.android.feedapp.adapters.AverageWeightTableDataAdapter;
import com.ixvinex.android.feedapp.adapters.HeaderTableDataAdapter;
import com.ixvinex.android.feedapp.custom_views.CustomItemAdapter;
import com.ixvinex.android.feedapp.custom_views.CustomSlidingPaneLayout;
import com.ixvinex.android.feedapp.helpers.FileHelper;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.helpers.SettingsHelper;
import com.ixvinex.android.feedapp.helpers.WebserviceHelper;
import com.ixvinex.android.feedapp.objects.CustomItemObject;
import com.ixvinex.android.feedapp.objects.MinkWeightDatoIntervalObject;
import com.ixvinex.android.feedapp.objects.MinkWeightDrawerObject;
import com.ixvinex.android.feedapp.objects.MinkWeightObject;
import com.ixvinex.android.feedapp.objects.rest.ActualWeight;
import com.ixvinex.android.feedapp.objects.rest.Alarm;
import com.ixvinex.android.feedapp.objects.rest.Animal;
import com.ixvinex.android.feedapp.objects.rest.AnimalGrowth;
import com.ixvinex.android.feedapp.objects.rest.AnimalWeight;
import com.ixvinex.android.feedapp.objects.rest.AverageGrowth;
import com.ixvinex.android.feedapp.objects.rest.AverageWeight;
import com.ixvinex.android.feedapp.objects.rest.Cage;
import com.ixvinex.android.feedapp.objects.rest.LCI;
import com.ixvinex.android.feedapp.objects.rest.WeightInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Plays three listener roles. It takes view clicks from the drawer, refresh and alarm buttons, row
 * taps from the growth, animal weight and full-screen tables, and header button presses from every
 * MinkWeightObject panel created in onCreate.
 */
public class MinkWeightActivity extends AppCompatActivity implements View.OnClickListener,
        TableDataClickListener,
        MinkWeightObject.OnButtonClickListener {
    /**
     * Reads and writes shared preferences. It holds the drawer order under one key and the farm id
     * sent as FarmId with every request.
     */
    private FileHelper fileHelper;
    /**
     * Per-panel settings read and written by panel name and key. The keys used here are LciMac,
     * Animals, DateInterval and ShowType.
     */
    private SettingsHelper settingsHelper;
    private WebserviceHelper webserviceHelper;

    /**
     * Alarm polling thread. It is replaced by a new instance rather than restarted, because a Java
     * Thread can only be started once. setupData, onResume and SetAlarmAsRead each create one.
     */
    private GetAlarms getAlarms;
    /**
     * Live-update thread for the full-screen actual weight table. It stays null until full screen
     * is first requested. onPause, onDestroy, onBackPressed and a request error stop it.
     */
    private GetActualWeight getActualWeight;

    /**
     * Both time labels receive the same reply timestamp in GetActualWeight. getDataFromWebservice
     * hides the full-screen label before each fetch, so a stale time is not shown beside new data.
     */
    private TextView tvTimeActualWeight;
    private TextView tvTimeFullScreen;

    /**
     * Sliding pane that holds the drawer list. setAppSite allows swiping only in the Normal view,
     * so the drawer cannot be pulled over a full-screen table or chart.
     */
    private CustomSlidingPaneLayout splRoot;

    /**
     * Container of the five panel layouts. setMinkWeightObjectOrder changes their BELOW rules and
     * then re-lays it out.
     */
    private RelativeLayout rlScroller;
    /**
     * Host for the full-screen table and chart. setAppSite shows it only in the two full-screen
     * views.
     */
    private RelativeLayout rlFullScreen;

    private ListView lvDrawer;

    /**
     * The gender toggle and chart views for the full-screen chart. Each time a chart opens in full
     * screen, they are bound to a new temporary MinkWeightObject.
     */
    private View genderFullScreen;
    private View lineChartFullScreen;

    /**
     * One table reused for every full-screen listing. Each caller replaces its header adapter,
     * column model and data adapter before showing it. onResume checks its data adapter type to
     * know whether actual weight is up.
     */
    private TableView tableViewFullScreen;

    /**
     * The view currently shown. It is set only through setAppSite, and onBackPressed and onResume
     * branch on it.
     */
    private AppSite appSite;

    private ImageButton btnOpenDrawer;
    private ImageButton btnRefresh;
    private ImageButton btnAlarm;

    /**
     * Alarm count badge. It is hidden when a fetch returns no alarms.
     */
    private TextView tvNumberOfAlarms;
    private TextView toolbar_title;
    private Toolbar toolbar;

    private ScrollView scroller;

    /**
     * Holds the picker, settings or history dialog that was created last. The buttons of all of
     * these dismiss whatever this field holds at the moment of the click.
     */
    private AlertDialog alert;

    /**
     * Progress dialog for the requests that load a picker list or the alarm list. Each such
     * request overwrites the field with a new dialog.
     */
    private ProgressDialog dialog = null;

    // Objects
    private RelativeLayout rlActualWeight;
    /**
     * Panel containers. The drawer entries hold these, and setMinkWeightObjectOrder stacks them by
     * BELOW rules or hides them.
     */
    private RelativeLayout rlGrowth;
    private RelativeLayout rlAnimalWeight;
    private RelativeLayout rlAverageWeight;
    private RelativeLayout rlAverageGrowth;

    /**
     * Drawer list adapter. The order of its list is the on-screen panel order and the order saved
     * to preferences. setObjectState keeps enabled entries ahead of disabled ones.
     */
    private MinkWeightDrawerObjectAdapter minkWeightDrawerObjectAdapter;

    /**
     * One object per panel. Each owns its table, progress wheel and error view, and the two
     * average panels also own a chart and a gender toggle. setShowType switches each panel between
     * progress, table and chart.
     */
    private MinkWeightObject minkWeightObjectActualWeight;
    private MinkWeightObject minkWeightObjectGrowth;
    private MinkWeightObject minkWeightObjectAnimalWeight;
    private MinkWeightObject minkWeightObjectAverageWeight;
    private MinkWeightObject minkWeightObjectAverageGrowth;

    /**
     * Rebuilt every time the interval dialog opens. The dialog's OK button reads its selected row
     * and its globalFromDate and globalToDate.
     */
    private MinkWeightDatoIntervalObjectAdapter minkWeightDatoIntervalObjectAdapter;
    /**
     * The growth row tapped last, set in onDataClicked. The Growth branch of the interval dialog's
     * OK button takes its AnimalId, and the history dialog in GetAnimalGrowth shows its AnimalName
     * as header.
     */
    private AnimalGrowth globalAnimalGrowth;

    /**
     * Kept in fields because the dialog OK buttons read the selection flags from these adapters'
     * lists, and the row click handlers call notifyDataSetChanged on them.
     */
    private LCIAdapter lciAdapter;
    private AnimalAdapter animalAdapter;
    private AlarmAdapter alarmAdapter;

    //region <<< CREATE >>>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are looked up after setContentView inflates the layout; findViewById returns
        // null before that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mink_weight);

        // Helpers
        fileHelper = new FileHelper(this);
        // FileHelper and SettingsHelper both need the activity as context. The webservice helper
        // is created once here and reused by every request method below.
        settingsHelper = new SettingsHelper(this);
        webserviceHelper = new WebserviceHelper(this);
        Helper.setupToolBar(this, R.id.toolbar, 0xFF0070BB, 0xFF0A4EA3);

        // Controls
        toolbar = findViewById(R.id.toolbar);
        tvTimeActualWeight = findViewById(R.id.tvTimeActualWeight);
        tvTimeFullScreen = findViewById(R.id.tvTimeFullScreen);
        toolbar_title = findViewById(R.id.toolbar_title);
        tvNumberOfAlarms = findViewById(R.id.tvNumberOfAlarms);
        btnOpenDrawer = findViewById(R.id.btnOpenDrawer);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnAlarm = findViewById(R.id.btnAlarm);
        splRoot = findViewById(R.id.splRoot);
        lvDrawer = findViewById(R.id.lvDrawer);
        // The full-screen table sits inside an included container, so the TableView is looked up
        // inside that container by its generic tableView id.
        tableViewFullScreen = findViewById(R.id.tableViewFullScreen).findViewById(R.id.tableView);
        scroller = findViewById(R.id.scroller);

        rlAverageGrowth = findViewById(R.id.rlAverageGrowth);
        rlGrowth = findViewById(R.id.rlGrowth);
        rlActualWeight = findViewById(R.id.rlActualWeight);
        rlAnimalWeight = findViewById(R.id.rlAnimalWeight);
        rlAverageWeight = findViewById(R.id.rlAverageWeight);
        rlFullScreen = findViewById(R.id.rlFullScreen);
        rlScroller = findViewById(R.id.rlScroller);

        genderFullScreen = findViewById(R.id.genderFullScreen);
        lineChartFullScreen = findViewById(R.id.lineChartFullScreen);

        // Set onClick listener
        btnOpenDrawer.setOnClickListener(this);
        btnAlarm.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        // The full-screen table also sends its row taps to onDataClicked. A growth or animal
        // weight row therefore reacts the same in full screen as in its panel.
        tableViewFullScreen.addDataClickListener(this);

        // Mink Weight Objects
        minkWeightObjectActualWeight = new MinkWeightObject(MinkWeightActivity.this, MinkWeightObject.MinkWeightObjectName.ActualWeight, R.id.headerActualWeight, this);
        // Each panel gets a table with its column header texts and an empty data adapter, so the
        // table is valid before any data arrives. It also gets a hidden progress wheel and an
        // error view, and it starts in table mode.
        minkWeightObjectActualWeight.setupTableView(this, findViewById(R.id.tableViewActualWeight), 20, getResources().getString(R.string.cage), getResources().getString(R.string.weight_in_g));
        minkWeightObjectActualWeight.getTableView().setDataAdapter(new ActualWeightTableDataAdapter(this, new ArrayList<WeightInfo>()));
        minkWeightObjectActualWeight.setupProgressWheel(findViewById(R.id.progressActualWeight));
        minkWeightObjectActualWeight.setShowProgress(false);
        minkWeightObjectActualWeight.setupError(findViewById(R.id.errorActualWeight));
        // Only the actual weight panel gets a refresh bar. Its REFRESH button is the only REFRESH
        // case handled in onButtonClick.
        minkWeightObjectActualWeight.setupRefreshBar(R.id.refreshBarActualWeight);
        minkWeightObjectActualWeight.setShowType(SettingsHelper.ShowType.TABLE);

        minkWeightObjectGrowth = new MinkWeightObject(MinkWeightActivity.this, MinkWeightObject.MinkWeightObjectName.Growth, R.id.headerGrowth, this);
        minkWeightObjectGrowth.setupTableView(this, findViewById(R.id.tableViewGrowth), 20, getResources().getString(R.string.animals), getResources().getString(R.string.growth_in_g));
        minkWeightObjectGrowth.getTableView().setDataAdapter(new AnimalGrowthTableDataAdapter(this, new ArrayList<AnimalGrowth>()));
        // Only the growth and animal weight panels send row taps to onDataClicked. A growth tap
        // opens that animal's history, and an animal weight tap on a row with an alarm opens the
        // alarm list.
        minkWeightObjectGrowth.getTableView().addDataClickListener(this);
        minkWeightObjectGrowth.setupProgressWheel(findViewById(R.id.progressGrowth));
        minkWeightObjectGrowth.setShowProgress(false);
        minkWeightObjectGrowth.setupError(findViewById(R.id.errorGrowth));
        minkWeightObjectGrowth.setShowType(SettingsHelper.ShowType.TABLE);

        minkWeightObjectAnimalWeight = new MinkWeightObject(MinkWeightActivity.this, MinkWeightObject.MinkWeightObjectName.AnimalWeight, R.id.headerAnimalWeight, this);
        minkWeightObjectAnimalWeight.setupTableView(this, findViewById(R.id.tableViewAnimalWeight), 15, getResources().getString(R.string.animals), getResources().getString(R.string.cage), getResources().getString(R.string.weight_in_g), getResources().getString(R.string.time));
        minkWeightObjectAnimalWeight.getTableView().setDataAdapter(new AnimalWeightTableDataAdapter(this, new ArrayList<AnimalWeight>()));
        minkWeightObjectAnimalWeight.getTableView().addDataClickListener(this);
        minkWeightObjectAnimalWeight.setupProgressWheel(findViewById(R.id.progressAnimalWeight));
        minkWeightObjectAnimalWeight.setShowProgress(false);
        minkWeightObjectAnimalWeight.setupError(findViewById(R.id.errorAnimalWeight));
        minkWeightObjectAnimalWeight.setShowType(SettingsHelper.ShowType.TABLE);

        minkWeightObjectAverageGrowth = new MinkWeightObject(MinkWeightActivity.this, MinkWeightObject.MinkWeightObjectName.AverageGrowth, R.id.headerAverageGrowth, this);
        // The two average panels also get a gender toggle and a line chart. Their MALE and FEMALE
        // buttons flip the panel's hide flags in onButtonClick.
        minkWeightObjectAverageGrowth.setupGender(R.id.genderAverageGrowth);
        minkWeightObjectAverageGrowth.setupTableView(this, findViewById(R.id.tableViewAverageGrowth), 17, getResources().getString(R.string.date), getResources().getString(R.string.male_in_g), getResources().getString(R.string.female_in_g));
        minkWeightObjectAverageGrowth.getTableView().setDataAdapter(new AverageGrowthTableDataAdapter(this, new ArrayList<AverageGrowth>()));
        minkWeightObjectAverageGrowth.setupLineChart(findViewById(R.id.lineChartAverageGrowth));
        minkWeightObjectAverageGrowth.setupProgressWheel(findViewById(R.id.progressAverageGrowth));
        minkWeightObjectAverageGrowth.setShowProgress(false);
        minkWeightObjectAverageGrowth.setupError(findViewById(R.id.errorAverageGrowth));
        minkWeightObjectAverageGrowth.setShowType(SettingsHelper.ShowType.TABLE);

        minkWeightObjectAverageWeight = new MinkWeightObject(MinkWeightActivity.this, MinkWeightObject.MinkWeightObjectName.AverageWeight, R.id.headerAverageWeight, this);
        minkWeightObjectAverageWeight.setupTableView(this, findViewById(R.id.tableViewAverageWeight), 17, getResources().getString(R.string.date), getResources().getString(R.string.male_in_g), getResources().getString(R.string.female_in_g));
        minkWeightObjectAverageWeight.getTableView().setDataAdapter(new AverageWeightTableDataAdapter(this, new ArrayList<AverageWeight>()));
        minkWeightObjectAverageWeight.setupGender(R.id.genderAverageWeight);
        minkWeightObjectAverageWeight.setupLineChart(findViewById(R.id.lineChartAverageWeight));
        minkWeightObjectAverageWeight.setupProgressWheel(findViewById(R.id.progressAverageWeight));
        minkWeightObjectAverageWeight.setShowProgress(false);
        minkWeightObjectAverageWeight.setupError(findViewById(R.id.errorAverageWeight));
        minkWeightObjectAverageWeight.setShowType(SettingsHelper.ShowType.TABLE);

        // Draw the mink weight objects list
        MinkWeightDrawerObject averageGrowthDrawerObject = new MinkWeightDrawerObject(R.drawable.icon_average_growth, getString(R.string.average_growth), rlAverageGrowth, MinkWeightObject.MinkWeightObjectName.AverageGrowth);
        // Each drawer entry ties an icon, a title and the panel's layout to its panel name. The
        // enum name is also the key in the saved order map.
        MinkWeightDrawerObject growthDrawerObject = new MinkWeightDrawerObject(R.drawable.icon_growth, getString(R.string.growth), rlGrowth,  MinkWeightObject.MinkWeightObjectName.Growth);
        MinkWeightDrawerObject actualWeightDrawerObject = new MinkWeightDrawerObject(R.drawable.icon_actual_weight, getString(R.string.actual_weight), rlActualWeight,  MinkWeightObject.MinkWeightObjectName.ActualWeight);
        MinkWeightDrawerObject animalWeightDrawerObject = new MinkWeightDrawerObject(R.drawable.icon_animal_weight, getString(R.string.animal_weight), rlAnimalWeight,  MinkWeightObject.MinkWeightObjectName.AnimalWeight);
        MinkWeightDrawerObject averageWeightDrawerObject = new MinkWeightDrawerObject(R.drawable.icon_average_weight, getString(R.string.average_weight), rlAverageWeight,  MinkWeightObject.MinkWeightObjectName.AverageWeight);

        // Saved map from panel name to a value holding a position and an enabled flag separated by
        // ';'. It is written by setMinkWeightObjectOrder, for example AverageGrowth maps to
        // "0;true". The two integer resources give the index of each field.
        HashMap<String, String> properties = fileHelper.getPropertiesFromSharedPreferences(getString(R.string.key_mink_weight_drawer_object_list));
        if (properties.size() != 0) {
            ArrayList<MinkWeightDrawerObject> minkWeightDrawerObjectArrayList = new ArrayList<>();

            // Rebuilds the list in saved order. For each position i it scans all entries for the
            // one whose saved position is i, so five entries take 25 checks. An entry with a
            // position of size or more never matches and is left out, and two entries with the
            // same position are both added in map order.
            for (int i=0; i<properties.size(); i++) {
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    // The value is split on ';' and the position field parsed with
                    // Integer.valueOf. A non-numeric field throws NumberFormatException.
                    int id = Integer.valueOf(entry.getValue().split(Pattern.quote(";"))[getResources().getInteger(R.integer.key_mink_drawer_object_position)]);
                    // Boolean.valueOf yields true only for "true", ignoring case, so any other
                    // text leaves the panel disabled.
                    boolean selected = Boolean.valueOf(entry.getValue().split(Pattern.quote(";"))[getResources().getInteger(R.integer.key_mink_drawer_object_is_enabled)]);

                    if (id == i) {
                        // Map keys are matched back to the enum by exact name, so a renamed enum
                        // constant no longer matches its saved key and valueOf throws.
                        switch (MinkWeightObject.MinkWeightObjectName.valueOf(entry.getKey())) {
                            case AverageGrowth:
                                averageGrowthDrawerObject.setEnabled(selected);
                                minkWeightDrawerObjectArrayList.add(averageGrowthDrawerObject);
                                break;
                            case Growth:
                                growthDrawerObject.setEnabled(selected);
                                minkWeightDrawerObjectArrayList.add(growthDrawerObject);
                                break;
                            case ActualWeight:
                                actualWeightDrawerObject.setEnabled(selected);
                                minkWeightDrawerObjectArrayList.add(actualWeightDrawerObject);
                                break;
                            case AnimalWeight:
                                animalWeightDrawerObject.setEnabled(selected);
                                minkWeightDrawerObjectArrayList.add(animalWeightDrawerObject);
                                break;
                            case AverageWeight:
                                averageWeightDrawerObject.setEnabled(selected);
                                minkWeightDrawerObjectArrayList.add(averageWeightDrawerObject);
                                break;
                        }
                    }
                }
            }

            // The drawer adapter takes the rebuilt list as its list, so later reorders act on this
            // same list.
            minkWeightDrawerObjectAdapter = new MinkWeightDrawerObjectAdapter(MinkWeightActivity.this, minkWeightDrawerObjectArrayList);
        } else {
            // Set a default list
            ArrayList<MinkWeightDrawerObject> minkWeightDrawerObjectArrayList = new ArrayList<>();
            // With nothing saved, all five entries are listed in this fixed order, without setting
            // their enabled flags here.
            minkWeightDrawerObjectArrayList.add(averageGrowthDrawerObject);
            minkWeightDrawerObjectArrayList.add(growthDrawerObject);
            minkWeightDrawerObjectArrayList.add(actualWeightDrawerObject);
            minkWeightDrawerObjectArrayList.add(animalWeightDrawerObject);
            minkWeightDrawerObjectArrayList.add(averageWeightDrawerObject);

            minkWeightDrawerObjectAdapter = new MinkWeightDrawerObjectAdapter(MinkWeightActivity.this, minkWeightDrawerObjectArrayList);
        }

        // The adapter must be set before setMinkWeightObjectOrder and setupData, because both walk
        // minkWeightDrawerObjectAdapter.list.
        lvDrawer.setAdapter(minkWeightDrawerObjectAdapter);
        // Passing true sets the BELOW rules and visibility and saves the order, but skips
        // invalidating and re-laying out rlScroller. After this, onCreate loads the data, fetches
        // alarms (with the list dialog if the launching intent carries ShowAlarms) and shows the
        // Normal view.
        setMinkWeightObjectOrder(true);

        // Setup data
        setupData();

        // Check for alarms
        if (getIntent().getBooleanExtra("ShowAlarms", false))
            GetAlarms(true, false);
        else
            GetAlarms(false, true);

        // Show site
        setAppSite(AppSite.Normal);
    }

    //endregion

    //region <<< OPTIONS >>>

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled. It goes through onBackPressed, so a
        // full-screen view returns to Normal instead of the activity closing. Every item is
        // reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return true;
    }

    //endregion

    //region <<< LIFECYCLE >>>

    @Override
    protected void onDestroy() {
        // interruptThread clears each thread's loop flag and wakes it from its sleep, so neither
        // thread keeps calling the webservice after the activity is gone.
        super.onDestroy();

        if (getActualWeight != null) getActualWeight.interruptThread();
        if (getAlarms != null) getAlarms.interruptThread();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // On pause both threads stop. onResume restarts the alarm poller, and the actual weight
        // poller only if its full-screen table is still showing.
        if (getActualWeight != null) getActualWeight.interruptThread();
        if (getAlarms != null) getAlarms.interruptThread();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts live updates only when the full-screen table shows actual weight data and no
        // update thread is alive. A full-screen table of other data is left as it is.
        if (appSite == AppSite.FullScreen_TableView && tableViewFullScreen.getDataAdapter() instanceof ActualWeightTableDataAdapter && (getActualWeight == null || !getActualWeight.isAlive())) {
            getDataFromWebservice(MinkWeightObject.MinkWeightObjectName.ActualWeight, true);
        }

        // After onPause the old poller's run flag is false. A new thread replaces it, because a
        // finished Thread cannot be started again.
        if (!getAlarms.run) {
            getAlarms = new GetAlarms();
            getAlarms.start();
        }
    }

    /**
     * Posts the alarm notification with id 222. cancelNotification removes it by the same id, so
     * the two must stay equal. Tapping it opens this activity with ShowAlarms=true, which onCreate
     * turns into the alarm dialog.
     */
    public static void showNotification(Context context, int numberOfAlarms) {
        // Create a notification manager object.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same channel id goes to the builder below. From API 26 a notification is posted only
        // on a channel that exists, hence the creation step.
        String channelId = "mink_channel_01";

        // Notification channels are only available in OREO and higher.
        // So, add a check on SDK version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && notificationManager != null) {
            // Create a NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "MINK vejning", NotificationManager.IMPORTANCE_HIGH);

            // Creating a channel that already exists does not make a second one; it only updates
            // its name and description. Calling this on every notification is therefore allowed.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(context, MinkWeightActivity.class);
        intent.putExtra("ShowAlarms", true);

        // Request code 222 with FLAG_UPDATE_CURRENT reuses one PendingIntent for repeated alarms
        // and refreshes its extras. Tapping a later notification still carries ShowAlarms=true.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 222,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 26 the channel's own settings decide the sound; setSound only matters on older
        // versions.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Create the notification
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon_alarm)
                .setContentTitle(context.getString(R.string.alarm))
                .setContentText(String.format(context.getString(R.string.you_have_alarms), String.valueOf(numberOfAlarms)))
                .setColor(0xF7E73B25)
                .setContentIntent(contentIntent)
                .setChannelId(channelId)
                .setSound(sound);

        // Posting again with id 222 replaces the earlier alarm notification instead of adding
        // another. For example, a count of 3 replaces an older count of 2.
        if (notificationManager != null)
            notificationManager.notify(222, notifyBuilder.build());
    }

    /**
     * Removes the notification posted with id 222 by showNotification. Unlike showNotification it
     * does not check the manager for null.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(222);
    }

    //endregion

    //region <<< ALARMS >>>

    private class GetAlarms extends Thread {
        /**
         * Loop flag read at the start of each round. interruptThread clears it, and onResume reads
         * it to decide whether a new poller is needed.
         */
        boolean run;

        GetAlarms () {
            run = true;
        }

        /**
         * Polls once at once and then every 60 000 ms, which is one minute, with both GetAlarms
         * flags false. Only the badge count updates and no dialog opens. When offline a round is
         * skipped here, so the poller does not show GetAlarms' toast every minute.
         */
        public void run () {
            while (run) {
                if (Helper.isConnected(getApplicationContext()))
                    GetAlarms(false, false);

                try {
                    // An interrupt during the sleep ends the loop at once, so stopping the poller
                    // does not wait out the rest of the minute.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        /**
         * Clears the flag before interrupting. If the interrupt arrives while a round is running
         * rather than sleeping, the loop still ends at the next check of run.
         */
        void interruptThread () {
            run = false;
            this.interrupt();
        }
    }

    //endregion

    //region <<< GET SETTINGS >>>

    private void setupData() {
        // Starts a poller only if none is alive. Pressing refresh, which also calls setupData,
        // therefore does not add a second one.
        if (getAlarms == null || !getAlarms.isAlive()) {
            getAlarms = new GetAlarms();
            getAlarms.start();
        }

        // Requests data only for enabled panels, in drawer order. A disabled panel keeps what it
        // last showed until it is enabled, when setObjectState fetches it.
        for (MinkWeightDrawerObject minkWeightDrawerObject : minkWeightDrawerObjectAdapter.list) {
            if (minkWeightDrawerObject.isEnabled()) {
                switch (minkWeightDrawerObject.getMinkWeightObjectName()) {
                    case ActualWeight:
                        getDataFromWebservice(MinkWeightObject.MinkWeightObjectName.ActualWeight, false);
                        break;
                    case AverageGrowth:
                        getDataFromWebservice(MinkWeightObject.MinkWeightObjectName.AverageGrowth, false);
                        break;
                    case Growth:
                        getDataFromWebservice(MinkWeightObject.MinkWeightObjectName.Growth, false);
                        break;
                    case AverageWeight:
                        getDataFromWebservice(MinkWeightObject.MinkWeightObjectName.AverageWeight, false);
                        break;
                    case AnimalWeight:
                        getDataFromWebservice(MinkWeightObject.MinkWeightObjectName.AnimalWeight, false);
                        break;
                }
            }
        }
    }

    /**
     * Hides every view first and then shows only those of the chosen view. Any new view state must
     * list all views it shows in its own case. Normal and the table view lock portrait, and the
     * chart view locks landscape.
     */
    private void setAppSite(AppSite s) {
        appSite = s;

        scroller.setVisibility(View.GONE);
        tableViewFullScreen.setVisibility(View.GONE);
        rlFullScreen.setVisibility(View.GONE);
        genderFullScreen.setVisibility(View.GONE);
        lineChartFullScreen.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        btnOpenDrawer.setVisibility(View.VISIBLE);

        // The up arrow is off unless one of the two full-screen cases turns it on.
        // onOptionsItemSelected maps it to onBackPressed.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Normal shows the toolbar, the panel scroller and the right-hand buttons, and allows
        // drawer swipes. The toolbar title is reset here because the full-screen fetches put the
        // panel name into it.
        switch (appSite) {
            case Normal:
                splRoot.setSwipeEnabled(true);
                toolbar_title.setText(getString(R.string.mink_weight).toUpperCase());
                toolbar.setVisibility(View.VISIBLE);
                scroller.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                findViewById(R.id.rlToolbarRightButtons).setVisibility(View.VISIBLE);
                break;
            case FullScreen_LineChart:
                if (getSupportActionBar() != null)
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                splRoot.setSwipeEnabled(false);
                rlFullScreen.setVisibility(View.VISIBLE);
                genderFullScreen.setVisibility(View.VISIBLE);
                lineChartFullScreen.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                findViewById(R.id.rlToolbarRightButtons).setVisibility(View.GONE);
                break;
            case FullScreen_TableView:
                if (getSupportActionBar() != null)
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // The full-screen table hides the drawer button but keeps the toolbar for the
                // title. The full-screen chart case never shows the toolbar again after it is
                // hidden above.
                btnOpenDrawer.setVisibility(View.GONE);

                splRoot.setSwipeEnabled(false);
                toolbar.setVisibility(View.VISIBLE);
                rlFullScreen.setVisibility(View.VISIBLE);
                tableViewFullScreen.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                findViewById(R.id.rlToolbarRightButtons).setVisibility(View.GONE);
                break;
        }

        // Asks for the options menu to be rebuilt after the up-arrow change.
        invalidateOptionsMenu();
    }

    /**
     * Reads each panel's saved settings and starts its fetch. A panel whose required setting is
     * missing or empty is left untouched: actual weight needs LciMac, and growth and animal weight
     * need Animals. The two average panels fall back to the last week in table mode.
     */
    private void getDataFromWebservice(MinkWeightObject.MinkWeightObjectName minkWeightObjectName, boolean isFullScreen) {
        String value;
        // The full-screen time label is hidden before every fetch. Only an actual weight reply
        // shows it again with its timestamp.
        tvTimeFullScreen.setVisibility(View.GONE);

        switch (minkWeightObjectName) {
            case ActualWeight:
                value = settingsHelper.getSettingsValue(minkWeightObjectName, "LciMac");

                // matches("") is true only for the empty string, so this and the similar checks
                // below are emptiness tests.
                if (value != null && !value.matches("")) {
                    // In full screen a one-second polling thread starts, unless one is already
                    // alive, so a second press does not start a second loop. In the panel a single
                    // fetch runs.
                    if (isFullScreen) {
                        if (getActualWeight == null || !getActualWeight.isAlive()) {
                            getActualWeight = new GetActualWeight(value);
                            getActualWeight.start();
                        }
                    } else {
                        GetActualWeight(value, false);
                    }
                }

                break;
            case AverageGrowth:
                Date toDate;
                Date fromDate;

                // Two-element list in the order [from, to], from getSavedDatoIntervalSettings.
                ArrayList<Date> dates = getSavedDatoIntervalSettings(settingsHelper.getSettingsValue(minkWeightObjectName, "DateInterval"));
                fromDate = dates.get(0);
                toDate = dates.get(1);

                value = settingsHelper.getSettingsValue(minkWeightObjectName, "ShowType");
                // Both dates go to the service formatted as yyyy-MM-dd'T'HH:mm:ss. A ShowType
                // saved as CHART draws the chart, and anything empty draws the table.
                GetAverageGrowth(value != null && !value.matches("") ? SettingsHelper.ShowType.valueOf(value) : SettingsHelper.ShowType.TABLE, Helper.formatDate(fromDate, "yyyy-MM-dd'T'HH:mm:ss"), Helper.formatDate(toDate, "yyyy-MM-dd'T'HH:mm:ss"), isFullScreen);

                break;
            case Growth:
                value = settingsHelper.getSettingsValue(minkWeightObjectName, "Animals");

                // The saved Animals text is in Arrays.toString form, for example "[3, 7]", and is
                // turned back into {3, 7} before the request.
                if (value != null && !value.matches(""))
                    GetGrowth(convertStringIntArrayToIntArray(value));

                break;
            case AverageWeight:
                dates = getSavedDatoIntervalSettings(settingsHelper.getSettingsValue(minkWeightObjectName, "DateInterval"));
                fromDate = dates.get(0);
                toDate = dates.get(1);

                value = settingsHelper.getSettingsValue(minkWeightObjectName, "ShowType");
                GetAverageWeight(value != null && !value.matches("") ? SettingsHelper.ShowType.valueOf(value) : SettingsHelper.ShowType.TABLE, Helper.formatDate(fromDate, "yyyy-MM-dd'T'HH:mm:ss"), Helper.formatDate(toDate, "yyyy-MM-dd'T'HH:mm:ss"), isFullScreen);

                break;
            case AnimalWeight:
                value = settingsHelper.getSettingsValue(minkWeightObjectName, "Animals");

                if (value != null && !value.matches(""))
                    GetAnimalsWeight(convertStringIntArrayToIntArray(value));

                break;
        }
    }

    /**
     * Only actual weight runs a background thread that can be stopped. The other panels make
     * one-shot requests that run to completion.
     */
    private void stopGettingDataFromWebservice(MinkWeightObject.MinkWeightObjectName minkWeightObjectName) {
        switch (minkWeightObjectName) {
            case ActualWeight:
                if (getActualWeight != null) {
                    getActualWeight.interruptThread();
                }
                break;
        }
    }

    /** Converts a string like [0,0,0] to a int array **/
    private int[] convertStringIntArrayToIntArray(String valueString) {
        // The brackets are removed before splitting, so "[3, 7]" becomes "3, 7", then {"3", " 7"}
        // after the split, then {3, 7} after trim and parse.
        valueString = valueString.replace("[", "");
        valueString = valueString.replace("]", "");

        // Splitting "[]" after the brackets are removed gives one empty piece. The loop turns that
        // into 0, so an empty list becomes {0}.
        String[] valueStringArray = valueString.split(Pattern.quote(","));

        int[] array = new int[valueStringArray.length];
        for (int i=0; i<valueStringArray.length; i++) {
            // Empty pieces become 0, and a non-numeric piece makes Integer.valueOf throw
            // NumberFormatException.
            array[i] = Integer.valueOf(valueStringArray[i].trim().matches("") ? "0" : valueStringArray[i].trim());
        }

        return array;
    }

    //endregion

    //region <<< SET SETTINGS >>>

    @SuppressLint("InflateParams")
    private void showDateIntervalSettings(final MinkWeightObject.MinkWeightObjectName minkWeightObjectName) {
        // Builds and shows the settings dialog for one panel. All three callers get the interval
        // list, and the average panels also get a table or chart choice. For Growth the dialog is
        // opened from a tapped row, saves nothing, and its OK shows that animal's history.
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Without an inflater from the system no dialog is shown and nothing changes.
        if (layoutInflater == null)
            return;

        // Inflated with a null parent, because the view is handed to AlertDialog.Builder.setView
        // and not attached to a layout here.
        final View vDialog = layoutInflater.inflate(R.layout.dialog_mink_weight_settings, null);

        // The saved DateInterval text. It stays null for Growth, so the interval list below starts
        // with one week selected and the default dates.
        String settings = null;
        String value;

        TextView tv = vDialog.findViewById(R.id.header);
        final RadioGroup rgShowType = vDialog.findViewById(R.id.rgShowType);
        final ListView lv = vDialog.findViewById(R.id.list);
        Button btn = vDialog.findViewById(R.id.btn);

        SettingsHelper.ShowType showType;

        switch (minkWeightObjectName) {
            // Growth has no table or chart choice, so the radio group and both section labels are
            // hidden and the header shows the interval title.
            case Growth:
                TextView tvDateInterval = vDialog.findViewById(R.id.tvDateInterval);
                TextView tvShowType = vDialog.findViewById(R.id.tvShowType);

                tv.setText(getResources().getString(R.string.date_interval));

                rgShowType.setVisibility(View.GONE);
                tvShowType.setVisibility(View.GONE);
                tvDateInterval.setVisibility(View.GONE);
                break;
            case AverageGrowth:
            case AverageWeight:
                settings = settingsHelper.getSettingsValue(minkWeightObjectName, "DateInterval");
                value = settingsHelper.getSettingsValue(minkWeightObjectName, "ShowType");
                // Preselects the saved mode. With nothing saved the table button is checked, which
                // matches the TABLE fallback in getDataFromWebservice.
                showType = value != null && !value.matches("") ? SettingsHelper.ShowType.valueOf(value) : SettingsHelper.ShowType.TABLE;

                switch (showType) {
                    case TABLE:
                        RadioButton radioButtonTable = vDialog.findViewById(R.id.rbTable);
                        radioButtonTable.setChecked(true);
                        break;
                    case CHART:
                        RadioButton radioButtonChart = vDialog.findViewById(R.id.rbChart);
                        radioButtonChart.setChecked(true);
                        break;
                }

                tv.setText(getResources().getString(R.string.settings));
                break;
        }

        btn.setText(getString(R.string.ok));

        // Listeners
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsHelper.ShowType showType;

                // Reads the label of the checked radio button and compares it to the chart string.
                // matches treats that string as a regular expression, and any label that does not
                // match counts as table.
                RadioButton radioButton = vDialog.findViewById(rgShowType.getCheckedRadioButtonId());

                showType = radioButton.getText().toString().matches(getResources().getString(R.string.chart)) ? SettingsHelper.ShowType.CHART : SettingsHelper.ShowType.TABLE;

                switch (minkWeightObjectName) {
                    case AverageGrowth:
                    case AverageWeight:
                        // Only the average panels save the chosen mode, under ShowType. Growth's
                        // choice is only used for this one request.
                        settingsHelper.saveSettingsValue(minkWeightObjectName, "ShowType", showType.name());
                        break;
                }

                MinkWeightDatoIntervalObject minkWeightDatoIntervalObject = null;

                // Finds the selected interval row. The rows are built with exactly one selected,
                // and the row click handler keeps it that way, so the loop always ends on a row.
                for (MinkWeightDatoIntervalObject datoIntervalObject : minkWeightDatoIntervalObjectAdapter.list) {
                    if (datoIntervalObject.isSelected()) {
                        minkWeightDatoIntervalObject = datoIntervalObject;
                        break;
                    }
                }

                MinkWeightDatoIntervalObject.DatoInterval datoInterval = minkWeightDatoIntervalObject.getDatoInterval();
                Date fromDate;
                Date toDate;

                // Starts from the adapter's dates, which the date pickers update. The preset
                // intervals overwrite fromDate below, and toDate is reset to now.
                fromDate = minkWeightDatoIntervalObjectAdapter.globalFromDate;
                toDate = minkWeightDatoIntervalObjectAdapter.globalToDate;

                switch (minkWeightObjectName) {
                    case AverageGrowth:
                    case AverageWeight:
                        // UserDefined saves "UserDefined;from;to" with dd-MM-yyyy dates, and
                        // presets save only the name, such as "OneMonth".
                        // getSavedDatoIntervalSettings and this dialog both parse that format.
                        if (datoInterval == MinkWeightDatoIntervalObject.DatoInterval.UserDefined)
                            settingsHelper.saveSettingsValue(minkWeightObjectName, "DateInterval", datoInterval.name() + ";" + Helper.formatDate(fromDate, "dd-MM-yyyy") + ";" + Helper.formatDate(toDate, "dd-MM-yyyy"));
                        else
                            settingsHelper.saveSettingsValue(minkWeightObjectName, "DateInterval", datoInterval.name());

                        break;
                }

                // Create a calendar object that will convert the date and
                // time value in milliseconds to date.
                Calendar toCalendar = Calendar.getInstance();
                // The end of the range defaults to now. Only UserDefined replaces it with the
                // picked date.
                toDate = toCalendar.getTime();

                Calendar fromCalendar = Calendar.getInstance();

                // Each preset goes back one day and then by the interval. From today, OneWeek
                // starts 8 days ago, TwoWeeks 15 days ago, and OneQuarter one day and three months
                // back, each ending now.
                switch (datoInterval) {
                    case OneWeek:
                        fromCalendar.add(Calendar.DAY_OF_YEAR, -1);
                        fromCalendar.add(Calendar.WEEK_OF_YEAR, -1);
                        fromDate = fromCalendar.getTime();

                        break;
                    case TwoWeeks:
                        fromCalendar.add(Calendar.DAY_OF_YEAR, -1);
                        fromCalendar.add(Calendar.WEEK_OF_YEAR, -2);
                        fromDate = fromCalendar.getTime();

                        break;
                    case OneMonth:
                        fromCalendar.add(Calendar.DAY_OF_YEAR, -1);
                        fromCalendar.add(Calendar.MONTH, -1);
                        fromDate = fromCalendar.getTime();

                        break;
                    case OneQuarter:
                        fromCalendar.add(Calendar.DAY_OF_YEAR, -1);
                        fromCalendar.add(Calendar.MONTH, -3);
                        fromDate = fromCalendar.getTime();

                        break;
                    case UserDefined:
                        // The picked end date replaces now. The start is still globalFromDate,
                        // taken from the adapter above.
                        toDate = minkWeightDatoIntervalObjectAdapter.globalToDate;

                        break;
                }

                // Call the appropriate webservice for updating the layout with the new selected date interval
                switch (minkWeightObjectName) {
                    // The average panels refetch into their panel with the chosen mode, never in
                    // full screen. Growth opens a history dialog for the animal in
                    // globalAnimalGrowth instead of changing the growth panel.
                    case AverageGrowth:
                        GetAverageGrowth(showType, Helper.formatDate(fromDate, "yyyy-MM-dd'T'HH:mm:ss"), Helper.formatDate(toDate, "yyyy-MM-dd'T'HH:mm:ss"), false);

                        break;
                    case Growth:
                        GetAnimalGrowth(globalAnimalGrowth.AnimalId, Helper.formatDate(fromDate, "yyyy-MM-dd'T'HH:mm:ss"), Helper.formatDate(toDate, "yyyy-MM-dd'T'HH:mm:ss"));

                        break;
                    case AverageWeight:
                        GetAverageWeight(showType, Helper.formatDate(fromDate, "yyyy-MM-dd'T'HH:mm:ss"), Helper.formatDate(toDate, "yyyy-MM-dd'T'HH:mm:ss"), false);

                        break;
                }

                alert.dismiss();
            }
        });

        // Rebuilds the five interval rows with the saved one selected. Only the UserDefined row is
        // built with the three-argument constructor; getView shows the date fields only for a
        // selected row whose isShowingCustomInterval is true.
        if (settings != null && !settings.matches("")) {
            String[] values = settings.split(Pattern.quote(";"));

            Date fromDate;
            Date toDate = null;
            MinkWeightDatoIntervalObject.DatoInterval myDatoInterval;

            // Default picker range: the end is yesterday and the start a week before that. From
            // today that covers 8 days ago to 1 day ago.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -1);
            toDate = cal.getTime();

            // values[0] is the interval name. valueOf throws IllegalArgumentException for text
            // that is not one of the five names.
            myDatoInterval = MinkWeightDatoIntervalObject.DatoInterval.valueOf(values[0]);

            // Set the list of DateInterval object with the selected DateInterval
            ArrayList<MinkWeightDatoIntervalObject> datoIntervalObjects = new ArrayList<>();
            datoIntervalObjects.add(new MinkWeightDatoIntervalObject(MinkWeightDatoIntervalObject.DatoInterval.OneWeek, myDatoInterval == MinkWeightDatoIntervalObject.DatoInterval.OneWeek));
            datoIntervalObjects.add(new MinkWeightDatoIntervalObject(MinkWeightDatoIntervalObject.DatoInterval.TwoWeeks, myDatoInterval == MinkWeightDatoIntervalObject.DatoInterval.TwoWeeks));
            datoIntervalObjects.add(new MinkWeightDatoIntervalObject(MinkWeightDatoIntervalObject.DatoInterval.OneMonth, myDatoInterval == MinkWeightDatoIntervalObject.DatoInterval.OneMonth));
            datoIntervalObjects.add(new MinkWeightDatoIntervalObject(MinkWeightDatoIntervalObject.DatoInterval.OneQuarter, myDatoInterval == MinkWeightDatoIntervalObject.DatoInterval.OneQuarter));
            datoIntervalObjects.add(new MinkWeightDatoIntervalObject(MinkWeightDatoIntervalObject.DatoInterval.UserDefined, true, myDatoInterval == MinkWeightDatoIntervalObject.DatoInterval.UserDefined));

            if (myDatoInterval == MinkWeightDatoIntervalObject.DatoInterval.UserDefined) {
                // A saved UserDefined setting replaces both defaults with its own dates: values[1]
                // is the start and values[2] the end.
                toDate = Helper.parseDateString(values[2], "dd-MM-yyyy");
                fromDate = Helper.parseDateString(values[1], "dd-MM-yyyy");
            } else {
                // The calendar already stands one day back, so one more week gives the start 8
                // days ago.
                cal.add(Calendar.WEEK_OF_YEAR, -1);
                fromDate = cal.getTime();
            }

            minkWeightDatoIntervalObjectAdapter = new MinkWeightDatoIntervalObjectAdapter(MinkWeightActivity.this, datoIntervalObjects, fromDate, toDate);
        } else {
            ArrayList<MinkWeightDatoIntervalObject> datoIntervalObjects = new ArrayList<>();
            // With nothing saved, OneWeek is preselected and the pickers get the same
            // 8-to-1-days-ago defaults as above.
            datoIntervalObjects.add(new MinkWeightDatoIntervalObject(MinkWeightDatoIntervalObject.DatoInterval.OneWeek, true));
            datoIntervalObjects.add(new MinkWeightDatoIntervalObject(MinkWeightDatoIntervalObject.DatoInterval.TwoWeeks, false));
            datoIntervalObjects.add(new MinkWeightDatoIntervalObject(MinkWeightDatoIntervalObject.DatoInterval.OneMonth, false));
            datoIntervalObjects.add(new MinkWeightDatoIntervalObject(MinkWeightDatoIntervalObject.DatoInterval.OneQuarter, false));
            datoIntervalObjects.add(new MinkWeightDatoIntervalObject(MinkWeightDatoIntervalObject.DatoInterval.UserDefined, true, false));

            Date toDate;
            Date fromDate;

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -1);
            toDate = cal.getTime();

            cal.add(Calendar.WEEK_OF_YEAR, -1);
            fromDate = cal.getTime();

            minkWeightDatoIntervalObjectAdapter = new MinkWeightDatoIntervalObjectAdapter(MinkWeightActivity.this, datoIntervalObjects, fromDate, toDate);
        }

        // Records which panel opened the dialog on the adapter. The OK button above captures the
        // panel name directly.
        minkWeightDatoIntervalObjectAdapter.minkWeightObjectName = minkWeightObjectName;
        lv.setAdapter(minkWeightDatoIntervalObjectAdapter);

        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(vDialog);

        alert = builder.create();
        // Sizes the interval list to its rows once the dialog is shown. Its height changes again
        // when the custom row opens or closes.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Helper.updateListViewHeight(MinkWeightActivity.this, lv);
            }
        });

        alert.show();
    }

    /**
     * Turns a saved DateInterval text into [from, to]. With nothing saved it returns a week ago to
     * now. A preset ends now and starts one day plus the interval back, so TwoWeeks from today
     * starts 15 days ago. UserDefined returns the two saved dd-MM-yyyy dates.
     */
    private ArrayList<Date> getSavedDatoIntervalSettings(String settings) {
        Date fromDate;
        Date toDate;

        // These defaults stay in place for the empty case. Every named case overwrites the start
        // below.
        Calendar fromCal = Calendar.getInstance();
        fromCal.add(Calendar.WEEK_OF_YEAR, -1);
        fromDate = fromCal.getTime();

        Calendar toCal = Calendar.getInstance();
        toDate = toCal.getTime();

        // The empty case keeps the week-back start and sets the end to now again.
        if (settings == null || settings.matches(""))
            toDate = new Date();
        else {
            // The same ';'-separated format that the settings dialog's OK button saves.
            String[] values = settings.split(Pattern.quote(";"));
            MinkWeightDatoIntervalObject.DatoInterval myDatoInterval = MinkWeightDatoIntervalObject.DatoInterval.valueOf(values[0]);

            // Create a calendar object that will convert the date and
            // time value in milliseconds to date.
            Calendar cal = Calendar.getInstance();

            switch (myDatoInterval) {
                case OneWeek:
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    cal.add(Calendar.WEEK_OF_YEAR, -1);
                    fromDate = cal.getTime();

                    break;
                case TwoWeeks:
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    cal.add(Calendar.WEEK_OF_YEAR, -2);
                    fromDate = cal.getTime();

                    break;
                case OneMonth:
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    cal.add(Calendar.MONTH, -1);
                    fromDate = cal.getTime();

                    break;
                case OneQuarter:
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    cal.add(Calendar.MONTH, -3);
                    fromDate = cal.getTime();

                    break;
                case UserDefined:
                    // values[2] is the end and values[1] the start. Text that does not fit
                    // dd-MM-yyyy gives whatever Helper.parseDateString returns for it.
                    toDate = Helper.parseDateString(values[2], "dd-MM-yyyy");
                    fromDate = Helper.parseDateString(values[1], "dd-MM-yyyy");
                    break;
            }
        }

        ArrayList<Date> dates = new ArrayList<>();
        dates.add(fromDate);
        dates.add(toDate);

        return dates;
    }

    //endregion

    //region <<< LAYOUT FUNCTIONS >>>

    private void setLocationInRelativeLayout(View v, int viewId) {
        // Changes the view's existing RelativeLayout params in place. An anchor id of 0 leaves
        // BELOW without an anchor, so the view goes to the top. The change shows after the next
        // layout pass.
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)v.getLayoutParams();
        // The cast requires each panel layout to sit directly in a RelativeLayout.
        llp.addRule(RelativeLayout.BELOW, viewId);
    }

    /**
     * Stacks the enabled panels top to bottom in drawer order by chaining BELOW rules, hides
     * disabled ones, and saves the order. With no argument or false it also re-lays out
     * rlScroller; with true it only sets the rules and saves.
     */
    private void setMinkWeightObjectOrder(Boolean ... setOnlyPositionProperty) {
        for (int i=0; i<minkWeightDrawerObjectAdapter.list.size(); i++) {
            MinkWeightDrawerObject minkWeightDrawerObject = minkWeightDrawerObjectAdapter.list.get(i);

            if (minkWeightDrawerObject.isEnabled()) {
                minkWeightDrawerObject.getRelativeLayout().setVisibility(View.VISIBLE);

                // The first entry goes to the top, and each later enabled entry sits below the
                // previous entry's layout. setObjectState keeps enabled entries ahead of disabled
                // ones, so the anchor is a panel that is shown.
                if (i==0) {
                    setLocationInRelativeLayout(minkWeightDrawerObject.getRelativeLayout(), 0);
                } else {
                    MinkWeightDrawerObject previousMinkWeightDrawerObject = minkWeightDrawerObjectAdapter.list.get(i-1);
                    setLocationInRelativeLayout(minkWeightDrawerObject.getRelativeLayout(), previousMinkWeightDrawerObject.getRelativeLayout().getId());
                }
            } else {
                setLocationInRelativeLayout(minkWeightDrawerObject.getRelativeLayout(), 0);
                minkWeightDrawerObject.getRelativeLayout().setVisibility(View.GONE);
            }
        }

        // Re-lays out unless the single argument is true. Calls from setObjectState and the arrow
        // buttons pass nothing, so the panels move at once.
        if ((setOnlyPositionProperty.length > 0 && !setOnlyPositionProperty[0]) || setOnlyPositionProperty.length == 0) {
            rlScroller.invalidate();
            rlScroller.requestLayout();
        }

        // Saved as panel name to "index;enabled". For example, a disabled Growth in third place is
        // saved as Growth mapped to "2;false", the format onCreate reads back.
        HashMap<String, String> properties = new HashMap<>();
        for (int i=0; i<minkWeightDrawerObjectAdapter.list.size(); i++) {
            MinkWeightDrawerObject minkWeightDrawerObject = minkWeightDrawerObjectAdapter.list.get(i);
            properties.put(minkWeightDrawerObject.getMinkWeightObjectName().name(), String.valueOf(i) + ";" + String.valueOf(minkWeightDrawerObject.isEnabled()));
        }
        // Saved on every reorder or toggle, so the next onCreate restores the latest state.
        fileHelper.savePropertiesToSharedPreferences(getString(R.string.key_mink_weight_drawer_object_list), properties);
    }

    //endregion

    //region <<< BUTTON CLICKS >>>

    private void askUserIfWantsToCloseWindow(String title, final RelativeLayout rl) {
        // Asks before closing a panel. On yes it finds the drawer entry that owns this layout and
        // passes it to setObjectState. The panel is enabled when its close button is shown, so the
        // toggle disables it, moves it below the enabled entries and hides it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.you_want_to_close_the_window));
        // Not cancelable, so the dialog closes only through yes or no, not by a tap outside it.
        builder.setCancelable(false);
        builder.setPositiveButton(
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        for (int i=0; i<minkWeightDrawerObjectAdapter.list.size(); i++) {
                            MinkWeightDrawerObject minkWeightDrawerObject = minkWeightDrawerObjectAdapter.list.get(i);

                            // Entries are matched by the identity of their layout. Each drawer
                            // entry was built with a distinct panel layout in onCreate.
                            if (minkWeightDrawerObject.getRelativeLayout() == rl) {
                                minkWeightDrawerObjectAdapter.setObjectState(i, minkWeightDrawerObject.getMinkWeightObjectName());

                                break;
                            }
                        }

                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(
                getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back only steps a full-screen view back to Normal. Only from Normal does it leave for
        // MenuActivity, so the up arrow and the system back key act the same.
        switch (appSite) {
            case Normal:
                Helper.goToActivity(this, MenuActivity.class);
                break;
            case FullScreen_LineChart:
                setAppSite(AppSite.Normal);

                break;
            case FullScreen_TableView:
                // Leaving the full-screen table stops actual weight polling and reapplies every
                // panel's column model before the panels are shown again.
                if (getActualWeight != null)
                    getActualWeight.interruptThread();

                refreshColumns();
                setAppSite(AppSite.Normal);

                break;
        }
    }

    /**
     * Reapplies the stored column model to each of the five panel tables.
     */
    private void refreshColumns() {
        refreshColumn(minkWeightObjectActualWeight);
        refreshColumn(minkWeightObjectAnimalWeight);
        refreshColumn(minkWeightObjectAverageGrowth);
        refreshColumn(minkWeightObjectAverageWeight);
        refreshColumn(minkWeightObjectGrowth);
    }

    private void refreshColumn(MinkWeightObject minkWeightObject) {
        // A panel without a table is skipped.
        if (minkWeightObject.getTableView() != null)
            minkWeightObject.getTableView().setColumnModel(minkWeightObject.getTableViewModel());
    }

    @Override
    public void onClick(View view) {
        // The drawer button opens the pane. The alarm button fetches alarms and shows their list.
        // Refresh reruns setupData, which refetches every enabled panel and starts the alarm
        // poller if it has stopped.
        if (view == btnOpenDrawer) {
            splRoot.openPane();
        } else if (view == btnAlarm) {
            GetAlarms(true, false);
        } else if (view == btnRefresh) {
            setupData();
        }
    }

    @Override
    public void onButtonClick(MinkWeightObject.MinkWeightObjectName minkWeightObjectName, MinkWeightObject.ButtonType buttonType) {
        // Routes header buttons by panel and then by button type. A combination not listed here is
        // ignored. FULLSCREEN on Growth and AnimalWeight passes null ids, which their fetches send
        // as "null" before switching to the full-screen table.
        switch (minkWeightObjectName) {
            case ActualWeight:
                switch (buttonType) {
                    case REFRESH:
                        getDataFromWebservice(MinkWeightObject.MinkWeightObjectName.ActualWeight, false);
                        break;
                    case CLOSE:
                        askUserIfWantsToCloseWindow(getString(R.string.actual_weight), rlActualWeight);
                        break;
                    case FULLSCREEN:
                        getDataFromWebservice(MinkWeightObject.MinkWeightObjectName.ActualWeight, true);
                        break;
                    case SETTINGS:
                        // Actual weight's settings button is the LCI picker. Its OK saves the
                        // chosen LciMac and refetches the panel.
                        GetLcis();
                        break;
                }
                break;
            case AverageGrowth:
                switch (buttonType) {
                    case CLOSE:
                        askUserIfWantsToCloseWindow(getString(R.string.average_growth), rlAverageGrowth);
                        break;
                    case SETTINGS:
                        showDateIntervalSettings(minkWeightObjectName);
                        break;
                    case FULLSCREEN:
                        getDataFromWebservice(minkWeightObjectName, true);
                        break;
                    case MALE:
                        // Flips only the panel's own hide flag. The full-screen chart has its own
                        // listener that flips both its flag and the panel's.
                        minkWeightObjectAverageGrowth.setHideMale(!minkWeightObjectAverageGrowth.isHideMale());
                        break;
                    case FEMALE:
                        minkWeightObjectAverageGrowth.setHideFemale(!minkWeightObjectAverageGrowth.isHideFemale());
                        break;
                }
                break;
            case Growth:
                switch (buttonType) {
                    case CLOSE:
                        askUserIfWantsToCloseWindow(getString(R.string.growth), rlGrowth);
                        break;
                    case SETTINGS:
                        // Growth and AnimalWeight settings open the animal picker. It preticks the
                        // animals saved under Animals for this panel and allows at most ten.
                        GetAnimals(minkWeightObjectName);
                        break;
                    case FULLSCREEN:
                        // FULLSCREEN on Growth fetches for null ids, so the request sends "null"
                        // and the reply goes to the full-screen table.
                        GetGrowth(null);
                        break;
                }
                break;
            case AverageWeight:
                switch (buttonType) {
                    case CLOSE:
                        askUserIfWantsToCloseWindow(getString(R.string.average_weight), rlAverageWeight);
                        break;
                    case SETTINGS:
                        showDateIntervalSettings(minkWeightObjectName);
                        break;
                    case FULLSCREEN:
                        getDataFromWebservice(minkWeightObjectName, true);
                        break;
                    case MALE:
                        minkWeightObjectAverageWeight.setHideMale(!minkWeightObjectAverageWeight.isHideMale());
                        break;
                    case FEMALE:
                        minkWeightObjectAverageWeight.setHideFemale(!minkWeightObjectAverageWeight.isHideFemale());
                        break;
                }
                break;
            case AnimalWeight:
                switch (buttonType) {
                    case CLOSE:
                        askUserIfWantsToCloseWindow(getString(R.string.animal_weight), rlAnimalWeight);
                        break;
                    case SETTINGS:
                        GetAnimals(minkWeightObjectName);
                        break;
                    case FULLSCREEN:
                        GetAnimalsWeight(null);
                        break;
                }
                break;

        }
    }

    @Override
    public void onDataClicked(int rowIndex, Object clickedData) {
        // A growth row opens the interval dialog for that animal. An animal-weight row with an
        // alarm opens the alarm list. The tapped table, panel or full screen, hands in its row.
        if (clickedData instanceof AnimalGrowth) {
            globalAnimalGrowth = (AnimalGrowth) clickedData;
            showDateIntervalSettings(MinkWeightObject.MinkWeightObjectName.Growth);
        } else if (clickedData instanceof AnimalWeight) {
            AnimalWeight animalWeight = (AnimalWeight) clickedData;
            // A weight row with an alarm acts like a press of the alarm button: it fetches alarms
            // with the progress dialog and opens their list.
            if (animalWeight.AlarmExists)
                onClick(btnAlarm);
        }
    }

    //endregion

    //region <<< WEBSERVICE FUNCTIONS >>>

    /** Get the average growth from the current farm id between from and to date **/
    private void GetAverageGrowth(final SettingsHelper.ShowType showType, final String fromDate, final String toDate, final boolean isFullScreen) {
        // Offline, the panel shows an error and no request is made. Otherwise the panel shows
        // progress until the reply or the error replaces it.
        if (!Helper.isConnected(getApplicationContext())) {
            minkWeightObjectAverageGrowth.setError(getString(R.string.no_connection_available));
            return;
        }

        minkWeightObjectAverageGrowth.setShowType(SettingsHelper.ShowType.PROGRESS);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> arguments = new HashMap<>();
                // The farm id is read from shared preferences on the worker thread, just before
                // the request is built.
                arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));
                arguments.put("FromDate", fromDate);
                arguments.put("ToDate", toDate);

                webserviceHelper.getRESTRequest(WebserviceHelper.REST_URL, "GetAverageGrowth", arguments, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Gson turns the reply's JSON array into rows. A reply it cannot read
                            // throws and ends in the catch below with the error view.
                            final ArrayList<AverageGrowth> averageGrowths = new ArrayList<>(Arrays.asList(new Gson().fromJson(response, AverageGrowth[].class)));
                            // One dd-MM-yyyy label per row in reply order, so label i belongs to
                            // the chart entry with x = i.
                            final ArrayList<String> xAxisLabels = new ArrayList<>();

                            for (AverageGrowth averageGrowth : averageGrowths) {
                                xAxisLabels.add(Helper.formatDate(Helper.parseWebserviceDateString(averageGrowth.WeightDate), "dd-MM-yyyy"));
                            }

                            switch (showType) {
                                case TABLE:
                                    // Full screen shows every row. It copies the panel's header
                                    // texts and size into a new header adapter and builds a column
                                    // model for the same number of columns.
                                    if (isFullScreen) {
                                        final AverageGrowthTableDataAdapter averageGrowthTableDataAdapter = new AverageGrowthTableDataAdapter(MinkWeightActivity.this, averageGrowths);

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                HeaderTableDataAdapter h = (HeaderTableDataAdapter)minkWeightObjectAverageGrowth.getTableView().getHeaderAdapter();
                                                tableViewFullScreen.setColumnModel(HeaderTableDataAdapter.getColumnModel(h.headers.size()));
                                                tableViewFullScreen.setHeaderAdapter(new HeaderTableDataAdapter(MinkWeightActivity.this, h.maxTextSize, h.headers));
                                                tableViewFullScreen.setDataAdapter(averageGrowthTableDataAdapter);

                                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tableViewFullScreen.getLayoutParams();
                                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                                tableViewFullScreen.setLayoutParams(params);

                                                setAppSite(AppSite.FullScreen_TableView);
                                                toolbar_title.setText(getString(R.string.average_growth));
                                                rlFullScreen.invalidate();
                                                rlFullScreen.requestLayout();

                                                minkWeightObjectAverageGrowth.setShowType(showType);
                                            }
                                        });
                                    } else {
                                        // The panel keeps only the last ten rows, removing from
                                        // the front. With 14 rows, rows 0 to 3 go and rows 4 to 13
                                        // remain. Full screen above keeps all 14.
                                        while (averageGrowths.size() > 10)
                                            averageGrowths.remove(0);

                                        final AverageGrowthTableDataAdapter averageGrowthTableDataAdapter = new AverageGrowthTableDataAdapter(MinkWeightActivity.this, averageGrowths);

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                minkWeightObjectAverageGrowth.getTableView().setDataAdapter(averageGrowthTableDataAdapter);
                                                // The table height is fitted to the new rows before
                                                // the panel leaves the progress view.
                                                Helper.updateTableViewHeight(getApplicationContext(), minkWeightObjectAverageGrowth.getTableView());

                                                minkWeightObjectAverageGrowth.setShowType(showType);
                                                minkWeightObjectAverageGrowth.updateProgressLayoutHeight(false);
                                            }
                                        });
                                    }

                                    break;
                                case CHART:
                                    // Entries use the row index as x, so the points are at 0, 1, 2
                                    // and so on. The axis formatter maps each x back to the label
                                    // at that index.
                                    final ArrayList<Entry> valuesMale = new ArrayList<>();
                                    final ArrayList<Entry> valuesFemale = new ArrayList<>();

                                    for (AverageGrowth averageGrowth : averageGrowths) {
                                        valuesMale.add(new Entry(averageGrowths.indexOf(averageGrowth), averageGrowth.MaleAverageGrowth));
                                        valuesFemale.add(new Entry(averageGrowths.indexOf(averageGrowth), averageGrowth.FemaleAverageGrowth));
                                    }

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            LineDataSet lineDataSetMale = new LineDataSet(valuesMale, getString(R.string.male));
                                            lineDataSetMale.setDrawCircles(false);
                                            lineDataSetMale.setColor(0xFF5989BD);
                                            lineDataSetMale.setDrawValues(false);
                                            lineDataSetMale.setLineWidth(2);

                                            LineDataSet lineDataSetFemale = new LineDataSet(valuesFemale, getString(R.string.female));
                                            lineDataSetFemale.setDrawCircles(false);
                                            lineDataSetFemale.setColor(0xFFB7514E);
                                            lineDataSetFemale.setDrawValues(false);
                                            lineDataSetFemale.setLineWidth(2);

                                            LineData lineData = new LineData();
                                            lineData.addDataSet(lineDataSetMale);
                                            lineData.addDataSet(lineDataSetFemale);

                                            if (isFullScreen) {
                                                // Full screen builds a new MinkWeightObject on the
                                                // shared full-screen chart views. Its MALE and
                                                // FEMALE buttons flip both it and the panel, so the
                                                // panel's hide flags match what the full-screen
                                                // chart showed on return to Normal.
                                                final MinkWeightObject minkWeightObject = new MinkWeightObject(MinkWeightActivity.this, MinkWeightObject.MinkWeightObjectName.AverageGrowth, 0);
                                                minkWeightObject.setOnButtonClickListener(new MinkWeightObject.OnButtonClickListener() {
                                                    @Override
                                                    public void onButtonClick(MinkWeightObject.MinkWeightObjectName minkWeightObjectName, MinkWeightObject.ButtonType buttonType) {
                                                        switch (buttonType) {
                                                            case MALE:
                                                                minkWeightObject.setHideMale(!minkWeightObject.isHideMale());
                                                                minkWeightObjectAverageGrowth.setHideMale(!minkWeightObjectAverageGrowth.isHideMale());

                                                                break;
                                                            case FEMALE:
                                                                minkWeightObject.setHideFemale(!minkWeightObject.isHideFemale());
                                                                minkWeightObjectAverageGrowth.setHideFemale(!minkWeightObjectAverageGrowth.isHideFemale());

                                                                break;
                                                        }
                                                    }
                                                });
                                                minkWeightObject.setupLineChartFullScreen(findViewById(R.id.lineChartFullScreen));
                                                minkWeightObject.setupGender(R.id.genderFullScreen);
                                                minkWeightObject.getLineChart().setData(lineData);
                                                minkWeightObject.setMaleLineDataSet(lineDataSetMale);
                                                minkWeightObject.setFemaleLineDataSet(lineDataSetFemale);
                                                // The full-screen chart starts with the panel's
                                                // current hide flags, so a series hidden in the
                                                // panel is also hidden here.
                                                minkWeightObject.setHideFemale(minkWeightObjectAverageGrowth.isHideFemale());
                                                minkWeightObject.setHideMale(minkWeightObjectAverageGrowth.isHideMale());

                                                XAxis xAxis = minkWeightObject.getLineChart().getXAxis();
                                                xAxis.setValueFormatter(new IAxisValueFormatter() {
                                                    @Override
                                                    public String getFormattedValue(float value, AxisBase axis) {
                                                        // Rounds the axis value to the nearest index and
                                                        // gives an empty label at or past the end. With 12
                                                        // labels, 4.6 shows label 5 and 12 shows nothing.
                                                        int i = Math.round(value);

                                                        if (i < xAxisLabels.size())
                                                            return xAxisLabels.get(i);
                                                        else
                                                            return "";
                                                    }
                                                });
                                                // Forces exactly three labels spread evenly over the
                                                // axis, however many points there are.
                                                xAxis.setLabelCount(3, true);

                                                // The chart recomputes its ranges for the new data,
                                                // and invalidate then redraws it.
                                                minkWeightObject.getLineChart().notifyDataSetChanged();
                                                minkWeightObject.getLineChart().invalidate();

                                                setAppSite(AppSite.FullScreen_LineChart);
                                            } else {
                                                // In the panel the data sets are handed over first,
                                                // so the panel's hide toggles act on the series now
                                                // drawn.
                                                minkWeightObjectAverageGrowth.setMaleLineDataSet(lineDataSetMale);
                                                minkWeightObjectAverageGrowth.setFemaleLineDataSet(lineDataSetFemale);
                                                minkWeightObjectAverageGrowth.getLineChart().setData(lineData);

                                                XAxis xAxis = minkWeightObjectAverageGrowth.getLineChart().getXAxis();
                                                xAxis.setValueFormatter(new IAxisValueFormatter() {
                                                    @Override
                                                    public String getFormattedValue(float value, AxisBase axis) {
                                                        int i = Math.round(value);

                                                        if (i < xAxisLabels.size())
                                                            return xAxisLabels.get(i);
                                                        else
                                                            return "";
                                                    }
                                                });
                                                xAxis.setLabelCount(3, true);

                                                minkWeightObjectAverageGrowth.getLineChart().invalidate();
                                            }

                                            // The panel leaves the progress view last, after the
                                            // chart or table data is in place.
                                            minkWeightObjectAverageGrowth.setShowType(showType);
                                        }
                                    });

                                    break;
                            }
                        } catch (Exception e) {
                            // An answer that can't be read replaces the progress with an error.
                            minkWeightObjectAverageGrowth.setError(getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Without a message, the server's reply body is decoded and passed
                                // to getRESTExceptionMessage for the text. If there is no response
                                // body, or its text cannot be extracted, the catch shows the
                                // generic message.
                                if (error.getMessage() == null) {
                                    try {
                                        String s = new String(error.networkResponse.data);
                                        s = webserviceHelper.getRESTExceptionMessage(s);
                                        minkWeightObjectAverageGrowth.setError(s);
                                    } catch (Exception e) {
                                        minkWeightObjectAverageGrowth.setError(getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                                    }
                                } else
                                    minkWeightObjectAverageGrowth.setError(error.getMessage());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Posts one alarm id with the farm id and device id. A reply that reads as true refreshes
     * every enabled panel and restarts the poller. Any other reply changes nothing, and a request
     * error shows a toast.
     */
    private void SetAlarmAsRead(final int alarmId) {
        if (!Helper.isConnected(getApplicationContext())) {
            Helper.showToast(getApplicationContext(), getString(R.string.no_connection_available));
            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> arguments = new HashMap<>();
                arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));
                arguments.put("AlarmId", String.valueOf(alarmId));
                // The device id is sent in the Username field.
                arguments.put("Username", Helper.getDeviceId(getApplicationContext()));

                webserviceHelper.postRESTRequest(WebserviceHelper.REST_URL, "SetAlarmAsRead", arguments, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Boolean.valueOf is true only for "true", ignoring case, so an empty
                            // or other reply means no refresh.
                            boolean success = Boolean.valueOf(response);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        // On success the enabled panels and the alarm poll are
                                        // restarted, so the read alarm drops out of the badge and
                                        // lists. The poll running so far is stopped first.
                                        setupData();

                                        getAlarms.interruptThread();
                                        getAlarms = new GetAlarms();
                                        getAlarms.start();
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (error.getMessage() == null)
                                    Helper.showToast(getApplicationContext(), getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                                else
                                    Helper.showToast(getApplicationContext(), error.getMessage());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fetches the farm's alarms and updates the badge. With showAlarms true it shows a progress
     * dialog first and then a checklist whose button marks each ticked alarm as read. The poller
     * calls it with both flags false, so only the badge changes.
     */
    private void GetAlarms(final boolean showAlarms, final boolean isFirstTimeRunning) {
        if (!Helper.isConnected(getApplicationContext())) {
            Helper.showToast(getApplicationContext(), getString(R.string.no_connection_available));
            return;
        }

        if (showAlarms) {
            // Only a list the user asked for gets a blocking progress dialog. Its cancel button
            // stops the queued requests tagged REQUEST_TAG.
            dialog = new ProgressDialog(MinkWeightActivity.this);
            dialog.setMessage(getString(R.string.getting_alarms_please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancels the requests in the Volley queue tagged REQUEST_TAG. The progress dialog is
                    // closed either way.
                    webserviceHelper.getRequestQueue().cancelAll(WebserviceHelper.REQUEST_TAG);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> arguments = new HashMap<>();
                arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));

                webserviceHelper.getRESTRequest(WebserviceHelper.REST_URL, "GetAlarms", arguments, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply is a JSON array of alarms. A reply Gson cannot read goes
                            // to the catch below.
                            final ArrayList<Alarm> alarms = new ArrayList<>(Arrays.asList(new Gson().fromJson(response, Alarm[].class)));
                            // Reversed, so the list shows the reply's last row first.
                            Collections.reverse(alarms);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();

                                    // The badge is hidden when there are no alarms and otherwise
                                    // shows the count, for example "3".
                                    tvNumberOfAlarms.setVisibility(alarms.size() == 0 ? View.GONE : View.VISIBLE);
                                    tvNumberOfAlarms.setText(String.valueOf(alarms.size()));

                                    // The list dialog is built only on request. The poller's
                                    // rounds stop after the badge update.
                                    if (showAlarms) {
                                        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                                        View v = layoutInflater.inflate(R.layout.dialog_custom_list, null);

                                        ListView lv = v.findViewById(R.id.list);
                                        TextView tvHeader = v.findViewById(R.id.header);
                                        tvHeader.setText(getString(R.string.alarms));

                                        Button btn = v.findViewById(R.id.btn);
                                        btn.setText(getString(R.string.save_and_close));
                                        btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each ticked alarm gets its own SetAlarmAsRead
                                                // request. Three ticked alarms make three requests,
                                                // and each successful one reruns setupData and
                                                // restarts the poller.
                                                for (Alarm alarm : alarms) {
                                                    if (alarm.isSelected()) {
                                                        SetAlarmAsRead(alarm.AlarmId);
                                                    }
                                                }

                                                alert.dismiss();
                                            }
                                        });

                                        // Kept in a field so the row click handlers can call
                                        // notifyDataSetChanged after ticking.
                                        alarmAdapter = new AlarmAdapter(MinkWeightActivity.this, alarms);
                                        lv.setAdapter(alarmAdapter);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(MinkWeightActivity.this, R.style.CustomDialog);
                                        builder.setView(v);
                                        alert = builder.create();

                                        alert.show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // An answer that can't be read closes the requested list's progress
                            // dialog and says so.
                            if (showAlarms) {
                                dialog.dismiss();
                                Helper.showToast(getApplicationContext(), getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (error.getMessage() == null)
                                    Helper.showToast(getApplicationContext(), getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                                else
                                    Helper.showToast(getApplicationContext(), error.getMessage());
                            }
                        });
                    }
                });
            }
        });
    }

    /** Get the currently active lcis for the current farm id **/
    private void GetLcis() {
        // Offline gives a toast and no dialog. Otherwise a progress dialog is shown while the LCI
        // list loads.
        if (!Helper.isConnected(getApplicationContext())) {
            Helper.showToast(getApplicationContext(), getString(R.string.no_connection_available));
            return;
        }

        // Cancel stops the queued requests tagged REQUEST_TAG and closes the progress dialog.
        dialog = new ProgressDialog(MinkWeightActivity.this);
        dialog.setMessage(getString(R.string.getting_lcis_please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                webserviceHelper.getRequestQueue().cancelAll(WebserviceHelper.REQUEST_TAG);
                dialog.dismiss();
            }
        });
        dialog.show();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> arguments = new HashMap<>();
                arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));

                webserviceHelper.getRESTRequest(WebserviceHelper.REST_URL, "GetLcis", arguments, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The first LCI is preselected only when nothing is saved.
                        final ArrayList<LCI> lcis = new ArrayList<>(Arrays.asList(new Gson().fromJson(response, LCI[].class)));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();

                                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                                View v = layoutInflater.inflate(R.layout.dialog_item_object, null);

                                ListView lv = v.findViewById(R.id.list);
                                TextView tvHeader = v.findViewById(R.id.header);
                                tvHeader.setText(getResources().getString(R.string.weight_units));

                                Button btn = v.findViewById(R.id.btn);
                                btn.setText(getString(R.string.ok));
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Saves the IdString of the first selected LCI; LCIAdapter
                                        // lets only one be selected. With none selected nothing is
                                        // saved, and the refetch uses the previous LciMac.
                                        for (LCI lci : lciAdapter.list) {
                                            if (lci.isSelected()) {
                                                settingsHelper.saveSettingsValue(MinkWeightObject.MinkWeightObjectName.ActualWeight, "LciMac", lci.IdString);
                                                break;
                                            }
                                        }

                                        // Refetches into the panel, not full screen, so the new
                                        // LCI's weights show at once.
                                        getDataFromWebservice(MinkWeightObject.MinkWeightObjectName.ActualWeight, false);
                                        alert.dismiss();
                                    }
                                });

                                // Set last saved lci mac as selected LCI
                                String lciMac = settingsHelper.getSettingsValue(MinkWeightObject.MinkWeightObjectName.ActualWeight, "LciMac");

                                // Marks every LCI whose IdString matches the saved value. matches
                                // treats the saved value as a regular expression that must cover
                                // the whole id.
                                if (lciMac != null && !lciMac.matches("")) {
                                    for (LCI lci : lcis) {
                                        if (lci.IdString.matches(lciMac)) {
                                            lci.setSelected(true);
                                        }
                                    }
                                } else if (!lcis.isEmpty())
                                    lcis.get(0).setSelected(true);

                                // The list is handed to a new adapter each time, so selections in
                                // a dialog closed earlier do not carry over.
                                lciAdapter = new LCIAdapter(MinkWeightActivity.this, lcis);
                                lv.setAdapter(lciAdapter);

                                AlertDialog.Builder builder = new AlertDialog.Builder(MinkWeightActivity.this);
                                builder.setView(v);
                                alert = builder.create();

                                alert.show();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (error.getMessage() == null)
                                    Helper.showToast(getApplicationContext(), getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                                else
                                    Helper.showToast(getApplicationContext(), error.getMessage());
                            }
                        });
                    }
                });
            }
        });
    }

    private void GetCages() {
        HashMap<String,String> arguments = new HashMap<>();
        arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));

        webserviceHelper.getRESTRequest(WebserviceHelper.REST_URL, "GetCages", arguments, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    new ArrayList<>(Arrays.asList(new Gson().fromJson(response, Cage[].class)));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                }
            });
    }

    /**
     * Live-update loop for the full-screen actual weight table. It shows the panel's progress
     * once, then every second asks for new data while getData is true.
     */
    private class GetActualWeight extends Thread {
        boolean run;
        /**
         * GetActualWeight clears this flag while a request is in flight and sets it again after
         * the reply's UI update, so the loop skips rounds instead of stacking requests.
         */
        boolean getData;

        GetActualWeight (String lciMac) {
            this.run = true;
            this.getData = true;

            // The LCI id is fixed for the thread's life, so a new LciMac takes effect only in a
            // new thread.
            this.lciMac = lciMac;
        }

        String lciMac;

        public void run () {
            // Runs once when polling starts: progress on, and the panel's time label hidden until
            // the first reply.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            minkWeightObjectActualWeight.setShowProgress(true);
                            findViewById(R.id.tvTimeActualWeight).setVisibility(View.GONE);
                        }
                    });

            // A round is skipped while getData is false, which happens while a request is in
            // flight.
            while (run) {
                if (getData)
                    GetActualWeight(lciMac, true);

                try {
                    // One-second pause between checks. An interrupt ends the loop at once.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        /**
         * Clears the flag before the interrupt, so a loop that is not sleeping still stops at its
         * next check.
         */
        void interruptThread () {
            run = false;
            this.interrupt();
        }
    }

    /** Gets the actual weight for the given lci **/
    private void GetActualWeight(final String lciMac, final boolean isFullScreen) {
        // Any fetch, even a one-off panel fetch, pauses a running poller. The offline branch and
        // the reply's UI update set the flag back, and a request error stops the poller instead.
        if (getActualWeight != null)
            getActualWeight.getData = false;

        // Offline, the error is posted to the UI thread, because the poller calls this from its
        // own thread.
        if (!Helper.isConnected(getApplicationContext())) {
            runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        minkWeightObjectActualWeight.setError(getString(R.string.no_connection_available));
                    }
                });
            if (getActualWeight != null)
                getActualWeight.getData = true;

            return;
        }

        // Only a one-off panel fetch switches the panel to progress. Full-screen rounds replace
        // the table's data each second without a progress step.
        if (!isFullScreen)
            minkWeightObjectActualWeight.setShowType(SettingsHelper.ShowType.PROGRESS);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Requests garbage collection before each fetch, which in full screen means once a
                // second.
                Runtime.getRuntime().gc();

                HashMap<String,String> arguments = new HashMap<>();
                arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));
                arguments.put("LciMac", lciMac);

                webserviceHelper.getRESTRequest(WebserviceHelper.REST_URL, "GetActualWeight", arguments, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply is a single object whose WeightInfos array becomes the
                            // table rows and whose DataRecieved gives the time.
                            ActualWeight actualWeight = new Gson().fromJson(response, ActualWeight.class);
                            String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                            // DataRecieved is cut at the first '.' to drop fractional seconds
                            // before parsing, so "T10:15:30.123" becomes "T10:15:30".
                            final Date dataRecieved = Helper.parseDateString(actualWeight.DataRecieved.split(Pattern.quote("."))[0], dateFormat);

                            // The adapter is built on the response thread, so the UI update only
                            // has to attach it.
                            final ActualWeightTableDataAdapter actualWeightTableDataAdapter = new ActualWeightTableDataAdapter(MinkWeightActivity.this, new ArrayList<>(Arrays.asList(actualWeight.WeightInfos)));

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    String time = Helper.formatDate(dataRecieved, "dd-MM-yyyy HH:mm:ss");

                                    if (isFullScreen) {
                                        // The header and column model are copied from the panel
                                        // only when the full-screen table does not already hold
                                        // actual weight data. Later one-second rounds just swap
                                        // the data adapter.
                                        if (!(tableViewFullScreen.getDataAdapter() instanceof ActualWeightTableDataAdapter)) {
                                            HeaderTableDataAdapter h = (HeaderTableDataAdapter)minkWeightObjectActualWeight.getTableView().getHeaderAdapter();
                                            tableViewFullScreen.setColumnModel(HeaderTableDataAdapter.getColumnModel(h.headers.size()));
                                            tableViewFullScreen.setHeaderAdapter(new HeaderTableDataAdapter(MinkWeightActivity.this, h.maxTextSize, h.headers));

                                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tableViewFullScreen.getLayoutParams();
                                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                            tableViewFullScreen.setLayoutParams(params);
                                        }

                                        // The data adapter is replaced on every full-screen round.
                                        // That new adapter makes onResume's type check see actual
                                        // weight.
                                        tableViewFullScreen.setDataAdapter(actualWeightTableDataAdapter);

                                        // Switches to the full-screen view only while the poller
                                        // is alive. A late reply after back or pause only fills
                                        // the hidden table.
                                        if (getActualWeight != null && getActualWeight.isAlive()) {
                                            setAppSite(AppSite.FullScreen_TableView);
                                            toolbar_title.setText(getResources().getString(R.string.actual_weight));
                                        }
                                    } else {
                                        minkWeightObjectActualWeight.getTableView().setDataAdapter(actualWeightTableDataAdapter);
                                        Helper.updateTableViewHeight(getApplicationContext(), minkWeightObjectActualWeight.getTableView());

                                        minkWeightObjectActualWeight.updateProgressLayoutHeight(true);
                                    }

                                    // Both time labels show the reply time as dd-MM-yyyy HH:mm:ss.
                                    tvTimeActualWeight.setText(time);
                                    tvTimeActualWeight.setVisibility(View.VISIBLE);

                                    tvTimeFullScreen.setText(time);
                                    tvTimeFullScreen.setVisibility(View.VISIBLE);

                                    // Both paths end in table mode, clearing the progress state
                                    // that the one-off fetch set.
                                    minkWeightObjectActualWeight.setShowType(SettingsHelper.ShowType.TABLE);

                                    // Lets the loop ask again. This runs after the UI update, so
                                    // the next request never starts before this reply is shown.
                                    if (getActualWeight != null)
                                        getActualWeight.getData = true;
                                }
                            });
                        } catch (OutOfMemoryError e) {
                            Runtime.getRuntime().gc();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // Any request error stops live updates. They start again only when full
                        // screen is requested, or when onResume finds the full-screen table still
                        // showing actual weight.
                        if (getActualWeight != null)
                            getActualWeight.interruptThread();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                tvTimeActualWeight.setVisibility(View.GONE);
                                tvTimeFullScreen.setVisibility(View.GONE);

                                if (error.getMessage() == null)
                                    minkWeightObjectActualWeight.setError(getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                                else
                                    minkWeightObjectActualWeight.setError(error.getMessage());
                            }
                        });
                    }
                });
            }
        });
    }

    /** Get a list of animals for the given farm Id **/
    private void GetAnimals(final MinkWeightObject.MinkWeightObjectName pWeightObjectName) {
        // Loads the farm's animals sorted by name and preticks those saved for the given panel,
        // then shows a checklist. OK saves the ticked ids under that panel's Animals key and
        // refetches the panel.
        if (!Helper.isConnected(getApplicationContext())) {
            Helper.showToast(getApplicationContext(), getString(R.string.no_connection_available));
            return;
        }

        dialog = new ProgressDialog(MinkWeightActivity.this);
        dialog.setMessage(getString(R.string.getting_animals_please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                webserviceHelper.getRequestQueue().cancelAll(WebserviceHelper.REQUEST_TAG);
                dialog.dismiss();
            }
        });
        dialog.show();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> arguments = new HashMap<>();
                arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));

                webserviceHelper.getRESTRequest(WebserviceHelper.REST_URL, "GetAnimals", arguments, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is a JSON array of Animal.
                        ArrayList<Animal> animals = new ArrayList<>(Arrays.asList(new Gson().fromJson(response, Animal[].class)));

                        Collections.sort(animals, new Comparator<Animal>() {
                            @Override
                            public int compare(Animal animal, Animal t1) {
                                // Collator compares names by the rules of the default locale, not
                                // by raw character codes.
                                Collator c = Collator.getInstance();
                                return c.compare(animal.Name, t1.Name);
                            }
                        });

                        // Mark last saved animals as selected
                        String settings = settingsHelper.getSettingsValue(pWeightObjectName, "Animals");
                        // Preticks the saved ids before the adapter is built, so the dialog opens
                        // with them checked.
                        if (settings != null && !settings.matches("")) {
                            int[] ids = convertStringIntArrayToIntArray(settings);

                            // For each saved id, the first animal with that Id is ticked. Ids no
                            // longer in the list, including the 0 that an empty "[]" gives, tick
                            // nothing.
                            for (int id : ids) {
                                for (Animal animal : animals) {
                                    if (animal.Id == id) {
                                        animal.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();

                                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                                View v = layoutInflater.inflate(R.layout.dialog_item_object, null);

                                ListView lv = v.findViewById(R.id.list);
                                TextView tvHeader = v.findViewById(R.id.header);
                                tvHeader.setText(getResources().getString(R.string.animals));

                                Button btn = v.findViewById(R.id.btn);
                                btn.setText(getString(R.string.ok));
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Ids are collected in list order, which is name order.
                                        ArrayList<Integer> ids = new ArrayList<>();

                                        for (Animal animal : animalAdapter.list) {
                                            if (animal.isSelected()) {
                                                ids.add(animal.Id);
                                            }
                                        }

                                        // Arrays.toString gives "[3, 7]", the form
                                        // convertStringIntArrayToIntArray reads back. With nothing
                                        // ticked, "[]" is saved.
                                        int[] idsArray = new int[ids.size()];
                                        for (int i=0; i<ids.size(); i++) {
                                            idsArray[i] = ids.get(i);
                                        }

                                        settingsHelper.saveSettingsValue(pWeightObjectName, "Animals", Arrays.toString(idsArray));

                                        // Only the two panels that open this picker are refetched.
                                        switch (pWeightObjectName) {
                                            case Growth:
                                                GetGrowth(idsArray);

                                                break;
                                            case AnimalWeight:
                                                GetAnimalsWeight(idsArray);

                                                break;
                                        }

                                        alert.dismiss();
                                    }
                                });

                                animalAdapter = new AnimalAdapter(MinkWeightActivity.this, animals);
                                lv.setAdapter(animalAdapter);

                                AlertDialog.Builder builder = new AlertDialog.Builder(MinkWeightActivity.this);
                                builder.setView(v);
                                alert = builder.create();

                                alert.show();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (error.getMessage() == null)
                                    Helper.showToast(getApplicationContext(), getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                                else
                                    Helper.showToast(getApplicationContext(), error.getMessage());
                            }
                        });
                    }
                });
            }
        });
    }

    /** Get the weights of the given animals; null shows them in full screen **/
    private void GetAnimalsWeight(final int[] animalIds) {
        if (!Helper.isConnected(getApplicationContext())) {
            minkWeightObjectAnimalWeight.setError(getString(R.string.no_connection_available));
            return;
        }

        // The panel shows progress until the reply or error arrives. This happens even for the
        // full-screen call, whose reply goes to the shared table.
        minkWeightObjectAnimalWeight.setShowType(SettingsHelper.ShowType.PROGRESS);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

            HashMap<String,String> arguments = new HashMap<>();
            arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));
            // A null array is sent as the text "null", not as an empty list "[]".
            arguments.put("AnimalIds", animalIds == null ? "null" : Arrays.toString(animalIds));

            webserviceHelper.getRESTRequest(WebserviceHelper.REST_URL, "GetAnimalsWeight", arguments, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    final ArrayList<AnimalWeight> animalsWeight = new ArrayList<>(Arrays.asList(new Gson().fromJson(response, AnimalWeight[].class)));

                    // Fills FormattedWeightDate on each row as dd-MM-yyyy before the table adapter
                    // is built.
                    for (AnimalWeight animalWeight : animalsWeight) {
                        Date date = Helper.parseWebserviceDateString(animalWeight.WeightDate);
                        animalWeight.FormattedWeightDate = Helper.formatDate(date, "dd-MM-yyyy");
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            AnimalWeightTableDataAdapter animalWeightTableDataAdapter = new AnimalWeightTableDataAdapter(MinkWeightActivity.this, animalsWeight);

                            if (animalIds == null) {
                                // Full screen reuses the panel's header adapter object and its
                                // column model directly, unlike the average panels, which build a
                                // new header adapter.
                                tableViewFullScreen.setColumnModel(minkWeightObjectAnimalWeight.getTableViewModel());
                                tableViewFullScreen.setHeaderAdapter(minkWeightObjectAnimalWeight.getTableView().getHeaderAdapter());
                                tableViewFullScreen.setDataAdapter(animalWeightTableDataAdapter);

                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tableViewFullScreen.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                tableViewFullScreen.setLayoutParams(params);

                                setAppSite(AppSite.FullScreen_TableView);
                                toolbar_title.setText(getString(R.string.animal_weight));
                                rlFullScreen.invalidate();
                                rlFullScreen.requestLayout();
                            } else {
                                // The panel path fits the table height to the rows and then
                                // resizes the progress area.
                                minkWeightObjectAnimalWeight.getTableView().setDataAdapter(animalWeightTableDataAdapter);
                                Helper.updateTableViewHeight(getApplicationContext(), minkWeightObjectAnimalWeight.getTableView());

                                minkWeightObjectAnimalWeight.updateProgressLayoutHeight(false);
                            }

                            minkWeightObjectAnimalWeight.setShowType(SettingsHelper.ShowType.TABLE);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (error.getMessage() == null)
                                minkWeightObjectAnimalWeight.setError(getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                            else
                                minkWeightObjectAnimalWeight.setError(error.getMessage());
                        }
                    });
                }
            });

            }
        });
    }

    private void GetGrowth(final int[] animalIds) {
        if (!Helper.isConnected(getApplicationContext())) {
            minkWeightObjectGrowth.setError(getString(R.string.no_connection_available));
            return;
        }

        minkWeightObjectGrowth.setShowType(SettingsHelper.ShowType.PROGRESS);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> arguments = new HashMap<>();
                arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));
                // A null array is sent as the text "null" for the full-screen listing; otherwise
                // the ids go as "[3, 7]".
                arguments.put("AnimalIds", animalIds == null ? "null" : Arrays.toString(animalIds));

                webserviceHelper.getRESTRequest(WebserviceHelper.REST_URL, "GetGrowth", arguments, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    final ArrayList<AnimalGrowth> growth = new ArrayList<>(Arrays.asList(new Gson().fromJson(response, AnimalGrowth[].class)));
                    // Rows are sorted by AnimalName with the locale Collator before display.
                    Collections.sort(growth, new Comparator<AnimalGrowth>() {
                        @Override
                        public int compare(AnimalGrowth animal, AnimalGrowth t1) {
                            Collator c = Collator.getInstance();
                            return c.compare(animal.AnimalName, t1.AnimalName);
                        }
                    });

                    runOnUiThread(new Runnable() {
                        public void run() {
                            AnimalGrowthTableDataAdapter animalGrowthTableDataAdapter = new AnimalGrowthTableDataAdapter(MinkWeightActivity.this, growth);

                            // Full screen reuses the panel's column model and header adapter on
                            // the shared table.
                            if (animalIds == null) {
                                tableViewFullScreen.setColumnModel(minkWeightObjectGrowth.getTableViewModel());
                                tableViewFullScreen.setHeaderAdapter(minkWeightObjectGrowth.getTableView().getHeaderAdapter());
                                tableViewFullScreen.setDataAdapter(animalGrowthTableDataAdapter);

                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tableViewFullScreen.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                tableViewFullScreen.setLayoutParams(params);

                                setAppSite(AppSite.FullScreen_TableView);
                                toolbar_title.setText(getString(R.string.growth));
                                rlFullScreen.invalidate();
                                rlFullScreen.requestLayout();
                            } else {
                                // The panel's column model is set again before the new data, as
                                // refreshColumns does on leaving full screen.
                                minkWeightObjectGrowth.getTableView().setColumnModel(minkWeightObjectGrowth.getTableViewModel());
                                minkWeightObjectGrowth.getTableView().setDataAdapter(animalGrowthTableDataAdapter);
                                Helper.updateTableViewHeight(getApplicationContext(), minkWeightObjectGrowth.getTableView());

                                minkWeightObjectGrowth.updateProgressLayoutHeight(false);
                            }

                            minkWeightObjectGrowth.setShowType(SettingsHelper.ShowType.TABLE);
                        }
                    });

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (error.getMessage() == null)
                                    minkWeightObjectGrowth.setError(getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                                else
                                    minkWeightObjectGrowth.setError(error.getMessage());
                            }
                        });
                    }
                });
            }
        });
    }

    /** Get the growth for the given animal **/
    private void GetAnimalGrowth(final int animalId, final String fromDate, final String toDate) {
        // Fetches one animal's growth rows for a date range and shows them newest first in a
        // two-column dialog. The dialog header is globalAnimalGrowth's name, which onDataClicked
        // sets before the settings dialog can call this.
        if (!Helper.isConnected(getApplicationContext())) {
            Helper.showToast(getApplicationContext(), getString(R.string.no_connection_available));
            return;
        }

        dialog = new ProgressDialog(MinkWeightActivity.this);
        dialog.setMessage(getString(R.string.getting_animals_please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                webserviceHelper.getRequestQueue().cancelAll(WebserviceHelper.REQUEST_TAG);
                dialog.dismiss();
            }
        });
        dialog.show();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> arguments = new HashMap<>();
                arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));
                // A single id is still sent in list form, for example "[42]", like the AnimalIds
                // of the other calls.
                arguments.put("AnimalIds", Arrays.toString(new int[] {animalId}));
                arguments.put("FromDate", fromDate);
                arguments.put("ToDate", toDate);

                webserviceHelper.getRESTRequest(WebserviceHelper.REST_URL, "GetAnimalGrowth", arguments, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final ArrayList<AnimalGrowth> animalGrowth = new ArrayList<>(Arrays.asList(new Gson().fromJson(response, AnimalGrowth[].class)));

                        // Each row gets a dd-MM-yyyy text of its weight date before sorting.
                        for (AnimalGrowth growth : animalGrowth) {
                            growth.FormattedWeightDate = Helper.formatDate(growth.getWeightDate(), "dd-MM-yyyy");
                        }

                        // Sorted by weight date ascending and then reversed, so the newest row
                        // comes first.
                        Collections.sort(animalGrowth, new Comparator<AnimalGrowth>() {
                            @Override
                            public int compare(AnimalGrowth t1, AnimalGrowth t2) {
                                return t1.getWeightDate().compareTo(t2.getWeightDate());
                            }
                        });
                        Collections.reverse(animalGrowth);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();

                                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                                RelativeLayout v = (RelativeLayout)layoutInflater.inflate(R.layout.dialog_table_view, null);

                                TextView tvHeader = v.findViewById(R.id.header);
                                tvHeader.setText(globalAnimalGrowth.AnimalName);

                                Button btn = v.findViewById(R.id.btn);
                                btn.setText(getString(R.string.close));
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dismiss();
                                    }
                                });

                                // The table is nested in the dialog's included container and is
                                // made to fill it.
                                final TableView tableViewAnimalGrowth = v.findViewById(R.id.tableViewLayout).findViewById(R.id.tableView);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tableViewAnimalGrowth.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                tableViewAnimalGrowth.setLayoutParams(params);

                                // Two columns of equal weight 1 and 1, so each takes half the
                                // width.
                                TableColumnWeightModel model = new TableColumnWeightModel(2);
                                model.setColumnWeight(0, 1);
                                model.setColumnWeight(1, 1);
                                tableViewAnimalGrowth.setColumnModel(model);

                                // Headers are the date and the growth in grams, matching the row
                                // adapter built with its third argument true.
                                tableViewAnimalGrowth.setHeaderAdapter(new HeaderTableDataAdapter(MinkWeightActivity.this, 20, new ArrayList<String>() {{
                                    add(getString(R.string.date));
                                    add(getString(R.string.growth_in_g));
                                }}));
                                tableViewAnimalGrowth.setDataAdapter(new AnimalGrowthTableDataAdapter(MinkWeightActivity.this, animalGrowth, true));

                                AlertDialog.Builder builder = new AlertDialog.Builder(MinkWeightActivity.this);
                                builder.setView(v);
                                alert = builder.create();

                                alert.show();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (error.getMessage() == null)
                                    Helper.showToast(getApplicationContext(), getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                                else
                                    Helper.showToast(getApplicationContext(), error.getMessage());
                            }
                        });
                    }
                });
            }
        });
    }

    /** Get the average weight for the given farm id **/
    private void GetAverageWeight(final SettingsHelper.ShowType showType, final String fromDate, final String toDate, final boolean isFullScreen) {
        // Offline, the panel shows an error and no request is made; otherwise it shows progress
        // until the reply.
        if (!Helper.isConnected(getApplicationContext())) {
            minkWeightObjectAverageWeight.setError(getString(R.string.no_connection_available));
            return;
        }

        minkWeightObjectAverageWeight.setShowType(SettingsHelper.ShowType.PROGRESS);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> arguments = new HashMap<>();
                arguments.put("FarmId", fileHelper.getPropertyFromSharedPreferences(getString(R.string.key_mink_weight_id)));
                arguments.put("FromDate", fromDate);
                arguments.put("ToDate", toDate);

                webserviceHelper.getRESTRequest(WebserviceHelper.REST_URL, "GetAverageWeight", arguments, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Same flow as GetAverageGrowth: dd-MM-yyyy labels by index, the last ten
                        // rows in the panel and every row in full screen.
                        final ArrayList<AverageWeight> averageWeights = new ArrayList<>(Arrays.asList(new Gson().fromJson(response, AverageWeight[].class)));
                        final ArrayList<String> xAxisLabels = new ArrayList<>();

                        for (AverageWeight averageWeight : averageWeights) {
                            xAxisLabels.add(Helper.formatDate(Helper.parseWebserviceDateString(averageWeight.WeightDate), "dd-MM-yyyy"));
                        }

                        // The requested mode picks the branch. TABLE may go full screen or to the
                        // panel, and CHART the same.
                        switch (showType) {
                            case TABLE:
                                if (isFullScreen) {
                                    final AverageWeightTableDataAdapter averageWeightTableDataAdapter = new AverageWeightTableDataAdapter(MinkWeightActivity.this, averageWeights);

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            HeaderTableDataAdapter h = (HeaderTableDataAdapter)minkWeightObjectAverageWeight.getTableView().getHeaderAdapter();
                                            tableViewFullScreen.setColumnModel(HeaderTableDataAdapter.getColumnModel(h.headers.size()));
                                            tableViewFullScreen.setHeaderAdapter(new HeaderTableDataAdapter(MinkWeightActivity.this, h.maxTextSize, h.headers));
                                            tableViewFullScreen.setDataAdapter(averageWeightTableDataAdapter);

                                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tableViewFullScreen.getLayoutParams();
                                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                            tableViewFullScreen.setLayoutParams(params);

                                            setAppSite(AppSite.FullScreen_TableView);
                                            toolbar_title.setText(getString(R.string.average_weight));
                                            rlFullScreen.invalidate();
                                            rlFullScreen.requestLayout();

                                            minkWeightObjectAverageWeight.setShowType(showType);
                                        }
                                    });
                                } else {
                                    // Keeps the last ten rows by dropping from the front. With 25
                                    // rows, rows 15 to 24 remain.
                                    while (averageWeights.size() > 10)
                                        averageWeights.remove(0);

                                    final AverageWeightTableDataAdapter averageWeightTableDataAdapter = new AverageWeightTableDataAdapter(MinkWeightActivity.this, averageWeights);

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            minkWeightObjectAverageWeight.getTableView().setDataAdapter(averageWeightTableDataAdapter);
                                            minkWeightObjectAverageWeight.setShowType(showType);
                                            Helper.updateTableViewHeight(getApplicationContext(), minkWeightObjectAverageWeight.getTableView());

                                            minkWeightObjectAverageWeight.updateProgressLayoutHeight(false);
                                            minkWeightObjectAverageWeight.setShowType(showType);
                                        }
                                    });
                                }

                                break;
                            case CHART:
                                final ArrayList<Entry> valuesMale = new ArrayList<>();
                                final ArrayList<Entry> valuesFemale = new ArrayList<>();

                                // Male and female weights of one row share its index as x.
                                for (AverageWeight averageWeight : averageWeights) {
                                    valuesMale.add(new Entry(averageWeights.indexOf(averageWeight), averageWeight.MaleWeight));
                                    valuesFemale.add(new Entry(averageWeights.indexOf(averageWeight), averageWeight.FemaleWeight));
                                }

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        LineDataSet lineDataSetMale = new LineDataSet(valuesMale, getString(R.string.male));
                                        lineDataSetMale.setDrawCircles(false);
                                        lineDataSetMale.setColor(0xFF5989BD);
                                        lineDataSetMale.setDrawValues(false);
                                        lineDataSetMale.setLineWidth(2);

                                        LineDataSet lineDataSetFemale = new LineDataSet(valuesFemale, getString(R.string.female));
                                        lineDataSetFemale.setDrawCircles(false);
                                        lineDataSetFemale.setColor(0xFFB7514E);
                                        lineDataSetFemale.setDrawValues(false);
                                        lineDataSetFemale.setLineWidth(2);

                                        LineData lineData = new LineData();
                                        lineData.addDataSet(lineDataSetMale);
                                        lineData.addDataSet(lineDataSetFemale);

                                        if (isFullScreen) {
                                            // As in GetAverageGrowth, a new object drives the
                                            // full-screen chart. Its MALE and FEMALE buttons flip
                                            // both it and the panel, so the two stay in step.
                                            final MinkWeightObject minkWeightObject = new MinkWeightObject(MinkWeightActivity.this, MinkWeightObject.MinkWeightObjectName.AverageWeight, 0);
                                            minkWeightObject.setOnButtonClickListener(new MinkWeightObject.OnButtonClickListener() {
                                                @Override
                                                public void onButtonClick(MinkWeightObject.MinkWeightObjectName minkWeightObjectName, MinkWeightObject.ButtonType buttonType) {
                                                    switch (buttonType) {
                                                        case MALE:
                                                            minkWeightObject.setHideMale(!minkWeightObject.isHideMale());
                                                            minkWeightObjectAverageWeight.setHideMale(!minkWeightObjectAverageWeight.isHideMale());

                                                            break;
                                                        case FEMALE:
                                                            minkWeightObject.setHideFemale(!minkWeightObject.isHideFemale());
                                                            minkWeightObjectAverageWeight.setHideFemale(!minkWeightObjectAverageWeight.isHideFemale());

                                                            break;
                                                    }
                                                }
                                            });
                                            minkWeightObject.setupLineChartFullScreen(findViewById(R.id.lineChartFullScreen));
                                            minkWeightObject.setupGender(R.id.genderFullScreen);
                                            // Here the panel's data sets are also replaced with
                                            // the ones drawn full screen.
                                            minkWeightObjectAverageWeight.setMaleLineDataSet(lineDataSetMale);
                                            minkWeightObjectAverageWeight.setFemaleLineDataSet(lineDataSetFemale);
                                            minkWeightObject.getLineChart().setData(lineData);
                                            minkWeightObject.setMaleLineDataSet(lineDataSetMale);
                                            minkWeightObject.setFemaleLineDataSet(lineDataSetFemale);
                                            // The full-screen chart starts with the panel's
                                            // current hide flags.
                                            minkWeightObject.setHideFemale(minkWeightObjectAverageWeight.isHideFemale());
                                            minkWeightObject.setHideMale(minkWeightObjectAverageWeight.isHideMale());


                                            XAxis xAxis = minkWeightObject.getLineChart().getXAxis();
                                            xAxis.setValueFormatter(new IAxisValueFormatter() {
                                                @Override
                                                public String getFormattedValue(float value, AxisBase axis) {
                                                    int i = Math.round(value);

                                                    if (i < xAxisLabels.size())
                                                        return xAxisLabels.get(i);
                                                    else
                                                        return "";
                                                }
                                            });
                                            xAxis.setLabelCount(3, true);

                                            minkWeightObject.getLineChart().invalidate();

                                            setAppSite(AppSite.FullScreen_LineChart);
                                        } else {
                                            minkWeightObjectAverageWeight.setMaleLineDataSet(lineDataSetMale);
                                            minkWeightObjectAverageWeight.setFemaleLineDataSet(lineDataSetFemale);
                                            minkWeightObjectAverageWeight.getLineChart().setData(lineData);

                                            XAxis xAxis = minkWeightObjectAverageWeight.getLineChart().getXAxis();
                                            xAxis.setValueFormatter(new IAxisValueFormatter() {
                                                @Override
                                                public String getFormattedValue(float value, AxisBase axis) {
                                                    int i = Math.round(value);

                                                    if (i < xAxisLabels.size())
                                                        return xAxisLabels.get(i);
                                                    else
                                                        return "";
                                                }
                                            });
                                            xAxis.setLabelCount(3, true);

                                            minkWeightObjectAverageWeight.getLineChart().invalidate();
                                        }

                                        minkWeightObjectAverageWeight.setShowType(showType);
                                    }
                                });

                                break;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // Without a message, the server's reply body gives the text through
                        // getRESTExceptionMessage. A missing body or an unreadable text shows the
                        // generic message.
                        if (error.getMessage() == null) {
                            try {
                                String s = new String(error.networkResponse.data);
                                s = webserviceHelper.getRESTExceptionMessage(s);
                                minkWeightObjectAverageWeight.setError(s);
                            } catch (Exception e) {
                                minkWeightObjectAverageWeight.setError(getString(R.string.function_does_not_exist_or_the_wrong_parameters_are_given));
                            }
                        } else
                            minkWeightObjectAverageWeight.setError(error.getMessage());
                    }
                });
            }
        });
    }

    //endregion

    //region <<< CLASSES >>>

    private class LCIAdapter extends ArrayAdapter<LCI> {
        /**
         * Single-choice list of LCIs. Ticking one clears all the others, and tapping the ticked
         * one does nothing, so once one is chosen it stays chosen.
         */
        private Activity activity;
        private ArrayList<LCI> list;

        private class ViewHolder {
            TextView description;
            ImageButton btnCheck;
        }

        /**
         * Keeps its own reference to the list so the click handlers and the dialog's OK button can
         * read the selection flags.
         */
        LCIAdapter(Activity pActivity, ArrayList<LCI> pList) {
            super(pActivity, R.layout.row_mink_weight_lci_object, pList);
            this.activity = pActivity;
            this.list = pList;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled through the ViewHolder tag. Every bind sets the text, icon,
            // listener and background again, so no state from an earlier row remains.
            if (convertView == null) {
                // Inflated with a null parent, so the row's layout params come from the ListView
                // and not from the layout's root attributes.
                convertView = ((LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_mink_weight_lci_object, null);
                holder = new ViewHolder();

                holder.description = convertView.findViewById(R.id.description);
                holder.btnCheck = convertView.findViewById(R.id.btnCheck);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder)convertView.getTag();

            // Set the text for the description
            final LCI currentLCI = list.get(position);
            holder.description.setText(currentLCI.Description);

            // Set the image
            holder.btnCheck.setImageResource(currentLCI.isSelected() ? R.drawable.icon_check_on : R.drawable.icon_check_off);

            // Add clicklistener
            holder.btnCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a row that is not selected reacts. Every row is cleared and this one
                    // set, then the list redraws its check icons.
                    if (!currentLCI.isSelected()) {
                        // Deselected all
                        for (LCI lci : list)
                            lci.setSelected(false);

                        // Select the current one
                        currentLCI.setSelected(true);
                        lciAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Background alternates by position parity: even rows use style_item and odd rows
            // style_item_2.
            if (position % 2 == 0) {
                holder.description.setBackgroundResource(R.drawable.style_item);
                holder.btnCheck.setBackgroundResource(R.drawable.style_item);
            } else {
                holder.description.setBackgroundResource(R.drawable.style_item_2);
                holder.btnCheck.setBackgroundResource(R.drawable.style_item_2);
            }

            return convertView;
        }
    }

    /**
     * Multi-choice animal list capped at ten. A tap toggles the row, except that an eleventh tick
     * is refused with a toast.
     */
    private class AnimalAdapter extends ArrayAdapter<Animal> {
        private Activity activity;
        private ArrayList<Animal> list;

        private class ViewHolder {
            TextView animal_name;
            TextView cage_name;
            ImageButton btnCheck;
        }

        AnimalAdapter(Activity pActivity, ArrayList<Animal> pList) {
            super(pActivity, R.layout.row_mink_weight_animal_object, pList);
            this.activity = pActivity;
            this.list = pList;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = ((LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_mink_weight_animal_object, null);
                holder = new ViewHolder();

                holder.animal_name = convertView.findViewById(R.id.animal_name);
                holder.cage_name = convertView.findViewById(R.id.cage);
                holder.btnCheck = convertView.findViewById(R.id.btnCheck);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder)convertView.getTag();

            // Set the text for the description
            final Animal currentAnimal = list.get(position);
            holder.cage_name.setText(currentAnimal.CageName);
            holder.animal_name.setText(currentAnimal.Name);

            // Set the image
            holder.btnCheck.setImageResource(currentAnimal.isSelected() ? R.drawable.icon_check_on : R.drawable.icon_check_off);

            // Add clicklistener
            holder.btnCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts the ticked rows on each tap. With 10 ticked, tapping a ticked row
                    // drops to 9, and tapping an unticked row shows the toast.
                    int i = 0;

                    for (Animal animal : list) {
                        i += animal.isSelected() ? 1 : 0;
                    }

                    // The cap holds only while the count starts at ten or fewer. Preticking from
                    // saved settings can start it higher, and then the equality test lets further
                    // ticks through.
                    if (i == 10 && !currentAnimal.isSelected())
                        Helper.showToast(getApplicationContext(), getString(R.string.you_cant_select_more_than_ten_animals));
                    else {
                        currentAnimal.setSelected(!currentAnimal.isSelected());
                        animalAdapter.notifyDataSetChanged();
                    }
                }
            });

            if (position % 2 == 0) {
                holder.animal_name.setBackgroundResource(R.drawable.style_item);
                holder.cage_name.setBackgroundResource(R.drawable.style_item);
                holder.btnCheck.setBackgroundResource(R.drawable.style_item);
            } else {
                holder.animal_name.setBackgroundResource(R.drawable.style_item_2);
                holder.cage_name.setBackgroundResource(R.drawable.style_item_2);
                holder.btnCheck.setBackgroundResource(R.drawable.style_item_2);
            }

            return convertView;
        }
    }

    /**
     * Free multi-choice alarm list. The dialog's button sends SetAlarmAsRead for each ticked
     * alarm.
     */
    private class AlarmAdapter extends ArrayAdapter<Alarm> {
        private Activity activity;
        private ArrayList<Alarm> list;

        private class ViewHolder {
            TextView alarm_type_header;
            TextView alarm_type_data;
            TextView value_header;
            TextView value_data;
            TextView date_header;
            TextView date_data;
            RelativeLayout rlCheck;
            ImageButton btnCheck;
        }

        AlarmAdapter(Activity pActivity, ArrayList<Alarm> pList) {
            super(pActivity, R.layout.row_mink_weight_alarm_object, pList);
            this.activity = pActivity;
            this.list = pList;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = ((LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_mink_weight_alarm_object, null);
                holder = new ViewHolder();

                holder.alarm_type_header = convertView.findViewById(R.id.alarm_type_header);
                holder.alarm_type_data = convertView.findViewById(R.id.alarm_type_data);
                holder.value_header = convertView.findViewById(R.id.value_header);
                holder.value_data = convertView.findViewById(R.id.value_data);
                holder.date_header = convertView.findViewById(R.id.date_header);
                holder.date_data = convertView.findViewById(R.id.date_data);
                holder.rlCheck = convertView.findViewById(R.id.rlCheck);
                holder.btnCheck = convertView.findViewById(R.id.btnCheck);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder)convertView.getTag();

            // Set the text for the description
            final Alarm currentAlarm = list.get(position);
            // The row's first header field shows the animal, and the data fields show the alarm
            // type, the value and the date.
            holder.alarm_type_header.setText(currentAlarm.Animal);
            holder.alarm_type_data.setText(currentAlarm.AlarmType);
            holder.value_data.setText(String.valueOf(currentAlarm.AlarmValue));

            // Occured is cut at '.' to drop fractional seconds, parsed as yyyy-MM-dd'T'HH:mm:ss
            // and shown as dd-MM-yyyy.
            Date alarmOccured = Helper.parseDateString(currentAlarm.Occured.split(Pattern.quote("."))[0], "yyyy-MM-dd'T'HH:mm:ss");
            holder.date_data.setText(Helper.formatDate(alarmOccured, "dd-MM-yyyy"));

            // Set the image
            holder.btnCheck.setImageResource(currentAlarm.isSelected() ? R.drawable.icon_check_on : R.drawable.icon_check_off);

            // Add clicklistener
            holder.btnCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles freely with no cap, then redraws the list so the check icon follows.
                    currentAlarm.setSelected(!currentAlarm.isSelected());
                    alarmAdapter.notifyDataSetChanged();
                }
            });

            if (position % 2 == 0) {
                holder.alarm_type_header.setBackgroundResource(R.drawable.style_item);
                holder.alarm_type_data.setBackgroundResource(R.drawable.style_item);
                holder.value_header.setBackgroundResource(R.drawable.style_item);
                holder.value_data.setBackgroundResource(R.drawable.style_item);
                holder.date_header.setBackgroundResource(R.drawable.style_item);
                holder.date_data.setBackgroundResource(R.drawable.style_item);
                holder.rlCheck.setBackgroundResource(R.drawable.style_item);
            } else {
                holder.alarm_type_header.setBackgroundResource(R.drawable.style_item_2);
                holder.alarm_type_data.setBackgroundResource(R.drawable.style_item_2);
                holder.value_header.setBackgroundResource(R.drawable.style_item_2);
                holder.value_data.setBackgroundResource(R.drawable.style_item_2);
                holder.date_header.setBackgroundResource(R.drawable.style_item_2);
                holder.date_data.setBackgroundResource(R.drawable.style_item_2);
                holder.rlCheck.setBackgroundResource(R.drawable.style_item_2);
            }

            return convertView;
        }
    }

    /**
     * Two-column row of cage name and weight with alternating backgrounds by position parity.
     */
    private class WeightInfoAdapter extends ArrayAdapter<WeightInfo> {
        private Activity activity;
        private ArrayList<WeightInfo> list;

        private class ViewHolder {
            TextView cage;
            TextView weight;
            LinearLayout llBackground;
        }

        WeightInfoAdapter(Activity pActivity, ArrayList<WeightInfo> pList) {
            super(pActivity, R.layout.row_mink_weight_weight_info_object, pList);
            this.activity = pActivity;
            this.list = pList;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = ((LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_mink_weight_weight_info_object, null);
                holder = new ViewHolder();

                holder.cage = convertView.findViewById(R.id.tvCage);
                holder.weight = convertView.findViewById(R.id.tvWeight);
                holder.llBackground = convertView.findViewById(R.id.llBackground);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder)convertView.getTag();

            // Set the text for the description
            final WeightInfo currentWeightInfo = list.get(position);
            holder.cage.setText(currentWeightInfo.CageName);
            holder.weight.setText(String.valueOf(currentWeightInfo.Weight));

            if (position % 2 == 0) {
                holder.llBackground.setBackgroundResource(R.drawable.style_item);
            } else {
                holder.llBackground.setBackgroundResource(R.drawable.style_item_2);
            }

            return convertView;
        }
    }

    /**
     * Row colouring order: an alarm comes first, then a weighing from a day other than today, then
     * the plain alternating style.
     */
    private class AnimalWeightAdapter extends ArrayAdapter<AnimalWeight> {
        private Activity activity;
        private ArrayList<AnimalWeight> list;

        private class ViewHolder {
            TextView animalName;
            TextView cage;
            TextView weight;
            TextView weightDate;
            LinearLayout llBackground;
        }

        AnimalWeightAdapter(Activity pActivity, ArrayList<AnimalWeight> pList) {
            super(pActivity, R.layout.row_mink_weight_animal_weight_object, pList);
            this.activity = pActivity;
            this.list = pList;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = ((LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_mink_weight_animal_weight_object, null);
                holder = new ViewHolder();

                holder.animalName = convertView.findViewById(R.id.animalName);
                holder.cage = convertView.findViewById(R.id.cage);
                holder.weight = convertView.findViewById(R.id.weight);
                holder.weightDate = convertView.findViewById(R.id.weightDate);
                holder.llBackground = convertView.findViewById(R.id.llBackground);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder)convertView.getTag();

            // Set the text for the description
            final AnimalWeight currentAnimalWeight = list.get(position);
            holder.animalName.setText(currentAnimalWeight.AnimalName);
            holder.cage.setText(currentAnimalWeight.CageName);
            holder.weight.setText(String.valueOf(currentAnimalWeight.Weight));

            // The weight date is shown without the year, as dd-MM HH:mm.
            Date date = Helper.parseWebserviceDateString(currentAnimalWeight.WeightDate);
            holder.weightDate.setText(Helper.formatDate(date, "dd-MM HH:mm"));

            // Alarm rows get the alarm background with white text, whatever their date.
            if (currentAnimalWeight.AlarmExists) {
                holder.llBackground.setBackgroundResource(R.drawable.style_item_alarm);

                holder.animalName.setTextColor(Color.WHITE);
                holder.cage.setTextColor(Color.WHITE);
                holder.weight.setTextColor(Color.WHITE);
                holder.weightDate.setTextColor(Color.WHITE);
            }
            else if (!Helper.formatDate(date, "dd-MM-yyyy").matches(Helper.formatDate(new Date(), "dd-MM-yyyy"))) {
                holder.llBackground.setBackgroundResource(R.drawable.style_item_old_data);

                holder.animalName.setTextColor(Color.WHITE);
                holder.cage.setTextColor(Color.WHITE);
                holder.weight.setTextColor(Color.WHITE);
                holder.weightDate.setTextColor(Color.WHITE);
            } else {
                if (position % 2 == 0) {
                    holder.llBackground.setBackgroundResource(R.drawable.style_item);
                } else {
                    holder.llBackground.setBackgroundResource(R.drawable.style_item_2);
                }

                // Black is set explicitly because a recycled row may still carry white text from
                // an alarm or old-data row.
                holder.animalName.setTextColor(Color.BLACK);
                holder.cage.setTextColor(Color.BLACK);
                holder.weight.setTextColor(Color.BLACK);
                holder.weightDate.setTextColor(Color.BLACK);
            }

            return convertView;
        }
    }

    /**
     * Growth rows. With showDates the first column shows the weighing date instead of the animal
     * name, and a null Growth shows "-".
     */
    private class AnimalGrowthAdapter extends ArrayAdapter<AnimalGrowth> {
        private Activity activity;
        private ArrayList<AnimalGrowth> list;
        private boolean showDates;

        private class ViewHolder {
            TextView animalName;
            TextView growth;
            LinearLayout llBackground;
        }

        /**
         * This constructor leaves showDates false, so rows show animal names.
         */
        AnimalGrowthAdapter(Activity pActivity, ArrayList<AnimalGrowth> pList) {
            super(pActivity, R.layout.row_mink_weight_growth_object, pList);
            this.activity = pActivity;
            this.list = pList;
        }

        /**
         * Passing true for pShowDates makes the first column show dates.
         */
        AnimalGrowthAdapter(Activity pActivity, ArrayList<AnimalGrowth> pList, boolean pShowDates) {
            super(pActivity, R.layout.row_mink_weight_growth_object, pList);
            this.activity = pActivity;
            this.list = pList;
            this.showDates = pShowDates;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = ((LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_mink_weight_growth_object, null);
                holder = new ViewHolder();

                holder.animalName = convertView.findViewById(R.id.animalName);
                holder.growth = convertView.findViewById(R.id.growth);
                holder.llBackground = convertView.findViewById(R.id.llBackground);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder)convertView.getTag();

            // Set the text for the description
            final AnimalGrowth currentAnimalGrowth = list.get(position);

            // The date comes from WeightDate and is shown as dd-MM-yyyy.
            if (showDates) {
                Date date = Helper.parseWebserviceDateString(currentAnimalGrowth.WeightDate);
                holder.animalName.setText(Helper.formatDate(date, "dd-MM-yyyy"));
            } else
                holder.animalName.setText(currentAnimalGrowth.AnimalName);

            holder.growth.setText(currentAnimalGrowth.Growth != null ? currentAnimalGrowth.Growth : "-");

            if (position % 2 == 0) {
                holder.llBackground.setBackgroundResource(R.drawable.style_item);
            } else {
                holder.llBackground.setBackgroundResource(R.drawable.style_item_2);
            }

            return convertView;
        }
    }

    /**
     * Drawer list in which the icon toggles a panel and the arrows reorder enabled panels. Every
     * change reaches the screen and preferences through setMinkWeightObjectOrder.
     */
    private class MinkWeightDrawerObjectAdapter extends ArrayAdapter<MinkWeightDrawerObject> {
        private Activity activity;
        private ArrayList<MinkWeightDrawerObject> list;

        private class ViewHolder {
            ImageButton btnIcon;
            TextView title;
            LinearLayout llUpDown;
            ImageButton btnUp;
            ImageButton btnDown;
        }

        /**
         * Keeps its own reference to the list, which setupData, setMinkWeightObjectOrder and the
         * close dialog also walk.
         */
        MinkWeightDrawerObjectAdapter(Activity pActivity, ArrayList<MinkWeightDrawerObject> pList) {
            super(pActivity, R.layout.row_mink_weight_drawer_object, pList);
            this.activity = pActivity;
            this.list = pList;
        }

        /**
         * Toggles one entry and moves it to the border between enabled and disabled entries. With
         * [A+, B+, C-, D-], disabling A gives [B+, A-, C-, D-]. Enabling D then gives [B+, D+, A-,
         * C-].
         */
        void setObjectState(int index, MinkWeightObject.MinkWeightObjectName minkWeightObjectName) {
            MinkWeightDrawerObject minkWeightDrawerObject = list.get(index);

            // The entry is removed first, so bot is found in the list without it.
            if (minkWeightDrawerObject.isEnabled()) {
                list.remove(index);

                // bot is the first disabled index, or the end when all are enabled.
                int bot = list.size();
                for (int i=0; i<list.size(); i++) {
                    if (!list.get(i).isEnabled()) {
                        bot = i;
                        break;
                    }
                }

                minkWeightDrawerObject.setEnabled(false);
                list.add(bot, minkWeightDrawerObject);

                // Disabling stops actual weight polling; the other panels have no thread to stop.
                stopGettingDataFromWebservice(minkWeightObjectName);
            }
            else {
                // Enabling uses the same search for the first disabled index, so the entry becomes
                // the last enabled one.
                list.remove(index);

                int bot = list.size();
                for (int i=0; i<list.size(); i++) {
                    if (!list.get(i).isEnabled()) {
                        bot = i;
                        break;
                    }
                }

                minkWeightDrawerObject.setEnabled(true);
                list.add(bot, minkWeightDrawerObject);
                // Enabling fetches the panel's data once, as a one-off panel fetch.
                getDataFromWebservice(minkWeightObjectName, false);
            }

            // Set the minkweight objects
            setMinkWeightObjectOrder();

            minkWeightDrawerObjectAdapter.notifyDataSetChanged();
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = ((LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_mink_weight_drawer_object, null);
                holder = new ViewHolder();

                holder.btnIcon = convertView.findViewById(R.id.btnIcon);
                holder.title = convertView.findViewById(R.id.title);

                holder.llUpDown = convertView.findViewById(R.id.llUpDown);
                holder.btnUp = convertView.findViewById(R.id.btnUp);
                holder.btnDown = convertView.findViewById(R.id.btnDown);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder)convertView.getTag();

            // Set the text for the description
            final MinkWeightDrawerObject currentMinkWeightDrawerObject = list.get(position);

            holder.btnIcon.setImageResource(currentMinkWeightDrawerObject.getIcon());
            holder.title.setText(currentMinkWeightDrawerObject.getTitle());

            // The top row gets no up arrow: disabled, with background and image cleared.
            if (position == 0) {
                holder.btnUp.setEnabled(false);
                holder.btnUp.setBackgroundResource(0);
                holder.btnUp.setImageResource(0);
            } else {
                holder.btnUp.setEnabled(true);
                holder.btnUp.setBackgroundResource(R.drawable.style_top_rounded_button);
                holder.btnUp.setImageResource(R.drawable.icon_up_arrow);
            }

            // bot is the last enabled index: one before the first disabled entry, or the last
            // index. With [B+, D+, A-, C-] it is 1, so D gets no down arrow. If the first entry is
            // disabled it is -1 and no row matches.
            int bot = list.size()-1;
            for (int i=0; i<list.size(); i++) {
                if (!list.get(i).isEnabled()) {
                    bot = i-1;
                    break;
                }
            }

            // The last enabled row gets no down arrow, so no enabled entry can be moved below a
            // disabled one.
            if (position == bot) {
                holder.btnDown.setEnabled(false);
                holder.btnDown.setBackgroundResource(0);
                holder.btnDown.setImageResource(0);
            } else {
                holder.btnDown.setEnabled(true);
                holder.btnDown.setBackgroundResource(R.drawable.style_bottom_rounded_button);
                holder.btnDown.setImageResource(R.drawable.icon_down_arrow);
            }

            // Disabled entries lose both arrows, so only enabled entries move, and they stay ahead
            // of the disabled ones.
            if (currentMinkWeightDrawerObject.isEnabled()) {
                holder.btnIcon.setBackgroundResource(R.drawable.style_round_button_blue);
            }
            else {
                holder.btnIcon.setBackgroundResource(R.drawable.style_round_button_gray);

                holder.btnDown.setEnabled(false);
                holder.btnDown.setBackgroundResource(0);
                holder.btnDown.setImageResource(0);
                holder.btnUp.setEnabled(false);
                holder.btnUp.setBackgroundResource(0);
                holder.btnUp.setImageResource(0);
            }

            // The handlers below capture this position. notifyDataSetChanged after each change
            // rebinds the rows, so their captured positions match the list again.
            final int pos = position;

            holder.btnIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon toggles the entry whatever its state. For an enabled panel this is
                    // the same as confirming its close dialog.
                    setObjectState(pos, currentMinkWeightDrawerObject.getMinkWeightObjectName());
                }
            });

            holder.btnUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the entry up by removing and inserting it. Moving index 2 up turns [A,
                    // B, C] into [A, C, B].
                    MinkWeightDrawerObject minkWeightDrawerObjectU = list.get(position);

                    list.remove(pos);
                    list.add(pos-1, minkWeightDrawerObjectU);

                    // Set the minkweight objects
                    setMinkWeightObjectOrder();

                    minkWeightDrawerObjectAdapter.notifyDataSetChanged();
                }
            });

            holder.btnDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the entry down. Moving index 0 down turns [A, B, C] into [B, A, C].
                    MinkWeightDrawerObject minkWeightDrawerObjectD = list.get(position);

                    list.remove(pos);
                    list.add(pos+1, minkWeightDrawerObjectD);

                    // Set the minkweight objects
                    setMinkWeightObjectOrder();

                    minkWeightDrawerObjectAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Interval choice list for the settings dialog. It owns two date pickers and globalFromDate
     * and globalToDate, which the pickers update and the dialog's OK button reads. The selected
     * UserDefined row shows the two dates as a small list whose rows open the pickers.
     */
    private class MinkWeightDatoIntervalObjectAdapter extends ArrayAdapter<MinkWeightDatoIntervalObject> {
        private Activity activity;
        private ArrayList<MinkWeightDatoIntervalObject> list;

        /**
         * Set by showDateIntervalSettings right after the adapter is built.
         */
        public MinkWeightObject.MinkWeightObjectName minkWeightObjectName;

        /**
         * Current start and end of the custom range. The constructor sets them from the saved or
         * default dates, and the picker callbacks change them.
         */
        Date globalFromDate;
        Date globalToDate;

        private class ViewHolder {
            RelativeLayout rlCheck;
            RelativeLayout rlListView;
            ImageButton btnCheck;
            TextView title;
            ListView listView;
        }

        /**
         * Rebuilt on each bind of the selected custom row. Index 0 is the start row and index 1
         * the end row, and the picker callbacks read and write them by these indexes.
         */
        private ArrayList<CustomItemObject> customItemObjectArrayList;
        private CustomItemAdapter customItemAdapter;

        /**
         * Both pickers are created once per adapter, so each dialog opening gets fresh pickers
         * seeded with its own dates.
         */
        private DatePickerDialog fromDatePickerDialog;
        private DatePickerDialog toDatePickerDialog;

        MinkWeightDatoIntervalObjectAdapter(Activity pActivity, ArrayList<MinkWeightDatoIntervalObject> pList, Date pFromDate, Date pToDate) {
            super(pActivity, R.layout.row_mink_weight_data_interval_object, pList);
            this.activity = pActivity;
            this.list = pList;
            this.globalFromDate = pFromDate;
            this.globalToDate = pToDate;

            // Create the from date picker dialog
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.add(Calendar.DAY_OF_YEAR, -1);
            newCalendar.add(Calendar.WEEK_OF_YEAR, -1);
            fromDatePickerDialog = new DatePickerDialog(MinkWeightActivity.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // newDate keeps the current time of day, so it is later than the parsed
                    // midnight of the same day. Picking the end day as the start still counts as
                    // after.
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);

                    try {
                        // Keeps start no later than end. If the end shows day 10 and day 12 is
                        // picked as start, the end picker, its row and globalToDate all move to
                        // day 12.
                        fromDatePickerDialog.getDatePicker().updateDate(newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DATE));

                        // Update the to date in the date picker dialog
                        if (newDate.getTime().after(Helper.parseDateString(customItemObjectArrayList.get(1).getText(), "dd-MM-yyyy"))) {
                            toDatePickerDialog.getDatePicker().updateDate(newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DATE));
                            customItemObjectArrayList.get(1).setText(Helper.formatDate(newDate.getTime(), "dd-MM-yyyy"));
                            globalToDate = newDate.getTime();
                        }

                        customItemObjectArrayList.get(0).setText(Helper.formatDate(newDate.getTime(), "dd-MM-yyyy"));
                        globalFromDate = newDate.getTime();
                        customItemAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            // Neither picker allows a date after yesterday. The end picker gets the same limit
            // below.
            fromDatePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            // The calendar is reused to carry the given start date into the picker.
            calendar.setTime(pFromDate);

            // The picker opens on the saved or default start, not on the seed used to build it.
            fromDatePickerDialog.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

            // Create the to date picker dialog
            newCalendar.add(Calendar.WEEK_OF_YEAR, 1);
            // Initial end date one day back; it is replaced by pToDate below.
            toDatePickerDialog = new DatePickerDialog(MinkWeightActivity.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);

                    try {
                        // Mirror rule: an end earlier than the shown start pulls the start back to
                        // it. If the start shows day 10 and day 8 is picked as end, both become
                        // day 8.
                        toDatePickerDialog.getDatePicker().updateDate(newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DATE));

                        // Update the from date in the from date picker dialog
                        if (newDate.getTime().before(Helper.parseDateString(customItemObjectArrayList.get(0).getText(), "dd-MM-yyyy"))) {
                            fromDatePickerDialog.getDatePicker().updateDate(newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DATE));
                            customItemObjectArrayList.get(0).setText(Helper.formatDate(newDate.getTime(), "dd-MM-yyyy"));
                            globalFromDate = newDate.getTime();
                        }

                        customItemObjectArrayList.get(1).setText(Helper.formatDate(newDate.getTime(), "dd-MM-yyyy"));
                        globalToDate = newDate.getTime();
                        customItemAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            // Same limit of yesterday for the end picker.
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            toDatePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            calendar.setTime(pToDate);
            // The picker opens on the saved or default end.
            toDatePickerDialog.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = ((LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_mink_weight_data_interval_object, null);
                holder = new ViewHolder();

                holder.rlCheck = convertView.findViewById(R.id.rlCheck);
                holder.rlListView = convertView.findViewById(R.id.rlListView);
                holder.btnCheck = convertView.findViewById(R.id.btnCheck);
                holder.title = convertView.findViewById(R.id.title);
                holder.listView = convertView.findViewById(R.id.listView);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder)convertView.getTag();

            // Set the text for the description
            final MinkWeightDatoIntervalObject currentMinkWeightDatoIntervalObject = list.get(position);

            // Maps each interval to its label. The switch covers all five values, so text is never
            // left empty.
            String text = "";
            switch (currentMinkWeightDatoIntervalObject.getDatoInterval()) {
                case OneWeek:
                    text = getString(R.string.one_week);
                    break;
                case TwoWeeks:
                    text = getString(R.string.two_weeks);
                    break;
                case OneMonth:
                    text = getString(R.string.one_month);
                    break;
                case OneQuarter:
                    text = getString(R.string.one_quarter);
                    break;
                case UserDefined:
                    text = getString(R.string.user_defined);
                    break;
            }

            holder.title.setText(text);

            // Both date rows share one listener and are told apart by the text of their header.
            // tvHeader is found in the parent of the clicked view.
            final View.OnClickListener dateOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView tvHeader = ((View)view.getParent()).findViewById(R.id.tvHeader);
                    String s = tvHeader.getText().toString();

                    if (s.matches(getString(R.string.from_date)))
                        fromDatePickerDialog.show();
                    else if (s.matches(getString(R.string.to_date)))
                        toDatePickerDialog.show();
                }
            };

            // Only the selected custom row shows the date list. It is rebuilt from the current
            // global dates on each bind, so picker changes survive rebinding.
            if (currentMinkWeightDatoIntervalObject.isSelected()) {
                if (currentMinkWeightDatoIntervalObject.isShowingCustomInterval()) {
                    holder.rlListView.setVisibility(View.VISIBLE);
                    // Create the list of customitemobjects
                    customItemObjectArrayList = new ArrayList<>();

                    // Set the from date
                    CustomItemObject customItemObjectFrom = new CustomItemObject(getString(R.string.from_date), Helper.formatDate(globalFromDate, "dd-MM-yyyy"), true, R.drawable.icon_calendar);
                    customItemObjectFrom.setEditable(false);
                    customItemObjectFrom.setShowingBlackText(true);
                    customItemObjectArrayList.add(customItemObjectFrom);

                    // Set the to date
                    CustomItemObject customItemObjectTo = new CustomItemObject(getString(R.string.to_date), Helper.formatDate(globalToDate, "dd-MM-yyyy"), true, R.drawable.icon_calendar);
                    customItemObjectTo.setEditable(false);
                    customItemObjectTo.setShowingBlackText(true);
                    customItemObjectArrayList.add(customItemObjectTo);

                    // The date rows get dateOnClick, so tapping one opens the matching picker.
                    customItemAdapter = new CustomItemAdapter(MinkWeightActivity.this, customItemObjectArrayList, dateOnClick);
                    holder.listView.setAdapter(customItemAdapter);
                } else {
                    holder.rlListView.setVisibility(View.GONE);
                    // A recycled row must drop any date list it held, or a preset row could show
                    // dates.
                    holder.listView.setAdapter(null);
                }

                holder.btnCheck.setImageResource(R.drawable.icon_check_on);
            } else {
                holder.rlListView.setVisibility(View.GONE);
                holder.listView.setAdapter(null);
                holder.btnCheck.setImageResource(R.drawable.icon_check_off);
            }

            holder.btnCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a row clears all the others, and tapping the selected row does
                    // nothing, so exactly one stays selected.
                    if (!currentMinkWeightDatoIntervalObject.isSelected()) {
                        for (MinkWeightDatoIntervalObject minkWeightDatoIntervalObject : list) {
                            minkWeightDatoIntervalObject.setSelected(false);
                        }

                        currentMinkWeightDatoIntervalObject.setSelected(true);
                        minkWeightDatoIntervalObjectAdapter.notifyDataSetChanged();

                        // parent is the ListView this row was bound into. Its height is recomputed
                        // because the custom row grows or shrinks with the date list.
                        ListView listView = ((ListView)parent);
                        Helper.updateListViewHeight(MinkWeightActivity.this, listView);
                    }
                }
            });

            return convertView;
        }
    }

    //endregion

    //region <<< ENUMS >>>

    private enum AppSite {
        /**
         * Normal shows the scrolling panels in portrait. FullScreen_LineChart shows one chart in
         * landscape without the toolbar. FullScreen_TableView shows one table in portrait with the
         * toolbar.
         */
        Normal,
        FullScreen_LineChart,
        FullScreen_TableView
    }

    //endregion
}
