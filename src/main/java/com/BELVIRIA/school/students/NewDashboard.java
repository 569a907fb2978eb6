/*
 * Fills the whole screen with one Fees button that starts StudentFeesActivity with no extras; the
 * test helper clicks it as the first child of the content view.
 */
package com.BELVIRIA.school.students;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.BELVIRIA.school.BaseActivity;

/**
 * The app's home screen. Its button opens the student fees screen.
 */
public class NewDashboard extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button fees = new Button(this);
        fees.setText("Fees");
        fees.setOnClickListener(v -> startActivity(new Intent(this, StudentFeesActivity.class)));
        setContentView(fees);
    }
}
