/*
 * Checks that TimetableAdapter draws one row per TimetableData entry and that setNewList replaces
 * the shown rows, by laying out a real RecyclerView and joining each row's five texts with "|".
 * The "Subject: " and "Room No: " prefixes in the expected strings come from the adapter's
 * binding.
 */
package com.BELVIRIA.school.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BELVIRIA.school.FeesScreen;
import com.BELVIRIA.school.R;
import com.BELVIRIA.school.data.TimetableData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimetableAdapterTest {

    /**
     * Uses FeesScreen.layOut because a RecyclerView creates no child views until it is measured
     * and laid out; without it the child count would be 0.
     */
    private static List<String> rows(RecyclerView list) {
        FeesScreen.layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> texts = new ArrayList<>();
            // Fixed order of day, subject, start, end and room, matching the field order of the
            // expected strings.
            for (int id : new int[]{R.id.dayTextView, R.id.subjectTextView, R.id.timeFromTextView, R.id.timeToTextView, R.id.roomNoTextView}) {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    @Test
    public void showsOneRowPerEntryAndTheNewList() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        TimetableAdapter adapter = new TimetableAdapter(Arrays.asList(
                new TimetableData("Monday", "Maths", "09:00", "09:45", "12"),
                new TimetableData("Monday", "Science", "10:00", "10:45", "7")));
        list.setAdapter(adapter);
        assertEquals(Arrays.asList("Monday|Subject: Maths|09:00|09:45|Room No: 12", "Monday|Subject: Science|10:00|10:45|Room No: 7"), rows(list));

        // The same adapter and list are reused, so any row left over from the two earlier entries
        // would make this one-row check fail.
        adapter.setNewList(Arrays.asList(new TimetableData("Tuesday", "English", "11:00", "11:45", "3")));
        assertEquals(Arrays.asList("Tuesday|Subject: English|11:00|11:45|Room No: 3"), rows(list));
    }
}
