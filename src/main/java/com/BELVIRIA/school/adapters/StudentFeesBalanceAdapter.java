/*
 * Renders one fee-balance row in a RecyclerView and sends unpaid balances on to PayActivity. Each
 * bind checks that the entry is named "Balance Master" with a positive amount. It then takes the
 * first StudentFee of that entry and totals the payments recorded in the fee's JSON amount detail.
 * From those totals it derives the fine, discount, paid amount and remaining balance shown in the
 * row. The totals are written back into the StudentFee (paid flag, paid and deducted amounts)
 * before the later display checks read them, so the JSON parse must run before the fine and
 * balance logic. The Pay button's click passes the computed balance and the last parsed invoice
 * number to sendToPay.
 */
package com.BELVIRIA.school.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.BELVIRIA.school.PayActivity;
import com.BELVIRIA.school.R;
import com.BELVIRIA.school.data.StudentFee;
import com.BELVIRIA.school.data.StudentFeeBalance;
import com.BELVIRIA.school.utils.Constants;
import com.BELVIRIA.school.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentFeesBalanceAdapter extends RecyclerView.Adapter<StudentFeesBalanceAdapter.ViewHolder> {
    private static final String TAG = "ContentValues";
    /**
     * Rows backing the adapter. The list is assigned, not copied, so getItemCount follows whatever
     * the caller's list holds.
     */
    private List<StudentFeeBalance> studentFeeBalances;
    /**
     * Used to inflate rows, show toasts, read the online-payment preference and start PayActivity.
     */
    private Context context;
    public StudentFeesBalanceAdapter(Context context, List<StudentFeeBalance> studentFeesBalances) {
        this.context = context;
        this.studentFeeBalances = studentFeesBalances;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.fees_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentFeeBalance balance = studentFeeBalances.get(position);
        String feeID = String.valueOf(balance.getId());
        Log.d(TAG, "onBindViewHolder: feeID"+ feeID);
        // Ends up holding the inv_no of the last entry visited in the amount-detail loop, or 0
        // when there is none. This is the invoice number the Pay button sends.
        int invoiceNo = 0;
        // Only an entry named exactly "Balance Master" with an amount of at least 1 is rendered.
        // Every other row is hidden and only shows a toast.
        if (balance.getName().equals("Balance Master") && balance.getAmount()>=1)
        {
            holder.itemView.setVisibility(View.VISIBLE);
            Log.d(TAG, "onBindViewHolder: BalanceMaster");
            List<StudentFee> studentFeesBalanceMaster = balance.getStudentFeesBalanceMaster();
            if (studentFeesBalanceMaster!=null && !studentFeesBalanceMaster.isEmpty())
            {
                Log.d(TAG, "onBindViewHolder: BalanceFeeAmount not null");
                // Only the first fee of the master list is shown; any later fees are ignored.
                StudentFee studentFee = studentFeesBalanceMaster.get(0);
                Date currentDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                holder.txtTypeName.setText(studentFee.getType());
                int fine = studentFee.getFineAmount();
                int deductAmount = 0;
                int totalPaidAmount = 0;
                int totalDeductAmount = 0;
                int totalFineAmount = 0;
                int amount = 0;
                int amountFine = 0;
                String paidDateString = null;
                Date paidDate = null;
                // finalAmount starts at the balance amount. When the fee is unpaid and its months
                // fee group matches its fee group, miscellaneous charges are added, e.g. 1000 +
                // 200 displays 1200.
                int finalAmount = balance.getAmount();
                if (!studentFee.isPaid() && studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                    finalAmount = finalAmount + studentFee.getMiscellaneous();
                    amount = finalAmount;
                    holder.txtAmountBalance.setText("" + amount);
                } else {
                    amount = finalAmount;
                    holder.txtAmountBalance.setText("" + amount);
                }
                try {
                    // An amount detail of "0" skips the whole block and leaves the paid flag as it
                    // was. Only a null or empty value explicitly clears the paid flag.
                    if (!"0".equals(studentFee.getAmountDetail())) {
                        if (studentFee.getAmountDetail() != null && !studentFee.getAmountDetail().isEmpty()) {
                            JSONObject amountDetailJson = new JSONObject(studentFee.getAmountDetail());
                            // Each key maps to one payment holding amount, amount_fine and inv_no.
                            // For example, {"1":{amount 500, amount_fine 50},"2":{amount 300,
                            // amount_fine 0}} gives totalPaidAmount 800, totalDeductAmount 850 and
                            // totalFineAmount 50, and marks the fee fined.
                            Iterator<String> keys = amountDetailJson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject item = amountDetailJson.getJSONObject(key);
                                 amount = item.getInt("amount");
                                invoiceNo = item.getInt("inv_no");
                                amountFine = item.getInt("amount_fine");
                                String onlyMonth = studentFee.getCode();
                                Log.d("smartschool_tag", "onBindViewHolder: amount:" + amount + " Month: " + onlyMonth + " fine" + amountFine + " invoice no:" + invoiceNo);
                                deductAmount = amount+amountFine;
                                totalPaidAmount = totalPaidAmount + amount;
                                totalDeductAmount = totalDeductAmount + deductAmount;
                                totalFineAmount = totalFineAmount + amountFine;
                                Log.d(TAG, "onBindView: totalFineAmount" + totalFineAmount);
                                if (amountFine>0)
                                {
                                    studentFee.setFined(true);
                                }

                            }
                            // Full payment is judged against the raw balance amount, not
                            // finalAmount, so miscellaneous charges and fines stay out of this
                            // test. With the example above, a balance of 800 counts as paid.
                            if (totalPaidAmount == balance.getAmount()) {
                                studentFee.setPaid(true);
                            } else {
                                studentFee.setPaid(false);   // Partial payment detected

                            }
                            studentFee.setPaidAmount(totalPaidAmount);
                            studentFee.setDeductedAmount(totalDeductAmount);

                            // The payment with the highest numeric key carries the latest paid date
                            if (amountDetailJson.length() > 0) {
                                // Keys are compared as integers, so "10" beats "9". maxKey stays
                                // -1 when no key is numeric, and paidDateString then stays null.
                                int maxKey = -1;
                                keys = amountDetailJson.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    try {
                                        int currentKey = Integer.parseInt(key);
                                        if (currentKey > maxKey) {
                                            maxKey = currentKey;
                                        }
                                    } catch (NumberFormatException e) {
                                        // Non-numeric keys are skipped
                                    }
                                }

                                if (maxKey != -1) {
                                    JSONObject maxKeyEntry = amountDetailJson.getJSONObject(String.valueOf(maxKey));
                                     paidDateString = maxKeyEntry.getString("date");
                                    Log.d(TAG, "onBindViewHolder: maxKey: " + maxKey);
                                }
                            }
                        } else {
                            studentFee.setPaid(false);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or an entry missing amount, inv_no, amount_fine or date,
                    // surfaces as an unchecked exception instead of a partly filled row.
                    throw new RuntimeException(e);
                }
                if (paidDateString != null) {
                    // This is the actual paid date
                    try {
                        // The payment date must use the same yyyy-MM-dd pattern as the due date,
                        // or the bind throws.
                        paidDate = dateFormat.parse(paidDateString);

                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }
                try {
                    // There are three cases. If money was paid after the due date, or nothing is
                    // paid and the due date is before now, the fee's fine is added to finalAmount,
                    // e.g. 1000 + 50 = 1050. If nothing is paid and the due date has not passed,
                    // fine is reset to 0. A timely payment displays 0 but keeps fine at the fee's
                    // fine amount. A payment with no date counts as timely.
                    Date feeDueDate = dateFormat.parse(studentFee.getDueDate());
                    if (studentFee.getPaidAmount() > 0) {
                        if (paidDate != null && feeDueDate.before(paidDate)) {
                            fine = studentFee.getFineAmount();
                            finalAmount = finalAmount + fine;
                            holder.txtAmountFineBalance.setText("" + fine);
                        } else {
                            holder.txtAmountFineBalance.setText("0");
                        }
                    } else if (feeDueDate.before(currentDate)) {
                        fine = studentFee.getFineAmount();
                        finalAmount = finalAmount + fine;
                        holder.txtAmountFineBalance.setText("" + fine);
                    } else {
                        fine = 0;
                        holder.txtAmountFineBalance.setText("0");
                    }
                    // The assigned discount is displayed only when the months fee group matches
                    // the fee group; other groups display 0.
                    if (studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                        holder.txtAmountDiscountBalance.setText("" + studentFee.getAssigned_discount());
                    } else {
                        holder.txtAmountDiscountBalance.setText("0");
                    }
                    if (studentFee.getPaidAmount() > studentFee.getAssigned_discount() && studentFee.getMonthsFeeGroupId() != studentFee.getFeeGroupsId()) {
                        int paid = studentFee.getPaidAmount() - studentFee.getAssigned_discount() - fine;
                        holder.txtAmountPaidBalance.setText("" + paid);
                    } else {
                        holder.txtAmountPaidBalance.setText("" + studentFee.getPaidAmount());
                    }
                    // Exact equality with finalAmount (balance plus any miscellaneous charges and
                    // fine) marks the row Paid. The button then only shows a toast, and discount
                    // and fine display as " 0".
                    if (studentFee.getPaidAmount() == finalAmount) {
                        holder.btnPayNowBalance.setText("Paid");
                        holder.txtAmountDiscountBalance.setText(" 0");
                        holder.txtAmountFineBalance.setText(" 0");
                        holder.btnPayNowBalance.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(context, "You Have Paid", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // remainingAmount decides whether anything is still owed. For the matching
                        // fee group it subtracts the deducted amount and the discount; for other
                        // groups it adds the fine back. Zero or less relabels the button as paid.
                        int remainingAmount = 0;
                        if (studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                            Log.d("smartschool_tag", "payPart: miscellaneous charges are present ");
                            remainingAmount = finalAmount - studentFee.getDeductedAmount() - studentFee.getAssigned_discount();
                        } else {
                            remainingAmount = finalAmount - studentFee.getDeductedAmount() + fine;

                        }
                        if (remainingAmount <= 0) {
                            holder.btnPayNowBalance.setText(" You Have Paid");
                            holder.btnPayNowBalance.setOnClickListener(null);
                        } else {
                            // The amount offered for payment is finalAmount minus the summed
                            // payment amounts, excluding fines paid, e.g. 1050 − 800 = 250, and
                            // for the matching fee group minus the assigned discount too.
                            int FinalBalance = finalAmount-totalPaidAmount - (studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId() ? studentFee.getAssigned_discount() : 0);
                            holder.btnPayNowBalance.setText("Pay \u20B9" + FinalBalance + " now");
                            Log.d("smartschool_tag", "FineAmount: "+fine+" Month: "+studentFee.getType());
                            holder.txtAmountFineBalance.setText("" + fine);
                            // Copied into an effectively final local so the click listener can
                            // capture it.
                            int finalInvoiceNo = invoiceNo;
                            holder.btnPayNowBalance.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Online payment is offered unless the onlinePayment
                                    // preference reads exactly "false"; otherwise the user is told
                                    // to pay in school.
                                    if (!Utility.getSharedPreferences(context, Constants.onlinePayment).equals("false")) {
                                        Log.d("smartschool_tag", "onBindViewHolder: Balance: " + balance+" feeId: "+studentFee.getFeeGroupsFeeTypeId()+"  ID: "+feeID);
                                        sendToPay(context, finalInvoiceNo, studentFee.getStudentFeesDepositId(),FinalBalance,studentFee.getFeeGroupsFeeTypeId(),balance.getId());
                                    } else {
                                        Toast.makeText(context, "You can pay your fees in school", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });
                        }
                    }
                    // Runs after every branch above, so the paid column always ends up showing the
                    // gross paid amount.
                    holder.txtAmountPaidBalance.setText("" + studentFee.getPaidAmount());
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
            else {
                Log.d(TAG, "onBindViewHolder: Previous Session ");
                holder.itemView.setVisibility(View.GONE);
                Toast.makeText(context, "No Previous Session ", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Log.d(TAG, "onBindViewHolder: No Previous Session Balance");
            holder.itemView.setVisibility(View.GONE);
            Toast.makeText(context, "No Previous Session Balance", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Packs the invoice number, deposit id, amount to pay, fee-groups-fee-type id and balance row
     * id as int extras under Constants keys, then starts PayActivity from the given context; the fee
     * rows' Pay button sends through it too.
     */
    static void sendToPay(Context context, int inv_no,int StudentDepositeID,int balance,int feeGroupsFeetypeId,int id) {
        Intent sendToPay = new Intent(context, PayActivity.class);
        sendToPay.putExtra(Constants.StudentInvoiceNo,inv_no);
        sendToPay.putExtra(Constants.studentDepositeFeeID,StudentDepositeID);
        sendToPay.putExtra(Constants.sentToPayAmount,balance);
        sendToPay.putExtra(Constants.sentToPayFeeGroupId,feeGroupsFeetypeId);
        sendToPay.putExtra(Constants.sentToPayFeeMasterID,id);
        context.startActivity(sendToPay);
    }

    @Override
    public int getItemCount() {
        return studentFeeBalances.size();
    }
    /**
     * Every row view is looked up once, when the holder is created, so binds reuse the references.
     * txtTypeName is wired to R.id.txtMonth and shows the fee type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtStudentSessionIdBalance,txtAmountBalance,txtAmountFineBalance;
        TextView txtAmountDiscountBalance,txtAmountTotalBalance,txtAmountPaidBalance,txtTypeName;
        TextView btnPayNowBalance,btnDetailsBalance;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtStudentSessionIdBalance = itemView.findViewById(R.id.txtStudentSessionId);
            txtAmountBalance = itemView.findViewById(R.id.txtAmount);
            txtAmountFineBalance = itemView.findViewById(R.id.txtAmountFine);
            txtAmountDiscountBalance = itemView.findViewById(R.id.txtAmountDiscount);
            txtAmountTotalBalance = itemView.findViewById(R.id.txtAmountTotal);
            txtAmountPaidBalance = itemView.findViewById(R.id.txtAmountPaid);
            txtTypeName = itemView.findViewById(R.id.txtMonth);
            btnPayNowBalance = itemView.findViewById(R.id.btnPayNow);
            btnDetailsBalance = itemView.findViewById(R.id.btnDetails);
        }
    }

}
