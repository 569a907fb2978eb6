package com.BELVIRIA.school;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BELVIRIA.school.students.StudentFeesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, not part of the plain test run: runs the app under Robolectric against the
 * API at -Dapi.base.url (the stub server by default), signed in as -Dstudent.session in session
 * -Dsession, opens the fees screen from the dashboard and prints what it shows. With
 * -Dtype.student it then types that student session id and presses Get Fees.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        StudentFeesActivity activity = FeesScreen.open(System.getProperty("student.session", "101"), System.getProperty("session", "21"));
        RecyclerView fees = activity.findViewById(R.id.fees_rv);
        RecyclerView balance = activity.findViewById(R.id.feesBalance_rv);
        FeesScreen.waitFor(() -> activity.findViewById(R.id.feePB).getVisibility() == View.GONE && balance.getAdapter() != null);
        print("Fees", fees);
        print("Previous session balance", balance);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        String typed = System.getProperty("type.student");
        if (typed != null) {
            RecyclerView.Adapter<?> shown = fees.getAdapter();
            ((TextView) activity.findViewById(R.id.feesEt)).setText(typed);
            activity.findViewById(R.id.getFeesButton).performClick();
            FeesScreen.waitFor(() -> fees.getAdapter() != shown);
            print("Fees of student session " + typed, fees);
        }
    }

    private static void print(String title, RecyclerView list) {
        System.out.println("== " + title);
        FeesScreen.rows(list).forEach(System.out::println);
    }
}
