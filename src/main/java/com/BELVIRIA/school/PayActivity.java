/*
 * Stand-in for the online payment screen: the payment gateway is not rebuilt here and no payment
 * is taken. It shows the amount and invoice number that the Pay button sent.
 */
package com.BELVIRIA.school;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.BELVIRIA.school.utils.Constants;

public class PayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView details = new TextView(this);
        details.setText("Amount: \u20B9" + intent.getIntExtra(Constants.sentToPayAmount, 0)
                + "\nInvoice No: " + intent.getIntExtra(Constants.StudentInvoiceNo, 0)
                + "\nOnline payment is not available here: no payment is taken.");
        setContentView(details);
    }
}
