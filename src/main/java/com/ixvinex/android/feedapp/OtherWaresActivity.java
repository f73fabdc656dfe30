/*
 * Shows a two-column table of animal growth rows and opens a dialog with a longer table of the
 * same shape when any row is tapped. onCreate builds the on-screen table and registers the
 * activity as its row click listener, so onDataClicked runs only after a tap on a row of that
 * table. Both tables get the same column weights and header labels. Each builds its own list and
 * adapter, so the screen and the dialog share no data.
 */
package com.ixvinex.android.feedapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sortabletableview.recyclerview.TableView;
import com.sortabletableview.recyclerview.listeners.TableDataClickListener;
import com.sortabletableview.recyclerview.model.TableColumnWeightModel;
import com.ixvinex.android.feedapp.adapters.AnimalGrowthTableDataAdapter;
import com.ixvinex.android.feedapp.adapters.HeaderTableDataAdapter;
import com.ixvinex.android.feedapp.objects.rest.AnimalGrowth;

import java.util.ArrayList;
import java.util.Arrays;

public class OtherWaresActivity extends AppCompatActivity implements TableDataClickListener<AnimalGrowth> {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_wares);

        // The layout must contain a TableView with this id, otherwise findViewById returns null
        // and the calls below throw.
        TableView<AnimalGrowth> tvAnimalGrowth = findViewById(R.id.tableView);

        //Set column weights for table equal maximum weight
        TableColumnWeightModel maxWeightColumnModel  = new TableColumnWeightModel(2);
        // Weight 1 on each of the two columns splits the width evenly, half per column.
        maxWeightColumnModel.setColumnWeight(0, 1);
        maxWeightColumnModel.setColumnWeight(1, 1);
        tvAnimalGrowth.setColumnModel(maxWeightColumnModel);

        //Initialize adapters
        tvAnimalGrowth.setHeaderAdapter(new HeaderTableDataAdapter(this, 20, Arrays.asList("Dyr", "Tilvækst (g)")));
        // Two identical rows are built in the loop and handed to the adapter below.
        ArrayList<AnimalGrowth> tempGrowthArray = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            AnimalGrowth ag = new AnimalGrowth();
            ag.AnimalName = "2-14400";
            ag.Growth = "30";

            tempGrowthArray.add(ag);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with the root view as parent for its layout params but not attached (false),
        // because the TableView takes the view and shows it itself when the adapter has no rows.
        View emptyView = inflater.inflate(R.layout.custom_mink_weight_object_empty, findViewById(R.id.root), false);
        tvAnimalGrowth.setEmptyDataIndicatorView(emptyView);
        tvAnimalGrowth.setDataAdapter(new AnimalGrowthTableDataAdapter(this, tempGrowthArray));
        // Registering this activity routes each row tap to onDataClicked with the row index and
        // that row's AnimalGrowth.
        tvAnimalGrowth.addDataClickListener(this);
    }

    @Override
    public void onDataClicked(int rowIndex, AnimalGrowth clickedData) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent because the dialog provides the window; the layout root must
        // be a RelativeLayout or the cast fails.
        RelativeLayout dialogView = (RelativeLayout) inflater.inflate(R.layout.dialog_table_view, null);
        Button btnDialog = dialogView.findViewById(R.id.btn);

        btnDialog.setText(getString(R.string.close));

        TableView<AnimalGrowth> tvAnimalGrowth = dialogView.findViewById(R.id.tableView);

        //Set column weights for table equal maximum weight
        TableColumnWeightModel maxWeightColumnModel  = new TableColumnWeightModel(2);
        maxWeightColumnModel.setColumnWeight(0, 1);
        maxWeightColumnModel.setColumnWeight(1, 1);
        tvAnimalGrowth.setColumnModel(maxWeightColumnModel);

        //Initialize adapters
        tvAnimalGrowth.setHeaderAdapter(new HeaderTableDataAdapter(this, 20, Arrays.asList("Dyr", "Tilvækst (g)")));
        ArrayList<AnimalGrowth> tempGrowthArray = new ArrayList<>();
        // Twenty rows here against two on the screen, so the dialog table is the longer listing.
        for (int i = 0; i < 20; i++) {
            AnimalGrowth ag = new AnimalGrowth();
            ag.AnimalName = "2-14400";
            ag.Growth = "30";

            tempGrowthArray.add(ag);
        }
        tvAnimalGrowth.setDataAdapter(new AnimalGrowthTableDataAdapter(this, tempGrowthArray));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // dialog is final so the button's lambda below can capture this instance and dismiss it.
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The listener is attached after show(); a click can only arrive once the dialog is
        // visible, so this order changes nothing.
        btnDialog.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }
}
