/*
 * Drives the mink weight screen under Robolectric against the test server, whose data the tests
 * read and change. Each test opens the screen with a saved login and waits until the alarm badge
 * has text. It then taps panel headers, dialog rows and the drawer, and runs the main looper until
 * tables, charts or dialogs show the expected data. Settings chosen in dialogs are checked through
 * SettingsHelper, and changes sent to the server are checked through server.data. The controller
 * is kept so that the screen can be paused and destroyed after each test.
 */
package com.ixvinex.android.feedapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.github.mikephil.charting.charts.LineChart;
import com.ixvinex.android.feedapp.adapters.ActualWeightTableDataAdapter;
import com.ixvinex.android.feedapp.helpers.SettingsHelper;
import com.ixvinex.android.feedapp.helpers.WebserviceHelper;
import com.ixvinex.android.feedapp.objects.MinkWeightDrawerObject;
import com.ixvinex.android.feedapp.objects.MinkWeightObject;
import com.ixvinex.android.feedapp.objects.rest.Alarm;
import com.ixvinex.android.feedapp.objects.rest.AnimalGrowth;
import com.ixvinex.android.feedapp.objects.rest.AnimalWeight;
import com.ixvinex.android.feedapp.objects.rest.AverageGrowth;
import com.ixvinex.android.feedapp.objects.rest.WeightInfo;
import com.sortabletableview.recyclerview.TableView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import stubserver.FarmData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MinkWeightTest extends AppTestBase {
    /**
     * Set by open() or directly by a test. closeScreen() uses it to end the screen's lifecycle.
     */
    private ActivityController<MinkWeightActivity> controller;
    private MinkWeightActivity mink;
    private SettingsHelper settings;

    /**
     * Passes the caller's intent, so extras such as ShowAlarms reach the screen. The saved login
     * must already be in place.
     */
    private MinkWeightActivity open(Intent intent) {
        controller = Robolectric.buildActivity(MinkWeightActivity.class, intent).setup();
        mink = controller.get();
        settings = new SettingsHelper(mink);
        // The badge gets its text only after the alarm count has come back, so every test starts
        // after that first load.
        waitUntil("the alarm badge", () -> ((TextView) mink.findViewById(R.id.tvNumberOfAlarms)).length() > 0);
        return mink;
    }

    private MinkWeightActivity open() {
        saveLogin();
        return open(new Intent());
    }

    @After
    public void closeScreen() {
        // Ending the lifecycle here stops the screen's polls before the next test starts its own
        // server. controller is null when a test never opened a screen.
        if (controller != null) controller.pause().stop().destroy();
    }

    private TableView<?> table(int containerId) {
        // Each panel is an include with its own tableView, so the id is looked up inside the
        // panel's container.
        return mink.findViewById(containerId).findViewById(R.id.tableView);
    }

    private List<?> rows(int containerId) {
        // The rows the table's adapter holds, which can be more than the rows drawn.
        return table(containerId).getDataAdapter().getData();
    }

    private void tap(int headerId, int buttonId) {
        click(mink.findViewById(headerId).findViewById(buttonId));
    }

    private ListView dialogList(String header) {
        // A dialog is recognised by its first line of text being the header, so an older dialog
        // that is still showing is not taken for it.
        waitUntil("the dialog " + header, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith(header + "\n"));
        return dialog().findViewById(R.id.list);
    }

    /** Taps the check of rows in a dialog list, as a user does. */
    private static void check(ListView list, int... positions) {
        // A new row view is built for each position, with no recycled view, and its check button
        // is clicked.
        for (int position : positions) click(list.getAdapter().getView(position, null, list).findViewById(R.id.btnCheck));
    }

    /**
     * Opens the panel's settings dialog, checks the given animal rows and confirms.
     */
    private void chooseAnimals(int headerId, int... positions) {
        tap(headerId, R.id.btnSettings);
        ListView animals = dialogList(string(R.string.animals));
        check(animals, positions);
        click(dialog().findViewById(R.id.btn));
    }

    @Test
    public void theDashboardLoadsItsPanelsAndTheAlarmCount() {
        open();
        // Both average tables start with three rows for the default interval.
        waitUntil("the averages", () -> rows(R.id.tableViewAverageGrowth).size() == 3 && rows(R.id.tableViewAverageWeight).size() == 3);
        // Row 2 is the third average row. The value 39 comes from the server data.
        assertEquals(39, ((AverageGrowth) rows(R.id.tableViewAverageGrowth).get(2)).MaleAverageGrowth);
        assertEquals("2", ((TextView) mink.findViewById(R.id.tvNumberOfAlarms)).getText().toString());
        assertEquals(View.VISIBLE, mink.findViewById(R.id.tvNumberOfAlarms).getVisibility());
        ListView drawer = mink.findViewById(R.id.lvDrawer);
        assertEquals(string(R.string.average_growth), ((MinkWeightDrawerObject) drawer.getAdapter().getItem(0)).getTitle());
        // Actual weight stays empty until a weighing unit is chosen.
        assertEquals(0, rows(R.id.tableViewActualWeight).size());
    }

    @Test
    public void openedForAlarmsTheListShowsAtOnce() {
        saveLogin();
        // With the ShowAlarms extra, the screen opens the alarm list by itself, with no tap.
        open(new Intent().putExtra("ShowAlarms", true));
        ListView alarms = dialogList(string(R.string.alarms));
        assertEquals(2, alarms.getAdapter().getCount());
        assertEquals("2-14404", ((Alarm) alarms.getAdapter().getItem(0)).Animal);
    }

    @Test
    public void checkedAlarmsAreMarkedReadOnSaveAndTheBadgeReloads() {
        open();
        click(mink.findViewById(R.id.btnAlarm));
        ListView alarms = dialogList(string(R.string.alarms));
        // Row 1 is the alarm with AlarmId 1, which the server is then expected to mark read.
        check(alarms, 1);
        click(dialog().findViewById(R.id.btn));
        waitUntil("one alarm left", () -> ((TextView) mink.findViewById(R.id.tvNumberOfAlarms)).getText().toString().equals("1"));
        // Only the checked alarm is marked read. The other alarm stays unread.
        assertEquals("true", FarmData.find(server.data.alarms, "AlarmId", "1").get("IsRead"));
        assertEquals("false", FarmData.find(server.data.alarms, "AlarmId", "2").get("IsRead"));

        // The alarm poll was restarted, not doubled: a pause stops every poll of the screen.
        controller.pause();
        // Looks for live threads of class GetAlarms whose enclosing instance, held in this$0, is
        // this screen. None may remain after the pause, so the save restarted the poll rather than
        // starting a second one.
        waitUntil("the alarm polls to stop", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.isAlive()
                && thread.getClass().getSimpleName().equals("GetAlarms") && ReflectionHelpers.getField(thread, "this$0") == mink));
        // Resumed so that closeScreen can pause, stop and destroy in the usual order.
        controller.resume();
    }

    @Test
    public void aRequestSentRightAfterTheHelperIsMadeIsAnswered() {
        // A one-element array lets the listener lambdas write the answer.
        String[] answer = new String[1];
        HashMap<String, String> headers = new HashMap<>();
        // The same farm id as the mink weight id that saveLogin stores.
        headers.put("FarmId", "7");
        // The helper is made and used in one step, with no wait in between.
        new WebserviceHelper(RuntimeEnvironment.getApplication()).getRESTRequest(WebserviceHelper.REST_URL, "GetLcis", headers,
                response -> answer[0] = response, error -> answer[0] = error.toString());
        waitUntil("the answer", () -> answer[0] != null);
        // The answer has to contain Hall A, text from the server's unit data. If an error comes
        // back, its text is shown as the failure message.
        assertTrue(answer[0], answer[0].contains("Hall A"));
    }

    @Test
    public void theChosenWeighingUnitFillsTheActualWeights() {
        open();
        // The actual weight settings dialog lists the farm's weighing units.
        tap(R.id.headerActualWeight, R.id.btnSettings);
        ListView units = dialogList(string(R.string.weight_units));
        assertEquals(2, units.getAdapter().getCount());
        // Checks the second unit, whose mac is then kept in the panel's settings.
        check(units, 1);
        click(dialog().findViewById(R.id.btn));
        waitUntil("the weights", () -> rows(R.id.tableViewActualWeight).size() == 1);
        assertEquals("00:1A:22:33:44:66", settings.getSettingsValue(MinkWeightObject.MinkWeightObjectName.ActualWeight, "LciMac"));
        WeightInfo cage = (WeightInfo) rows(R.id.tableViewActualWeight).get(0);
        assertEquals("B-1", cage.CageName);
        assertEquals(2400, cage.Weight);
        assertFalse(((TextView) mink.findViewById(R.id.tvTimeActualWeight)).getText().toString().isEmpty());

        // The weighing is added to animal 5, the animal in this row. Tapping refresh must then
        // show 2480.
        addWeighing("5", 2480);
        click(mink.findViewById(R.id.refreshBarActualWeight).findViewById(R.id.btnRefresh));
        waitUntil("the new weight", () -> ((WeightInfo) rows(R.id.tableViewActualWeight).get(0)).Weight == 2480);
    }

    @Test
    public void aFarmWithoutWeighingUnitsGetsAnEmptyListToChooseFrom() {
        // Locked because the server's threads read this data while they answer.
        synchronized (server.data) {
            server.data.lcis.clear();
        }
        open();
        tap(R.id.headerActualWeight, R.id.btnSettings);
        // With no units, the dialog still opens, with no rows.
        assertEquals(0, dialogList(string(R.string.weight_units)).getAdapter().getCount());
    }

    /** A new weighing of the animal, now. */
    private void addWeighing(String animalId, long grams) {
        synchronized (server.data) {
            // Each weighing is a pair of a time in milliseconds and a weight, appended under the
            // lock.
            server.data.weighings.get(animalId).add(new long[]{System.currentTimeMillis(), grams});
        }
    }

    @Test
    public void fullScreenActualWeightPollsUntilBack() {
        saveLogin();
        // The unit is chosen before the screen opens, so the panel loads at once.
        presetSettings().saveSettingsValue(MinkWeightObject.MinkWeightObjectName.ActualWeight, "LciMac", "00:1A:22:33:44:55");
        open(new Intent());
        tap(R.id.headerActualWeight, R.id.btnFullScreen);
        TableView<?> fullScreen = table(R.id.tableViewFullScreen);
        // Waits both for the table to get the actual weight adapter and for its two rows.
        waitUntil("the full-screen table", () -> fullScreen.getDataAdapter() instanceof ActualWeightTableDataAdapter && fullScreen.getDataAdapter().getData().size() == 2);
        assertEquals(View.VISIBLE, mink.findViewById(R.id.rlFullScreen).getVisibility());

        addWeighing("1", 2390);
        // No refresh is tapped, so the full-screen table can show the new weight only by polling.
        waitUntil("the polled weight", () -> ((WeightInfo) fullScreen.getDataAdapter().getData().get(0)).Weight == 2390);
        mink.onBackPressed();
        // Back closes full screen and shows the scrolling panels again, without leaving the
        // screen.
        assertEquals(View.GONE, mink.findViewById(R.id.rlFullScreen).getVisibility());
        assertEquals(View.VISIBLE, mink.findViewById(R.id.scroller).getVisibility());
    }

    /** Picks the day that many days back with the date picker of a row of the interval's dates. */
    private static void pickDay(ListView dates, int row, int daysBack) {
        // The row's search button opens a DatePickerDialog.
        click(dates.getAdapter().getView(row, null, dates).findViewById(R.id.btnSearch));
        DatePickerDialog picker = (DatePickerDialog) dialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysBack);
        // The picker's month is zero-based, like Calendar.MONTH, so it is passed unchanged.
        // Calendar has already rolled the month and year, for example 3 days back from the 2nd.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        clickDialogButton(picker, DialogInterface.BUTTON_POSITIVE);
    }

    private void chooseSettings(int headerId, boolean chart, int interval) {
        tap(headerId, R.id.btnSettings);
        Dialog settingsDialog = dialog();
        // Without this tap, the view type already chosen in the dialog is kept.
        if (chart) settingsDialog.findViewById(R.id.rbChart).performClick();
        ListView intervals = settingsDialog.findViewById(R.id.list);
        // The interval row index: 2 is stored as OneMonth, 3 gives ten average rows and 4 is the
        // user-defined interval.
        check(intervals, interval);
        click(settingsDialog.findViewById(R.id.btn));
    }

    @Test
    public void averagesShowAsAChartWhoseLinesCanBeHiddenAndShown() {
        open();
        waitUntil("the averages", () -> rows(R.id.tableViewAverageGrowth).size() == 3);
        chooseSettings(R.id.headerAverageGrowth, true, 2);
        assertEquals("CHART", settings.getSettingsValue(MinkWeightObject.MinkWeightObjectName.AverageGrowth, "ShowType"));
        assertEquals("OneMonth", settings.getSettingsValue(MinkWeightObject.MinkWeightObjectName.AverageGrowth, "DateInterval"));
        LineChart chart = mink.findViewById(R.id.lineChartAverageGrowth).findViewById(R.id.lineChart);
        waitUntil("the chart", () -> chart.getLineData() != null && mink.findViewById(R.id.lineChartAverageGrowth).getVisibility() == View.VISIBLE);
        assertEquals(2, chart.getLineData().getDataSets().size());
        // A month of data gives at least ten points on the first line.
        assertTrue(chart.getLineData().getDataSets().get(0).getEntries().size() >= 10);

        // The male button toggles the male line: the first tap removes it, the second brings it
        // back, and the female line stays throughout.
        click(mink.findViewById(R.id.genderAverageGrowth).findViewById(R.id.btnMale));
        assertNull(chart.getLineData().getDataSetByLabel(string(R.string.male), false));
        assertNotNull(chart.getLineData().getDataSetByLabel(string(R.string.female), false));
        click(mink.findViewById(R.id.genderAverageGrowth).findViewById(R.id.btnMale));
        assertNotNull(chart.getLineData().getDataSetByLabel(string(R.string.male), false));

        tap(R.id.headerAverageGrowth, R.id.btnFullScreen);
        waitUntil("the landscape chart", () -> mink.findViewById(R.id.lineChartFullScreen).getVisibility() == View.VISIBLE);
        LineChart fullScreen = mink.findViewById(R.id.lineChartFullScreen).findViewById(R.id.lineChart);
        int points = fullScreen.getLineData().getDataSets().get(0).getEntries().size();
        // An x value one past the last point gets an empty label. For example, with 30 points, the
        // value 30 formats as an empty string.
        assertEquals("", fullScreen.getXAxis().getValueFormatter().getFormattedValue(points, fullScreen.getXAxis()));
        // Full screen turns the chart to landscape, and Back brings back portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mink.getRequestedOrientation());
        mink.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mink.getRequestedOrientation());

        // The average weight chart in full screen labels its points alone, too.
        Object growths = fullScreen.getLineData();
        // growths holds the growth chart's data, so the wait below can tell when the weight
        // chart's data has replaced it.
        chooseSettings(R.id.headerAverageWeight, true, 2);
        tap(R.id.headerAverageWeight, R.id.btnFullScreen);
        waitUntil("the landscape weight chart", () -> mink.findViewById(R.id.lineChartFullScreen).getVisibility() == View.VISIBLE
                && fullScreen.getLineData() != growths);
        int weights = fullScreen.getLineData().getDataSets().get(0).getEntries().size();
        assertEquals("", fullScreen.getXAxis().getValueFormatter().getFormattedValue(weights, fullScreen.getXAxis()));
    }

    @Test
    public void theAverageTableShowsTheLastRowsAndFullScreenShowsAll() {
        open();
        waitUntil("the averages", () -> rows(R.id.tableViewAverageWeight).size() == 3);
        // Interval index 3 in table view, after which the panel shows ten rows.
        chooseSettings(R.id.headerAverageWeight, false, 3);
        waitUntil("a quarter", () -> rows(R.id.tableViewAverageWeight).size() == 10);

        tap(R.id.headerAverageWeight, R.id.btnFullScreen);
        // For the same interval, full screen shows more than 25 rows, while the panel shows only
        // ten.
        waitUntil("every row", () -> table(R.id.tableViewFullScreen).getDataAdapter() != null && table(R.id.tableViewFullScreen).getDataAdapter().getData().size() > 25);
        mink.onBackPressed();

        // A user-defined interval is one of days, both ends included: the weighings 9, 6 and 3
        // days back, as chosen and after a reload.
        tap(R.id.headerAverageWeight, R.id.btnSettings);
        Dialog settingsDialog = dialog();
        ListView intervals = settingsDialog.findViewById(R.id.list);
        // Index 4 is the user-defined interval. Its row holds a nested list of dates.
        check(intervals, 4);
        ListView dates = intervals.getAdapter().getView(4, null, intervals).findViewById(R.id.listView);
        // Row 1, the end date, is picked first at 3 days back, then row 0, the start date, at 9
        // days back.
        pickDay(dates, 1, 3);
        pickDay(dates, 0, 9);
        View fromRow = dates.getAdapter().getView(0, null, dates);
        // The start row's header must keep a WCAG contrast of at least 4.5 to its row's
        // background.
        assertTrue(contrast(fromRow.findViewById(R.id.tvHeader), fromRow) >= 4.5);
        click(settingsDialog.findViewById(R.id.btn));
        // Both ends are included, so the weighings 9, 6 and 3 days back give three rows.
        waitUntil("days 9 to 3 back", () -> rows(R.id.tableViewAverageWeight).size() == 3);
        Object chosen = table(R.id.tableViewAverageWeight).getDataAdapter();
        click(mink.findViewById(R.id.btnRefresh));
        // A new adapter marks the reload, and the interval must still give three rows.
        waitUntil("the reload", () -> table(R.id.tableViewAverageWeight).getDataAdapter() != chosen);
        assertEquals(3, rows(R.id.tableViewAverageWeight).size());
    }

    @Test
    public void growthOfChosenAnimalsAndTheHistoryOfOneTappedInFullScreen() {
        open();
        // Rows 0 and 3 are animals 1 and 4, which are stored as the list text checked below.
        chooseAnimals(R.id.headerGrowth, 0, 3);
        waitUntil("their growth", () -> rows(R.id.tableViewGrowth).size() == 2);
        assertEquals("[1, 4]", settings.getSettingsValue(MinkWeightObject.MinkWeightObjectName.Growth, "Animals"));
        assertEquals("40", ((AnimalGrowth) rows(R.id.tableViewGrowth).get(0)).Growth);

        tap(R.id.headerGrowth, R.id.btnFullScreen);
        // Full screen lists all twelve animals, not only the two chosen.
        waitUntil("every animal", () -> table(R.id.tableViewFullScreen).getDataAdapter() != null && table(R.id.tableViewFullScreen).getDataAdapter().getData().size() == 12);
        AnimalGrowth tapped = (AnimalGrowth) table(R.id.tableViewFullScreen).getDataAdapter().getData().get(5);
        // Tapping an animal's row first asks for a date interval, then opens that animal's
        // history.
        clickTableRow(table(R.id.tableViewFullScreen), 5);
        Dialog interval = dialog();
        assertEquals(string(R.string.date_interval), ((TextView) interval.findViewById(R.id.header)).getText().toString());
        click(interval.findViewById(R.id.btn));
        // The history is a new dialog with a table, headed by the tapped animal's name.
        waitUntil("the history", () -> dialog() != interval && dialog().findViewById(R.id.tableViewLayout) != null);
        assertEquals(tapped.AnimalName, ((TextView) dialog().findViewById(R.id.header)).getText().toString());
        assertTrue(((TableView<?>) dialog().findViewById(R.id.tableViewLayout).findViewById(R.id.tableView)).getDataAdapter().getData().size() >= 2);
    }

    @Test
    public void atMostTenAnimalsCanBeChecked() {
        open();
        tap(R.id.headerAnimalWeight, R.id.btnSettings);
        ListView animals = dialogList(string(R.string.animals));
        assertEquals(12, animals.getAdapter().getCount());
        // Eleven taps: the eleventh is refused with a toast, which leaves ten checked.
        check(animals, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        assertEquals(string(R.string.you_cant_select_more_than_ten_animals), ShadowToast.getTextOfLatestToast());
        click(dialog().findViewById(R.id.btn));
        waitUntil("ten weights", () -> rows(R.id.tableViewAnimalWeight).size() == 10);
    }

    @Test
    public void animalWeightsMarkAlarmsAndAnAlarmRowOpensTheAlarms() {
        synchronized (server.data) {
            // Moves every weighing of animal 1 one day back, 86,400,000 ms.
            for (long[] weighing : server.data.weighings.get("1")) weighing[0] -= 24 * 3600 * 1000L;
        }
        open();
        chooseAnimals(R.id.headerAnimalWeight, 0, 4);
        waitUntil("their weights", () -> rows(R.id.tableViewAnimalWeight).size() == 2);
        // The first animal was last weighed yesterday: its row is marked old and still readable.
        TextView oldName = find(tableRow(table(R.id.tableViewAnimalWeight), 0), TextView.class);
        assertEquals("2-14400", oldName.getText().toString());
        // contrast of a view with itself compares its text colour with its own background.
        assertTrue(contrast(oldName, oldName) >= 4.5);
        AnimalWeight withAlarm = (AnimalWeight) rows(R.id.tableViewAnimalWeight).get(1);
        assertEquals("2-14404", withAlarm.AnimalName);
        assertTrue(withAlarm.AlarmExists);
        assertFalse(((AnimalWeight) rows(R.id.tableViewAnimalWeight).get(0)).AlarmExists);

        // Tapping the row of an animal that has an alarm opens the alarm list.
        clickTableRow(table(R.id.tableViewAnimalWeight), 1);
        assertEquals(2, dialogList(string(R.string.alarms)).getAdapter().getCount());
    }

    @Test
    public void panelsSwitchedOffAndMovedInTheDrawerStaySoAtTheNextStart() {
        open();
        ListView drawer = mink.findViewById(R.id.lvDrawer);
        // Moving row 1 down swaps it with row 2, so actual weight becomes row 1.
        click(drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.btnDown));
        assertEquals(string(R.string.actual_weight), ((MinkWeightDrawerObject) drawer.getAdapter().getItem(1)).getTitle());
        // Tapping the first row's icon hides that row's panel, average growth.
        click(drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.btnIcon));
        assertEquals(View.GONE, mink.findViewById(R.id.rlAverageGrowth).getVisibility());

        // Closing a panel from its header asks for a confirmation first.
        tap(R.id.headerAnimalWeight, R.id.btnClose);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, mink.findViewById(R.id.rlAnimalWeight).getVisibility());

        // Destroys the first screen, so the second start sees only what was saved. The @After call
        // then ends the second screen.
        closeScreen();
        open(new Intent());
        ListView again = mink.findViewById(R.id.lvDrawer);
        assertEquals(string(R.string.actual_weight), ((MinkWeightDrawerObject) again.getAdapter().getItem(0)).getTitle());
        assertEquals(View.GONE, mink.findViewById(R.id.rlAverageGrowth).getVisibility());
        assertEquals(View.GONE, mink.findViewById(R.id.rlAnimalWeight).getVisibility());
        assertEquals(View.VISIBLE, mink.findViewById(R.id.rlGrowth).getVisibility());
    }

    @Test
    public void refreshReloadsThePanelsAndBackGoesToTheMenu() {
        open();
        chooseAnimals(R.id.headerGrowth, 0);
        waitUntil("its growth", () -> rows(R.id.tableViewGrowth).size() == 1);
        // Animal 1 gets a new weighing of 2400, after which refresh must show a growth of 100.
        addWeighing("1", 2400);
        click(mink.findViewById(R.id.btnRefresh));
        waitUntil("the new growth", () -> "100".equals(((AnimalGrowth) rows(R.id.tableViewGrowth).get(0)).Growth));
        mink.onBackPressed();
        next(mink, MenuActivity.class);
    }

    @Test
    public void anUnknownFarmShowsTheServersErrorInThePanels() {
        saveLogin();
        // There is no farm 99 in the server data.
        fileHelper.savePropertyToSharedPreferences(string(R.string.key_mink_weight_id), "99");
        // With an animal chosen, the growth panel also sends a request.
        settingsOfGrowth("[1]");
        // Built directly rather than through open(), which would wait for the alarm badge. This
        // test waits for the panel errors instead.
        controller = Robolectric.buildActivity(MinkWeightActivity.class).setup();
        mink = controller.get();
        TextView averageError = mink.findViewById(R.id.errorAverageGrowth).findViewById(R.id.error);
        TextView growthError = mink.findViewById(R.id.errorGrowth).findViewById(R.id.error);
        waitUntil("the errors", () -> averageError.length() > 0 && growthError.length() > 0);
        assertEquals("The farm 99 does not exist.", averageError.getText().toString());
        // The growth panel shows the app's own message, not the server's text.
        assertEquals(string(R.string.function_does_not_exist_or_the_wrong_parameters_are_given), growthError.getText().toString());
        assertEquals(View.VISIBLE, mink.findViewById(R.id.errorAverageGrowth).getVisibility());
    }

    /** The settings as the screen keeps them, written before it opens. */
    private static SettingsHelper presetSettings() {
        // SettingsHelper needs an activity, and a menu screen stands in for that role before the
        // mink screen exists.
        return new SettingsHelper(Robolectric.buildActivity(MenuActivity.class).setup().get());
    }

    private void settingsOfGrowth(String animals) {
        presetSettings().saveSettingsValue(MinkWeightObject.MinkWeightObjectName.Growth, "Animals", animals);
    }

    @Test
    public void cancelStopsTheAnswerFromOpeningItsDialog() throws Exception {
        open();
        // Each server answer is held back 700 ms, which leaves time to cancel.
        server.delayMillis = 700;
        tap(R.id.headerActualWeight, R.id.btnSettings);
        Dialog progress = dialog();
        // Reads the Volley queue's set of current requests, to tell when the GetLcis request has
        // been sent.
        Set<Request<?>> sent = ReflectionHelpers.getField(ReflectionHelpers.<WebserviceHelper>getField(mink, "webserviceHelper").getRequestQueue(), "mCurrentRequests");
        waitUntil("the request", () -> {
            // Locked on the set itself, because the queue changes it from other threads.
            synchronized (sent) {
                return sent.stream().anyMatch(r -> r.getUrl().endsWith("GetLcis"));
            }
        });
        // Cancels the progress dialog while the request is still waiting for its answer.
        clickDialogButton((android.app.AlertDialog) progress, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(progress.isShowing());
        // Runs the looper for 2 s, well past the 700 ms delay, so a late answer would have arrived
        // by then.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The progress dialog is still the latest one, so the answer opened no unit list.
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

}
