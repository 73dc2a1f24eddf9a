package com.bratetra.plus.studios.grow.journal;

import android.os.Bundle;
import android.view.View;

import com.bratetra.plus.studios.grow.journal.database.DaysType;

/**
 * DaysActivity variant for entering several days at once. It hides the edit and image buttons and
 * opens the edit dialog at once, and it supplies no per-day note, feeding, light or stage data.
 */
public class MultipleEntriesDaysActivity extends DaysActivity {

    /**
     * Creates the days activity view and opens the edit dialog.
     *
     * @param savedInstanceState The Bundle that contains the data supplied in
     *                           onSaveInstanceState(Bundle) or null if the activity is being created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        editButton.setVisibility(View.GONE);
        viewImages.setVisibility(View.GONE);

        launchEditDialog(false);

    }

    @Override
    protected String getNote(int day) {
        return null;
    }

    /**
     * Must be implemented per extending class
     */
    @Override
    protected void refreshView() {
    }

    /**
     * Must be implemented per extending class.
     */
    @Override
    protected void editFields() {
    }

    @Override
    protected DaysType getFeeding(int index) {
        return new DaysType();
    }

    @Override
    protected String getVegOrFlower() {
        return null;
    }

    @Override
    protected String getLight() {
        return null;
    }

    @Override
    protected void loadList() {
        // The old list is cleared, then replaced by a freshly loaded one. The adapter is rebuilt
        // because the list object changes.
        if (!weekdays.isEmpty()) {
            weekdays.clear();
        }

        weekdays = sqliteHelper.fillDaysOfWeek();
        adapter = new DayAdapter(this, weekdays);
        weekdaysList.setAdapter(adapter);
    }

}
