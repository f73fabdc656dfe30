/*
 * Drives one weight panel inside an Activity: its header, gender toggles, line chart, table,
 * progress wheel, error text and refresh bar. Views are bound by resource id, and every click goes
 * to one OnButtonClickListener along with this panel's MinkWeightObjectName and a ButtonType.
 * Callers bind views with the setup methods, then switch the displayed state with setShowType,
 * which hides each bound layout before showing the chosen one. The female and male LineDataSets
 * are kept here so the hide setters can take a series off the chart and put the same object back.
 * Call setupProgressWheel before setShowType or setShowProgress, and call setupError before
 * setError or any non-error setShowType, because those use the wheel and error view without null
 * checks.
 */
package com.ixvinex.android.feedapp.objects;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.sortabletableview.recyclerview.TableView;
import com.sortabletableview.recyclerview.model.TableColumnWeightModel;
import com.ixvinex.android.feedapp.R;
import com.ixvinex.android.feedapp.adapters.HeaderTableDataAdapter;
import com.ixvinex.android.feedapp.helpers.Helper;
import com.ixvinex.android.feedapp.helpers.SettingsHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class MinkWeightObject {

    /**
     * Last state passed to setShowType; null until the first call.
     */
    private SettingsHelper.ShowType showType;
    private MinkWeightObjectName minkWeightObjectName;
    private Activity activity;
    /**
     * May be null; every click handler checks it first, so clicks made before a listener is set
     * are dropped.
     */
    private OnButtonClickListener onButtonClickListener;
    /**
     * Zero means no header. Only the three-argument constructor sets it, and
     * setOnButtonClickListener reads it to decide whether to rebuild the header.
     */
    private int resourceHeaderId;
    private Button btnMale;
    private Button btnFemale;
    /**
     * Assigned only inside setHideFemale's guard, so while the chart is neither visible nor
     * holding data, requests leave it unchanged.
     */
    private boolean hideFemale;
    private boolean hideMale;
    private RelativeLayout squareFemale;
    private RelativeLayout squareMale;
    private String header;
    private TextView tvHeader;
    private ImageButton btnFullScreen;
    private ImageButton btnSettings;
    private ImageButton btnClose;
    private ListView listView;
    private LineChart lineChart;
    private TableView tableView;
    private View lineChartLayout;
    private View tableViewLayout;
    private ProgressBar progressWheel;
    private View progressBarLayout;
    private TextView error;
    private View errorLayout;
    private View genderLayout;
    private View refreshBarLayout;
    private ImageButton refreshBarButton;
    /**
     * The series put back by setHideFemale(false). Re-adding this stored object restores a hidden
     * line without rebuilding its entries.
     */
    private LineDataSet femaleLineDataSet;
    private LineDataSet maleLineDataSet;
    /**
     * Reacts only to R.id.btnRefresh; setupRefreshBar attaches it to that button.
     */
    private View.OnClickListener refreshOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnRefresh:
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonClick(minkWeightObjectName, ButtonType.REFRESH);
                }
                break;
        }
    };
    /**
     * Only reports which gender button was pressed. Hiding or showing a series is left to the
     * listener, for example by calling setHideFemale.
     */
    private View.OnClickListener genderOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnFemale:
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonClick(minkWeightObjectName, ButtonType.FEMALE);
                }
                break;
            case R.id.btnMale:
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonClick(minkWeightObjectName, ButtonType.MALE);
                }
                break;
        }
    };
    /**
     * Shared by the three header buttons; view.getId tells them apart.
     */
    private View.OnClickListener headerOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btnFullScreen:
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonClick(minkWeightObjectName, ButtonType.FULLSCREEN);
                }
                break;
            case R.id.btnSettings:
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonClick(minkWeightObjectName, ButtonType.SETTINGS);
                }
                break;
            case R.id.btnClose:
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonClick(minkWeightObjectName, ButtonType.CLOSE);
                }
                break;
        }
    };

    /**
     * Builds no header here. The header is built later by setOnButtonClickListener, when
     * resourceHeaderId is non-zero.
     */
    public MinkWeightObject(Activity activity, MinkWeightObjectName minkWeightObjectName, int resourceHeaderId) {
        this.activity = activity;
        this.resourceHeaderId = resourceHeaderId;
        this.minkWeightObjectName = minkWeightObjectName;
    }

    /**
     * resourceHeaderId is not stored by this constructor, so a later setOnButtonClickListener will
     * not rebuild the header.
     */
    public MinkWeightObject(Activity activity, MinkWeightObjectName minkWeightObjectName, int resourceHeaderId, OnButtonClickListener onButtonClickListener) {
        this.activity = activity;
        this.minkWeightObjectName = minkWeightObjectName;
        this.onButtonClickListener = onButtonClickListener;
        // A zero id skips header setup, leaving the header buttons and tvHeader null.
        if (resourceHeaderId != 0) {
            setupHeader(minkWeightObjectName, resourceHeaderId, headerOnClickListener);
        }
    }

    /**
     * Hides all bound layouts first, so exactly one state shows afterwards. For example, CHART
     * shows the chart and gender layouts together, while TABLE shows only the table. Layouts that
     * were never bound are skipped by the null checks.
     */
    public void setShowType(SettingsHelper.ShowType showType) {
        this.showType = showType;
        if (tableViewLayout != null) {
            tableViewLayout.setVisibility(View.GONE);
        }
        if (lineChartLayout != null) {
            lineChartLayout.setVisibility(View.GONE);
        }
        if (genderLayout != null) {
            genderLayout.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);
        }

        // Stops the wheel animation for every state; only the PROGRESS branch turns it back on.
        setShowProgress(false);
        switch (showType) {
            case PROGRESS:
                if (progressBarLayout != null) {
                    progressBarLayout.setVisibility(View.VISIBLE);
                }
                setShowProgress(true);
                // Clears any old message so it cannot reappear the next time ERROR is shown.
                setError(null);
                break;
            case TABLE:
                if (tableViewLayout != null) {
                    tableViewLayout.setVisibility(View.VISIBLE);
                }
                setError(null);
                break;
            case CHART:
                if (lineChartLayout != null) {
                    lineChartLayout.setVisibility(View.VISIBLE);
                }
                if (genderLayout != null) {
                    genderLayout.setVisibility(View.VISIBLE);
                }
                setError(null);
                break;
            // Leaves the error text untouched, so the message that setError wrote just before
            // calling here stays visible.
            case ERROR:
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public SettingsHelper.ShowType getShowType() {
        return showType;
    }

    /**
     * Each call looks the header views up again and rebinds their click handler.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
        if (resourceHeaderId != 0) {
            setupHeader(minkWeightObjectName, resourceHeaderId, headerOnClickListener);
        }
    }

    /**
     * The refresh button is looked up inside the layout found by resourceId, so it must be a child
     * of that layout.
     */
    public void setupRefreshBar(int resourceId) {
        refreshBarLayout = activity.findViewById(resourceId);
        refreshBarButton = refreshBarLayout.findViewById(R.id.btnRefresh);

        refreshBarButton.setOnClickListener(refreshOnClickListener);
    }

    public Button getBtnFemale() {
        return btnFemale;
    }

    public Button getBtnMale() {
        return btnMale;
    }

    public boolean isHideFemale() {
        return hideFemale;
    }

    /**
     * The genderLayout is what setShowType shows for CHART. The buttons and color squares are
     * fetched with Helper.getChildView, using the layout id and each child id.
     */
    public void setupGender(int resourceId) {
        genderLayout = activity.findViewById(resourceId);
        btnMale = Helper.getChildView(activity, resourceId, R.id.btnMale);
        btnFemale = Helper.getChildView(activity, resourceId, R.id.btnFemale);
        squareMale = Helper.getChildView(activity, resourceId, R.id.squareMale);
        squareFemale = Helper.getChildView(activity, resourceId, R.id.squareFemale);

        btnMale.setTag(minkWeightObjectName);
        btnFemale.setTag(minkWeightObjectName);
        btnMale.setOnClickListener(genderOnClickListener);
        btnFemale.setOnClickListener(genderOnClickListener);
    }

    public void setHideFemale(boolean hideFemale) {
        // Runs when the chart layout is visible or the chart already holds LineData. Any exception
        // inside, such as missing squares or chart data, is swallowed, and by then the flag may
        // already have been assigned.
        if (getLineChartVisibility() == View.VISIBLE || (getLineChart() != null && getLineChart().getLineData() != null)) {
            try {
                this.hideFemale = hideFemale;
                // The indicator square takes the first color when the series is hidden and the
                // second when it is shown.
                squareFemale.setBackgroundColor(hideFemale ? 0xFF757575 : 0xFFB7514E);

                if (hideFemale) {
                    // Finds the series by its localized female label. Matching is case-sensitive
                    // (ignorecase is false), so the data set must carry exactly that label.
                    LineDataSet lineDataSet = (LineDataSet) getLineChart().getLineData().getDataSetByLabel(activity.getString(R.string.female), false);
                    if (lineDataSet != null) {
                        getLineChart().getLineData().removeDataSet(lineDataSet);
                    }
                } else {
                    LineDataSet lineDataSet = (LineDataSet) getLineChart().getLineData().getDataSetByLabel(activity.getString(R.string.female), false);
                    //If it doesn't exist, add it
                    if (femaleLineDataSet != null && lineDataSet == null) {
                        getLineChart().getLineData().addDataSet(femaleLineDataSet);
                    }
                }

                // notifyDataSetChanged recalculates the chart's ranges after the add or remove,
                // and invalidate then redraws it.
                getLineChart().notifyDataSetChanged();
                getLineChart().invalidate();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean isHideMale() {
        return hideMale;
    }

    /**
     * Mirror of setHideFemale, using the male label, square and stored series.
     */
    public void setHideMale(boolean hideMale) {
        if (getLineChartVisibility() == View.VISIBLE || (getLineChart() != null && getLineChart().getLineData() != null)) {
            try {
                this.hideMale = hideMale;
                squareMale.setBackgroundColor(hideMale ? 0xFF757575 : 0xFF5989BD);

                if (hideMale) {
                    LineDataSet lineDataSet = (LineDataSet) getLineChart().getLineData().getDataSetByLabel(activity.getString(R.string.male), false);
                    if (lineDataSet != null) {
                        getLineChart().getLineData().removeDataSet(lineDataSet);
                    }
                } else {
                    LineDataSet lineDataSet = (LineDataSet) getLineChart().getLineData().getDataSetByLabel(activity.getString(R.string.male), false);
                    //If it doesn't exist, add it
                    if (maleLineDataSet != null && lineDataSet == null) {
                        getLineChart().getLineData().addDataSet(maleLineDataSet);
                    }
                }

                getLineChart().notifyDataSetChanged();
                getLineChart().invalidate();
            } catch (Exception ignored) {
            }
        }
    }

    public MinkWeightObjectName getMinkWeightObjectName() {
        return minkWeightObjectName;
    }

    public ImageButton getBtnClose() {
        return btnClose;
    }

    public ImageButton getBtnFullScreen() {
        return btnFullScreen;
    }

    public ImageButton getBtnSettings() {
        return btnSettings;
    }

    /**
     * Also overwrites minkWeightObjectName with the argument, so the tags and header text follow
     * the name passed in.
     */
    private void setupHeader(MinkWeightObjectName minkWeightObjectName, int resourceId, View.OnClickListener onClickListener) {
        tvHeader = Helper.getChildView(activity, resourceId, R.id.header);
        btnFullScreen = Helper.getChildView(activity, resourceId, R.id.btnFullScreen);
        btnSettings = Helper.getChildView(activity, resourceId, R.id.btnSettings);
        btnClose = Helper.getChildView(activity, resourceId, R.id.btnClose);


        // The buttons are used without a null check, so the header layout must contain all three
        // buttons. Only tvHeader is optional.
        btnFullScreen.setOnClickListener(onClickListener);
        btnSettings.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);

        //Set tags
        this.minkWeightObjectName = minkWeightObjectName;
        btnFullScreen.setTag(this.minkWeightObjectName);
        btnSettings.setTag(this.minkWeightObjectName);
        btnClose.setTag(this.minkWeightObjectName);

        // Each of the five names maps to its own header string.
        switch (minkWeightObjectName) {
            case ActualWeight:
                header = activity.getString(R.string.actual_weight);
                break;
            case AverageGrowth:
                header = activity.getString(R.string.average_growth);
                break;
            case Growth:
                header = activity.getString(R.string.growth);
                break;
            case AverageWeight:
                header = activity.getString(R.string.average_weight);
                break;
            case AnimalWeight:
                header = activity.getString(R.string.animal_weight);
                break;
        }
        if (tvHeader != null) {
            tvHeader.setText(header);
        }

    }

    public ListView getListView() {
        return listView;
    }

    /**
     * The item click listener is set once here; getListView exposes the same view.
     */
    public void setupListView(int resourceId, AdapterView.OnItemClickListener onItemClickListener) {
        listView = activity.findViewById(resourceId);
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void setFemaleLineDataSet(LineDataSet femaleLineDataSet) {
        this.femaleLineDataSet = femaleLineDataSet;
    }

    public void setMaleLineDataSet(LineDataSet maleLineDataSet) {
        this.maleLineDataSet = maleLineDataSet;
    }

    public LineDataSet getFemaleLineDataSet() {
        return femaleLineDataSet;
    }

    public LineDataSet getMaleLineDataSet() {
        return maleLineDataSet;
    }

    public LineChart getLineChart() {
        return lineChart;
    }

    /**
     * GONE when no chart is bound. Otherwise it reports the chart layout's visibility, which is
     * what the hide setters check.
     */
    public int getLineChartVisibility() {
        if (lineChart == null) {
            return View.GONE;
        } else {
            return lineChartLayout.getVisibility();
        }
    }

    /**
     * Compact chart: no legend, description, grid background, scaling or tap/drag highlighting.
     * The no-data text and info paint color are set for empty charts.
     */
    public void setupLineChart(View view) {
        lineChartLayout = view;
        lineChart = view.findViewById(R.id.lineChart);
        lineChart.setExtraOffsets(5, 0f, 5, 0f);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getLegend().setEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataText(activity.getString(R.string.no_data_available));
        lineChart.getPaint(Chart.PAINT_INFO).setColor(0xFF0A4EA3);

        lineChart.invalidate();

    }

    /**
     * Same as setupLineChart except that scaling is not disabled, so the full-screen chart keeps
     * the library's default zoom behavior.
     */
    public void setupLineChartFullScreen(View view) {
        lineChartLayout = view;
        lineChart = view.findViewById(R.id.lineChart);
        lineChart.setExtraOffsets(5, 0f, 5, 0f);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getLegend().setEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataText(activity.getString(R.string.no_data_available));
        lineChart.getPaint(Chart.PAINT_INFO).setColor(0xFF0A4EA3);

        lineChart.invalidate();

    }

    public TableView getTableView() {
        return tableView;
    }

    /**
     * Throws if setupTableView has not bound the table layout yet.
     */
    public void setTableViewVisibility(int visibility) {
        tableViewLayout.setVisibility(visibility);
    }

    /**
     * The activity parameter, not the field, supplies the inflater and header adapter. The view
     * passed in must be a ViewGroup, because it is cast to one as the inflation parent.
     */
    public void setupTableView(Activity activity, View view, int resourceId, String... headers) {
        tableViewLayout = view;
        tableView = tableViewLayout.findViewById(R.id.tableView);

        //setup empty table view
        final LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the table layout for its layout params, but not attached; the table
        // shows it only when it has no rows.
        final View emptyTableView = layoutInflater
                .inflate(R.layout.custom_mink_weight_object_empty,
                        (ViewGroup) view, false);
        tableView.setEmptyDataIndicatorView(emptyTableView);
        tableView.clearAnimation();


        ArrayList<String> arrayList = new ArrayList<>(
                Arrays.asList(headers));
        // One column per header, each with weight 1, so the columns share the width equally. For
        // example, three headers give three columns of one third each.
        TableColumnWeightModel columnWeightModel = new TableColumnWeightModel(arrayList.size());
        for (int i = 0; i < arrayList.size(); i++) {
            columnWeightModel.setColumnWeight(i, 1);
        }

        tableView.setColumnModel(columnWeightModel);

        tableView.setHeaderAdapter(
                new HeaderTableDataAdapter(activity, resourceId,
                        arrayList));
    }

    /**
     * Builds a fresh equal-weight model with the table's current column count and does not apply
     * it to the table. It needs setupTableView to have run.
     */
    public TableColumnWeightModel getTableViewModel() {
        int count = tableView.getColumnModel().getColumnCount();
        TableColumnWeightModel columnWeightModel = new TableColumnWeightModel(count);
        for (int i = 0; i < count; i++) {
            columnWeightModel.setColumnWeight(i, 1);
        }
        return columnWeightModel;
    }

    public void setupProgressWheel(View view) {
        progressBarLayout = view;
        progressWheel = view.findViewById(R.id.progressBar);
        progressWheel.setIndeterminate(true);
    }

    /**
     * false stops the indeterminate animation and disables the wheel; true reverses both.
     */
    public void setShowProgress(boolean showProgress) {
        if (!showProgress) {
            progressWheel.setIndeterminate(false);
            progressWheel.setEnabled(false);
        } else {
            progressWheel.setEnabled(true);
            progressWheel.setIndeterminate(true);
        }
    }

    /**
     * Sizes the progress layout to match the table so loading does not change the panel's height.
     * Height = 51dp for the refresh bar, plus 20dp if there is a header, plus 35dp per data row.
     * For example, with a header and 4 rows: 51 + 20 + 140 = 211dp, converted to pixels. Needs a
     * data adapter on the table and a progress layout with RelativeLayout params.
     */
    public void updateProgressLayoutHeight(boolean hasHeader) {
        if (tableView != null) {
            int dataCount = tableView.getDataAdapter().getData().size();
            int refreshBarHeight = Helper.convertDPToPixel(activity.getApplicationContext(), 51);
            int layoutHeight = refreshBarHeight;
            if (hasHeader) {
                int headerHeight = Helper.convertDPToPixel(activity.getApplicationContext(), 20);
                layoutHeight += headerHeight;
            }
            int cellHeight = Helper.convertDPToPixel(activity.getApplicationContext(), 35);
            layoutHeight += dataCount * cellHeight;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBarLayout.getLayoutParams();
            params.height = layoutHeight;
            progressBarLayout.setLayoutParams(params);
            progressBarLayout.requestLayout();
        }
    }

    /**
     * Starts hidden; only setShowType(ERROR) makes it visible.
     */
    public void setupError(View errorLayout) {
        this.errorLayout = errorLayout;
        errorLayout.setVisibility(View.GONE);
        error = errorLayout.findViewById(R.id.error);
    }

    /**
     * null only clears the text and keeps the current state. Non-null text is written first and
     * then the panel switches to ERROR.
     */
    public void setError(String error) {
        if (error == null) {
            this.error.setText(null);
        } else {
            this.error.setText(error);
            setShowType(SettingsHelper.ShowType.ERROR);
        }
    }

    /**
     * Receives every button press, identified by panel name and button type.
     */
    public interface OnButtonClickListener {
        void onButtonClick(MinkWeightObject.MinkWeightObjectName minkWeightObjectName, MinkWeightObject.ButtonType buttonType);
    }

    /**
     * Selects the header string in setupHeader and tags the buttons so listeners can tell panels
     * apart.
     */
    public enum MinkWeightObjectName {
        ActualWeight,
        AverageGrowth,
        Growth,
        AverageWeight,
        AnimalWeight
    }

    public enum ButtonType {
        MALE,
        FEMALE,
        SETTINGS,
        FULLSCREEN,
        CLOSE,
        REFRESH
    }

}
