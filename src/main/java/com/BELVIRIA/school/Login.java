/*
 * Stand-in for the sign-in screen: signing in is not rebuilt here. It only tells the user to sign
 * in again; the session update dialog opens it after clearing the stored preferences.
 */
package com.BELVIRIA.school;

import android.os.Bundle;
import android.widget.TextView;

public class Login extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText("Please sign in again.");
        setContentView(message);
    }
}
