/*
 * Loads a student's fee schedule for the current session through a chain of asynchronous calls and
 * shows it as two lists: per-month fees and previous-session balances. onCreate checks the stored
 * session id against the server's, then getRouteHostelFees saves transport and hostel fares with
 * their start and end dates, getMiscellaneous saves extra charges, and getFees builds the fee
 * list, after which getFeeBalance loads balances. Each step starts the next one from its
 * onResponse callback. Fares, dates and the miscellaneous list are shared through fields and
 * shared preferences, so processStudentFeesResponse depends on the two earlier calls having filled
 * them. getCalculationList then decides for each fee whether it is still owed and puts owed
 * entries first.
 */
package com.BELVIRIA.school.students;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BELVIRIA.school.BaseActivity;
import com.BELVIRIA.school.Login;
import com.BELVIRIA.school.R;
import com.BELVIRIA.school.adapters.StudentFeesAdapter;
import com.BELVIRIA.school.adapters.StudentFeesBalanceAdapter;
import com.BELVIRIA.school.api.ApiClient;
import com.BELVIRIA.school.api.ApiSet;
import com.BELVIRIA.school.data.FeesModel;
import com.BELVIRIA.school.data.HostelFees;
import com.BELVIRIA.school.data.Miscellaneous;
import com.BELVIRIA.school.data.RouteFees;
import com.BELVIRIA.school.data.SessionInfo;
import com.BELVIRIA.school.data.SessionInfoModel;
import com.BELVIRIA.school.data.StudentFee;
import com.BELVIRIA.school.data.StudentFeeBalance;
import com.BELVIRIA.school.utils.Constants;
import com.BELVIRIA.school.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Screen that lists a student's fees, adjusts each monthly fee for transport, hostel and
 * miscellaneous charges, and also lists previous-session balances in a second list that starts
 * hidden.
 */
public class StudentFeesActivity extends BaseActivity implements StudentFeesAdapter.OnPayNowClickListener {

    private RecyclerView recyclerView;
    /**
     * Fee list after fare adjustment by addChargesByStartMonth. It holds the same StudentFee
     * objects as the response, changed in place.
     */
    private List<StudentFee> addedChargesStudentFeeList;
    /**
     * Result of addMiscellaneousCharges. Its size is used as a flag: non-empty means miscellaneous
     * charges were merged, and that changes amounts and balances in getCalculationList and the
     * adapter. It stays null until processStudentFeesResponse has run.
     */
    private List<StudentFee> addedMiscellaneousChargesStudentList;
    /**
     * Previous-session balances shown in recyclerViewBalance. getFeeBalance fills it with only the
     * "Balance Master" entries.
     */
    private List<StudentFeeBalance> studentFeeBalanceList;
    /**
     * First entry supplies "="-separated fee and month strings. It stays empty when the server
     * sends none, and then no miscellaneous charges are applied.
     */
    private List<Miscellaneous> miscellaneousList;
    private List<HostelFees> hostelFeesList;
    private List<RouteFees> routeFeesList;
    private RecyclerView recyclerViewBalance;
    private StudentFeesAdapter adapter;
    private StudentFeesBalanceAdapter studentFeeBalanceAdapter;
    private SessionInfo sessionInfo;
    private String updateSessionId;
    private String previousSessionID = "";
    /**
     * Fares from the last route and hostel entries in the response. addChargesByStartMonth adds or
     * subtracts them per month. They stay 0 if the lists are empty.
     */
    private int fareRoute = 0, fareHostel = 0;
    /**
     * Created and deleted dates of the last route and hostel entry. They are copied into shared
     * preferences, which is where addChargesByStartMonth reads them.
     */
    private String fareRouteCreatedAt = null, fareRouteDeletedAt = null, fareHostelCreatedAt = null, fareHostelDeletedAt = null;
    ImageView backFee;
    /**
     * The Retrofit client and API interface are built when the activity object is constructed, so
     * every call below shares one instance.
     */
    Retrofit retrofit = ApiClient.getClient();
    ApiSet apiSet = retrofit.create(ApiSet.class);
    private ProgressBar progressBarFee;

    /**
     * Academic month index to fee code, with April as 1 and March as 12.
     */
    Map<Integer, String> monthMap;
    /**
     * Short month name to fee code. addMiscellaneousCharges looks it up in reverse, from a fee's
     * code back to a name such as "APRIL".
     */
    Map<String, String> monthNameMap;

    /**
     * Order matters here: the session check is enqueued first, then the views and maps are
     * prepared, and only at the end does the fee chain start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.students_fees_activity);

        // The callback runs on the main thread after onCreate returns. By then previousSessionID
        // holds the value stored before this fetch overwrote it, so the callback compares the old
        // id with the server's id.
        getSessionUpdates();
        updateSessionId = Utility.getSharedPreferences(getApplicationContext(), Constants.sessionId);
        previousSessionID = Utility.getSharedPreferences(getApplicationContext(), Constants.sessionId);
        // If no session id is stored yet, the activity finishes and restarts itself with
        // "reopened" set. The extra limits this to one restart. There is no return, so this
        // instance still finishes running onCreate.
        if (previousSessionID.isEmpty() && !getIntent().getBooleanExtra("reopened", false)){
            Intent intent = getIntent().putExtra("reopened", true);
            finish();
            startActivity(intent);
            Log.d("smartschool_tag", "onCreate: null");
        }else if ( !updateSessionId.equals(previousSessionID)) {
            Log.d("smartschool_tag", "onCreate: not equal");
            showSessionUpdateDialog();
        }


        // The progress bar stays visible until getFees gets a response or a step in the chain
        // fails.
        progressBarFee = findViewById(R.id.feePB);
        progressBarFee.setVisibility(View.VISIBLE);
        backFee = findViewById(R.id.back_fee);
        backFee.setOnClickListener(v -> {
            finish();
        });
        Utility.setSharedPreference(this,"monthKeyOfMap", String.valueOf(0));
        Utility.setSharedPreference(this,"TotalMonths", String.valueOf(0));
        studentFeeBalanceList = new ArrayList<>();
        miscellaneousList = new ArrayList<>();
        hostelFeesList = new ArrayList<>();
        routeFeesList = new ArrayList<>();
        monthMap = new HashMap<>();
        monthNameMap = new HashMap<>();

        // Twelve codes in academic order from April. The fee codes coming from the server must
        // match these strings exactly for month lookups to work.
        monthMap.put(1, "APRIL MONTH FEE");
        monthMap.put(2, "MAY MONTH FEE");
        monthMap.put(3, "JUNE MONTH FEE");
        monthMap.put(4, "JULY MONTH FEE");
        monthMap.put(5, "AUG MONTH FEE");
        monthMap.put(6, "SEP MONTH FEE");
        monthMap.put(7, "OCT MONTH FEE");
        monthMap.put(8, "NOV MONTH FEE");
        monthMap.put(9, "DEC MONTH FEE");
        monthMap.put(10, "JAN MONTH FEE");
        monthMap.put(11, "FEB MONTH FEE");
        monthMap.put(12, "MARCH MONTH FEE");


        // Keys are the short names expected inside the miscellaneous months string. "AUG" is
        // matched as a substring, so that string must use the same short forms.
        monthNameMap.put("APRIL","APRIL MONTH FEE");
        monthNameMap.put("MAY","MAY MONTH FEE");
        monthNameMap.put("JUNE","JUNE MONTH FEE");
        monthNameMap.put("JULY","JULY MONTH FEE");
        monthNameMap.put("AUG","AUG MONTH FEE");
        monthNameMap.put("SEP","SEP MONTH FEE");
        monthNameMap.put("OCT","OCT MONTH FEE");
        monthNameMap.put("NOV","NOV MONTH FEE");
        monthNameMap.put("DEC","DEC MONTH FEE");
        monthNameMap.put("JAN","JAN MONTH FEE");
        monthNameMap.put("FEB","FEB MONTH FEE");
        monthNameMap.put("MARCH","MARCH MONTH FEE");




        // The fee list is shown at once. The balance list stays GONE until getFeeBalance sets its
        // adapter.
        recyclerView = findViewById(R.id.fees_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerViewBalance = findViewById(R.id.feesBalance_rv);
        recyclerViewBalance.setVisibility(View.GONE);
        recyclerViewBalance.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        EditText feesEt = findViewById(R.id.feesEt);
        Button refreshButton = findViewById(R.id.refreshButton);
        Button getFeesButton = findViewById(R.id.getFeesButton);
        // Both buttons do the same thing. They fetch fees for the session id typed into feesEt and
        // replace the fee adapter with the processed, due-date-sorted list. That list does not go
        // through getCalculationList, so paid and unpaid entries are not reordered.
        getFeesButton.setOnClickListener(view -> {
            String sessionId = feesEt.getText().toString();
            getFeesForTesting(sessionId);
        });
        refreshButton.setOnClickListener(view -> {
            String sessionId = feesEt.getText().toString();
            getFeesForTesting(sessionId);
        });
        // Starts the chain getRouteHostelFees, then getMiscellaneous, then getFees, then
        // getFeeBalance.
        getRouteHostelFees();

    }

    /**
     * Fetches the server's current session id, saves it as the stored session id, and asks for a
     * fresh login if it differs from the id held when the screen opened.
     */
    private void getSessionUpdates() {
        apiSet.getSessionUpdate().enqueue(new Callback<SessionInfoModel>() {
            @Override
            public void onResponse(Call<SessionInfoModel> call, Response<SessionInfoModel> response) {
                if (response.isSuccessful()) {
                    SessionInfoModel body = response.body();
                    if (body != null) {
                        List<SessionInfo> sessionInfoList = body.getSessionInfo();
                        if (sessionInfoList != null && !sessionInfoList.isEmpty()) {
                            // Only the first SessionInfo in the list is used.
                            sessionInfo = sessionInfoList.get(0);
                            updateSessionId = sessionInfo.getUpdateSession();
                            Utility.setSharedPreference(StudentFeesActivity.this, Constants.sessionId, updateSessionId);
                            Log.d("smartschool_tag", "Api Call update: " + updateSessionId);
                            Log.d("smartschool_tag", "Api Call previous: " + previousSessionID);
                            // The new id is stored before this comparison, so after the dialog the
                            // stored value already matches the server. isFinishing prevents a
                            // dialog on an activity that is closing, such as one that restarted
                            // itself in onCreate.
                            if (!Objects.equals(previousSessionID, updateSessionId) && !isFinishing()) {
                                showSessionUpdateDialog();
                            }
                        } else {
                            Log.e("smartschool_tag", "Session info list is null or empty");
                        }
                    } else {
                        Log.e("smartschool_tag", "Response body is null");
                    }
                } else {
                    Log.e("smartschool_tag", "Response not successful: " + response.code() + " " + response.message());
                }
            }

            // On network failure the stored id is left as it was and no dialog appears.
            @Override
            public void onFailure(Call<SessionInfoModel> call, Throwable t) {
                Log.e("smartschool_tag", "Error fetching session update: " + t.getLocalizedMessage());
            }
        });
    }



    /**
     * Modal logout prompt used when the session has changed on the server.
     */
    private void showSessionUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is the positive button, which logs the user out.
        builder.setCancelable(false);
        builder.setTitle("Session Update");
        builder.setMessage("Your session has been updated. Please login again.");
        // Clears all stored preferences, including the session and student ids that the fee calls
        // read. It then opens Login with CLEAR_TOP and an EXIT extra and closes this screen.
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            Utility.clearSharedPreferences(this);
            Intent logout = new Intent(this, Login.class);
            logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            logout.putExtra("EXIT", true);
            startActivity(logout);
            finish();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the same endpoint and parameters as getMiscellaneous, getFees and getFeeBalance. Each
     * of those calls reads a different part of the same FeesModel.
     */
    private void getRouteHostelFees() {
        apiSet.getStudentFeeTest(Utility.getSharedPreferences(this, Constants.studentSessionId), Utility.getSharedPreferences(this, Constants.sessionId)).enqueue(new Callback<FeesModel>() {
            @Override
            public void onResponse(Call<FeesModel> call, Response<FeesModel> response) {
                if (response.body() != null) {
                    if (response.body().getRouteFees() != null) {
                        // The loop overwrites the fields on each pass, so after it ends the fare
                        // and dates belong to the last entry. With two routes of fare 300 then
                        // 500, fareRoute ends at 500.
                        routeFeesList = response.body().getRouteFees();
                        for(int i = 0; i<routeFeesList.size(); i++){
                            fareRoute = routeFeesList.get(i).getFareAmount();
                            fareRouteCreatedAt = routeFeesList.get(i).getRouteCreate();
                            fareRouteDeletedAt = routeFeesList.get(i).getRouteDelete();
                            Utility.setSharedPreference(StudentFeesActivity.this, Constants.transport_route_created_at,fareRouteCreatedAt);
                            Utility.setSharedPreference(StudentFeesActivity.this,Constants.transport_route_deleted_at,fareRouteDeletedAt);
                            Log.d("smartschool_tag", "FareRoute: "+fareRoute+" created: "+fareRouteCreatedAt +" delete: "+fareRouteDeletedAt);
                        }
                    }
                    // Hostel entries are handled the same way as routes, and again the last entry
                    // wins.
                    if (response.body().getHostelFees() != null) {
                        hostelFeesList = response.body().getHostelFees();
                        for(int i = 0; i<hostelFeesList.size(); i++){
                            fareHostel = hostelFeesList.get(i).getFareAmount();
                            fareHostelCreatedAt = hostelFeesList.get(i).getHostelCreate();
                            fareHostelDeletedAt = hostelFeesList.get(i).getHostelDelete();
                            Utility.setSharedPreference(StudentFeesActivity.this, Constants.hostel_rooms_created_at,fareHostelCreatedAt);
                            Utility.setSharedPreference(StudentFeesActivity.this, Constants.hostel_rooms_deleted_at,fareHostelDeletedAt);
                            Log.d("smartschool_tag", "FareHostel: "+fareHostel+" create:"+fareHostelCreatedAt+" delted: "+fareHostelDeletedAt);
                        }
                    }
                    // Runs only when the body is non-null. A null body stops the chain and leaves
                    // the progress bar showing.
                    getMiscellaneous();

                }
            }

            // A network failure here stops the whole chain, so no fees or balances are loaded.
            @Override
            public void onFailure(Call<FeesModel> call, Throwable t) {
                progressBarFee.setVisibility(View.GONE);
                Toast.makeText(StudentFeesActivity.this, "Could not load the fees", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads fees for a session id given directly rather than the stored one. It sorts the result
     * by due date and shows it without the paid/unpaid split.
     */
    private void getFeesForTesting(String testSessionId) {
        apiSet.getStudentFee(testSessionId).enqueue(new Callback<FeesModel>() {
            @Override
            public void onResponse(Call<FeesModel> call, Response<FeesModel> response) {
                // Accepted if either list is present. processStudentFeesResponse turns a missing
                // fee list into an empty one.
                if (response.body() != null && (response.body().getStudentFees() != null || response.body().getStudentFeesBalance() != null)) {
                    List<StudentFee> processedStudentFees = processStudentFeesResponse(response.body());
                    // Due dates are compared as strings. For zero-padded yyyy-MM-dd text, the
                    // format getCalculationList parses, this order matches calendar order. A null
                    // due date throws here.
                    Comparator<StudentFee> dueDateComparator = (fee1, fee2) -> fee1.getDueDate().compareTo(fee2.getDueDate());
                    Collections.sort(processedStudentFees, dueDateComparator);
                    // processStudentFeesResponse has just set
                    // addedMiscellaneousChargesStudentList, so the flag reflects this response.
                    adapter = new StudentFeesAdapter(StudentFeesActivity.this, processedStudentFees, addedMiscellaneousChargesStudentList.size() > 0);
                    recyclerView.setAdapter(adapter);
                }
            }
            @Override
            public void onFailure(Call<FeesModel> call, Throwable throwable) {

            }
        });
    }

    /**
     * Final fee step: processes and sorts the fees, classifies them in getCalculationList, then
     * loads balances.
     */
    private void getFees() {
        apiSet.getStudentFeeTest(Utility.getSharedPreferences(this, Constants.studentSessionId), Utility.getSharedPreferences(this, Constants.sessionId)).enqueue(new Callback<FeesModel>() {
            @Override
            public void onResponse(Call<FeesModel> call, Response<FeesModel> response) {
                // Hidden on any response, including one with no body.
                progressBarFee.setVisibility(View.GONE);
                if (response.body() != null && response.body().getStudentFees() != null) {
                    List<StudentFee> processedStudentFees = processStudentFeesResponse(response.body());
                    Comparator<StudentFee> dueDateComparator = (fee1, fee2) -> fee1.getDueDate().compareTo(fee2.getDueDate());
                    Collections.sort(processedStudentFees, dueDateComparator);
                    if (!processedStudentFees.isEmpty()) Log.d("smartschool_tag", "onResponse: "+processedStudentFees.get(0).getAmount());
                    // The list is sorted by due date before classification, so each of the unpaid
                    // and paid groups keeps due-date order.
                    getCalculationList(processedStudentFees);
                }
                // Runs even when the body or its fee list is null, so balances can appear without
                // fees.
                getFeeBalance();
            }

            @Override
            public void onFailure(Call<FeesModel> call, Throwable throwable) {
                progressBarFee.setVisibility(View.GONE);
                Toast.makeText(StudentFeesActivity.this, "Could not load the fees", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works out, for each fee, the amount, fine, discount and total recorded payments from its
     * amount_detail JSON. It then places the fee in an unpaid or paid group and shows unpaid
     * first. It also updates each fee's paid flag, paid amount, deducted amount and fined flag,
     * and the adapter reads those.
     */
    private void getCalculationList(List<StudentFee> studentFees) {

        // Declared outside the loop. setAmount, setFineAmount, setDiscountAmount and setPaidAmount
        // are all reassigned for every fee before the final check, so the check never uses values
        // left from an earlier fee.
        int setDiscountAmount = 0, setFineAmount = 0, setPayAmount = 0, setPaidAmount = 0, setAmount = 0;
        List<StudentFee> unpaidFees = new ArrayList<>();
        List<StudentFee> paidFees = new ArrayList<>();
        for (StudentFee studentFee : studentFees) {

            int fine = 0, amountFine = 0, finalAmount, amountDiscount = 0;
            // A "Balance Master" fee is added to neither group, so it never appears in this list.
            if (studentFee.getName().equals("Balance Master")) {
                if(studentFee.getAmount() == 0){
                    Log.d("smartschool_tag", "getCalculationLists== : You have paid");
                }

            } else {
                Date currentDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String paidDateString = null;
                fine = studentFee.getFineAmount();
                // isPaid here is the incoming flag, before it is recomputed below. An unpaid
                // monthly fee includes its miscellaneous charge. With no miscellaneous list,
                // setAmount is one less: amount 1000 and miscellaneous 0 give finalAmount 1000 and
                // setAmount 999.
                if (!studentFee.isPaid() && studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                    finalAmount = studentFee.getAmount() + studentFee.getMiscellaneous();
                    Log.d("smartschool_tag", "getCalculationList: " + addedMiscellaneousChargesStudentList.size());
                    if (addedMiscellaneousChargesStudentList.size() > 0) {
                        setAmount = finalAmount;
                    } else {
                        setAmount = finalAmount - 1;
                    }
                } else {
                    // Non-monthly fees, and monthly fees already marked paid, use the amount alone
                    // without the miscellaneous charge.
                    finalAmount = studentFee.getAmount();
                    setAmount = finalAmount;
                    Log.d("smartschool_tag", "onBindViewHolder: month: " + studentFee.getType() + " amount: " + setAmount);
                }
                int totalPaidAmount = 0; // Variable to accumulate paid amounts
                int totalDeductAmount = 0; // Variable to accumulate deduct amounts
                int totalFineAmount = 0; // Variable to accumulate fine amounts
                int totalDiscountAmount = 0; // Variable to accumulate discount amounts

                try {
                    // A detail of "0" means no payment records. The incoming paid flag and paid
                    // amount are kept.
                    if ("0".equals(studentFee.getAmountDetail())) {
                    } else if (studentFee.getAmountDetail() == null || studentFee.getAmountDetail().isEmpty()) {
                        // With no detail at all the fee is forced unpaid, and its paid amount
                        // stays as it came.
                        studentFee.setPaid(false);
                    } else {
                        // amount_detail is a JSON object whose values are payment records. Each
                        // record carries amount, amount_discount, inv_no, amount_fine and date,
                        // and all of them add to the totals below.
                        JSONObject amountDetailJson = new JSONObject(studentFee.getAmountDetail());

                        int maxKey = -1;
                        for (Iterator<String> it = amountDetailJson.keys(); it.hasNext(); ) {
                            String key = it.next();
                            JSONObject detailObject = amountDetailJson.getJSONObject(key);

                            int amount = detailObject.getInt("amount");
                            // The discount arrives as text. Whole numbers parse, but text such as
                            // "10.50" throws NumberFormatException and counts as 0.
                            String amountDiscountStr = detailObject.getString("amount_discount");
                            amountDiscount = 0;

                            try {
                                amountDiscount = Integer.parseInt(amountDiscountStr); // Convert and assign integer value
                                Log.d("Discount", "amount_discount:String:  " + amountDiscountStr + "...." + amountDiscount);
                            } catch (NumberFormatException e) {
                                amountDiscount = 0;
                                Log.d("Discount", "Error parsing amount_discount:Int:  " + amountDiscount + " Int: " + amountDiscountStr);
                            }
                            // The value is not kept, but a missing or non-numeric inv_no still
                            // raises JSONException. That is rethrown below and ends the callback.
                            detailObject.getInt("inv_no");
                            amountFine = detailObject.getInt("amount_fine");
                            // The deducted amount per record is payment plus fine. Records of 600
                            // with fine 50 and 400 with fine 0 give a total deducted of 1050 and a
                            // total paid of 1000.
                            int deductedAmount = amount + amountFine;

                            totalPaidAmount += amount;
                            totalDeductAmount += deductedAmount;
                            totalFineAmount += amountFine;
                            totalDiscountAmount += amountDiscount;
                            // Once any record has a fine the fee stays marked fined. This method
                            // never clears the flag.
                            if (amountFine > 0) studentFee.setFined(true);

                        }
                        // The entry with the highest numeric key holds the latest payment date
                        for (Iterator<String> it = amountDetailJson.keys(); it.hasNext(); ) {
                            String key = it.next();
                            try {
                                // Keys that are not integers are skipped. With keys "1", "2" and
                                // "3", maxKey becomes 3 and the date comes from record "3". With
                                // no numeric key there is no paid date.
                                int intKey = Integer.parseInt(key);
                                if (intKey > maxKey) {
                                    maxKey = intKey;
                                }
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (maxKey != -1) {
                            paidDateString = amountDetailJson.getJSONObject(String.valueOf(maxKey)).getString("date");
                        }
                        // Paid means the recorded amounts exactly equal the fee amount after fare
                        // adjustment, without discounts or fines. An amount of 1000 paid as 600
                        // plus 400 is paid; 600 plus 300 with a discount of 100 is not.
                        if (totalPaidAmount == studentFee.getAmount()) {
                            studentFee.setPaid(true);
                        } else {
                            studentFee.setPaid(false);
                        }
                        studentFee.setPaidAmount(totalPaidAmount);
                        studentFee.setDeductedAmount(totalDeductAmount);

                    }
                } catch (JSONException e) {
                    // Malformed JSON is rethrown unchecked, so it escapes onResponse and is not
                    // shown as an error message.
                    throw new RuntimeException(e);
                }

                // Paid and due dates must both be yyyy-MM-dd. Text that cannot be parsed is
                // rethrown unchecked, the same as JSON errors.
                Date paidDate = null;
                if (paidDateString != null) {
                    try {
                        paidDate = dateFormat.parse(paidDateString);
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }

                try {
                    // Needs a non-null, parseable due date. Otherwise the ParseException is
                    // rethrown below.
                    Date feeDueDate = dateFormat.parse(studentFee.getDueDate());
                    // When a payment exists, a fine applies only if the latest payment came after
                    // the due date; a payment on the due date itself is not before it and adds no
                    // fine. When nothing is paid, the fine applies once the due date has passed.
                    if (studentFee.getPaidAmount() > 0) {
                        // Fines recorded in the payments win over the fee's own fine amount. With
                        // no recorded fines and a fee fine of 50, a late payment adds 50 to
                        // finalAmount and shows a fine of 50.
                        if (paidDate != null && feeDueDate.before(paidDate)) {
                            finalAmount += fine;
                            setFineAmount = totalFineAmount == 0 ? fine : totalFineAmount;
                        } else {
                            setFineAmount = 0;
                        }
                    } else {
                        if (feeDueDate.before(currentDate)) {
                            finalAmount += fine;
                            setFineAmount = totalFineAmount == 0 ? fine : totalFineAmount;
                        } else {
                            // Zeroing fine keeps a not-yet-due fee's fine out of the balance and
                            // equality checks below.
                            fine = 0;
                            setFineAmount = fine;
                        }

                    }
                    // Only the monthly group gets a discount at this point. The assigned discount
                    // is used when no discount was recorded: assigned 200 with recorded 0 gives
                    // 200, and recorded 150 gives 150.
                    if (studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                        Log.d("Discount", "Discount info: " + studentFee.getMonthsFeeGroupId() + " ::" + studentFee.getFeeGroupsId() + " asignDis: " + studentFee.getAssigned_discount() + " addDis" + totalDiscountAmount);
                        if (studentFee.getAssigned_discount() != 0) {
                            setDiscountAmount = totalDiscountAmount <= 0 ? studentFee.getAssigned_discount() : totalDiscountAmount;
                        } else {
                            setDiscountAmount = totalDiscountAmount;
                        }
                    } else {
                        setDiscountAmount = 0;
                    }
                    // Neither branch changes any state; both only write log output.
                    if (!(studentFee.getPaidAmount() > studentFee.getAssigned_discount()) || studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                        Log.d("smartschool_tag", "Activity TEST NO: " + totalPaidAmount);
                    } else {
                        int amount = studentFee.getPaidAmount();

                        int newAmount = amount - studentFee.getAssigned_discount() + fine; // (PA - AD + FA)

                        Log.d("smartschool_tag", " Activity TEST: " + newAmount);
                    }

                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }

                // Exact equality with finalAmount, which already includes any fine, counts as
                // fully settled.
                if (studentFee.getPaidAmount() == finalAmount) {
                    Log.d("smartschool_tag", "getCalculationList==: paid");
                    Log.d("smartschool_tag", "month: " + studentFee.getName() + "paid amount: " + studentFee.getPaidAmount() + " final: " + finalAmount + " discount: " + totalDiscountAmount);
                    setPayAmount = 0;
                    // A settled fee still shows its fine, either the recorded total or the fee's
                    // own fine.
                    setFineAmount = totalFineAmount == 0 ? fine : totalFineAmount;
                } else {
                    // balance is what is still owed. It is worked out separately for the monthly
                    // group and for other fees, and within the monthly group by whether discounts
                    // and fines were recorded.
                    int balance = 0;
                    if (studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                        // The miscellaneous-list case differs from the else branch only in the
                        // no-discount, no-fine formula. There the else branch subtracts one more,
                        // which matches setAmount being finalAmount minus 1 when no miscellaneous
                        // list exists.
                        if (addedMiscellaneousChargesStudentList.size() > 0) {

                            if (totalDiscountAmount == 0) {
                                if (totalFineAmount == 0) {
                                    // No recorded discount or fine: the deducted total and the
                                    // assigned discount come off. finalAmount 1000, deducted 400
                                    // and assigned 100 leave a balance of 500.
                                    balance = (finalAmount - studentFee.getDeductedAmount()) - studentFee.getAssigned_discount();
                                } else {
                                    // finalAmount already includes fine when one applies, so the
                                    // fine is taken back out. This leaves only the unpaid
                                    // principal.
                                    balance = finalAmount - totalPaidAmount - fine;
                                }
                            } else {
                                if (totalFineAmount == 0) {
                                    // totalFineAmount is 0 in this branch, so the balance is
                                    // finalAmount minus payments and recorded discounts: 1000
                                    // minus 700 minus 100 leaves 200.
                                    balance = finalAmount - totalPaidAmount - totalDiscountAmount - totalFineAmount;
                                    Log.d("smartschool_tag", "if-balance :" + balance + " finalAmount: " + finalAmount + " Deduct: " + studentFee.getDeductedAmount() + " Discoutn: " + totalDiscountAmount + " paid:" + totalPaidAmount + " fine:" + totalFineAmount);

                                } else {
                                    // Recorded fines and discounts: finalAmount 1050 with fine 50,
                                    // paid 800 and discount 100 leaves a balance of 100.
                                    balance = finalAmount - totalPaidAmount - totalDiscountAmount - fine;
                                    Log.d("smartschool_tag", "else-balance :" + balance + " finalAmount: " + finalAmount + " Deduct: " + studentFee.getDeductedAmount() + " Discoutn: " + totalDiscountAmount + " paid:" + totalPaidAmount + " fine:" + totalFineAmount);

                                }

                            }

                        } else {
                            if (totalDiscountAmount == 0) {
                                if (totalFineAmount == 0) {
                                    // finalAmount 1000, deducted 400 and assigned 100 leave a
                                    // balance of 499 here.
                                    balance = (finalAmount - studentFee.getDeductedAmount()) - studentFee.getAssigned_discount() - 1;
                                } else {
                                    balance = finalAmount - totalPaidAmount - fine;
                                }
                            } else {
                                if (totalFineAmount == 0) {
                                    balance = finalAmount - totalPaidAmount - totalDiscountAmount - totalFineAmount;
                                    Log.d("smartschool_tag", "if-balance :" + balance + " finalAmount: " + finalAmount + " Deduct: " + studentFee.getDeductedAmount() + " Discoutn: " + totalDiscountAmount + " paid:" + totalPaidAmount + " fine:" + totalFineAmount);

                                } else {
                                    balance = finalAmount - totalPaidAmount - totalDiscountAmount - fine;
                                    Log.d("smartschool_tag", "else-balance :" + balance + " finalAmount: " + finalAmount + " Deduct: " + studentFee.getDeductedAmount() + " Discoutn: " + totalDiscountAmount + " paid:" + totalPaidAmount + " fine:" + totalFineAmount);

                                }


                            }
                        }
                    } else {
                        // Other fee groups use the recorded discount and add the fine back. The
                        // balance also replaces setAmount, so finalAmount 500 with 200 deducted,
                        // no discount and no fine shows 300 as both amount and balance.
                        setDiscountAmount = totalDiscountAmount;
                        balance = finalAmount - studentFee.getDeductedAmount() - totalDiscountAmount + fine;
                        setAmount = balance;
                    }
                    // Zero or less means nothing is owed. The discount shown becomes the one
                    // chosen above.
                    if (balance <= 0) {
                        setPayAmount = 0;
                        Log.d("smartschool_tag", "getCalculationList balance:you have paid ");
                        totalDiscountAmount = setDiscountAmount;
                    } else {
                        // If all that remains equals the fine, the fee goes straight into the paid
                        // group. continue skips the final comparison.
                        if (balance == fine) {
                            Log.d("smartschool_tag", "getCalculationList: youhavepaid");
                            paidFees.add(studentFee);
                            continue;
                        } else {
                            // A positive balance other than the fine becomes the amount still to
                            // pay.
                            setPayAmount = balance;
                            setFineAmount = totalFineAmount == 0 ? fine : totalFineAmount;
                            if (studentFee.getAssigned_discount() != totalDiscountAmount) {
                                Log.d("smartschool_tag", "onBindViewHolder: discount Not Match: " + totalDiscountAmount + ":" + studentFee.getAssigned_discount());
                            } else {

                                Log.d("smartschool_tag", "onBindViewHolder: discountMatch: " + studentFee.getAssigned_discount() + ":" + totalDiscountAmount);
                            }
                            totalDiscountAmount = setDiscountAmount;

                        }
                    }
                }
                // Recorded fines are counted as paid, so they balance the fine included in
                // fullAmount.
                setDiscountAmount = totalDiscountAmount;
                setPaidAmount = studentFee.getPaidAmount() + totalFineAmount;


                // A zero fee shows no fine even if one was computed.
                if (finalAmount == 0) {
                    Log.d("smartschool_tag", "onBindViewHolder: finalAmount" + finalAmount + " fine:" + amountFine);
                    setFineAmount = 0;
                }
                Log.d("smartschool_tag", "getCalculationList: setMonth: " + studentFee.getType() + "setAmount" + setAmount + " setFineAmount:" + setFineAmount + " setDiscountAmount:" + setDiscountAmount + "setPaidAmount: " + setPaidAmount + " setPayAMount: " + setPayAmount);
                // A fee counts as settled when amount plus fine minus discount equals what was
                // paid with fines. Amount 1000, fine 50, discount 100 and paid 900 plus fine 50
                // give 950 on both sides, so it goes to the paid group.
                int fullAmount = (setAmount + setFineAmount) - setDiscountAmount;
                if (fullAmount != setPaidAmount) {
                    Log.d("smartschool_tag", "getCalculationList: final part you have paid" + fullAmount + " setPaid" + setPaidAmount);
                    unpaidFees.add(studentFee);
                } else {
                    paidFees.add(studentFee);
                    Log.d("smartschool_tag", "getCalculationList: payAmount: " + setPayAmount + " fullAmount: " + fullAmount + "!=" + setPaidAmount);
                }
            }

        }

        // Paid fees follow unpaid ones. Each group keeps the due-date order of the sorted input.
        unpaidFees.addAll(paidFees);
        adapter = new StudentFeesAdapter(this, unpaidFees, addedMiscellaneousChargesStudentList.size() > 0);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the fee response again and shows only previous-session "Balance Master" entries in
     * the second list.
     */
    private void getFeeBalance() {
        String sessionId = Utility.getSharedPreferences(this, Constants.sessionId);
        Log.d("smartschool_tag", "getFeeBalance: sessionId: " + sessionId);

        apiSet.getStudentFeeTest(Utility.getSharedPreferences(this, Constants.studentSessionId), Utility.getSharedPreferences(this, Constants.sessionId)).enqueue(new Callback<FeesModel>() {
            @Override
            public void onResponse(Call<FeesModel> call, Response<FeesModel> response) {
                if (response.body() != null) {
                    if (response.body().getStudentFeesBalance() != null) {
                        // Streams need API 24. Below that the balance list stays hidden and no
                        // message appears.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Keeps entries named "Balance Master" with an amount above 1. An
                            // entry of exactly 1 is dropped.
                            studentFeeBalanceList = response.body().getStudentFeesBalance().stream().filter(balance -> balance.getAmount() > 1 && "Balance Master".equals(balance.getName())).collect(Collectors.toList());
                            recyclerViewBalance.setVisibility(View.VISIBLE);
                            studentFeeBalanceAdapter = new StudentFeesBalanceAdapter(StudentFeesActivity.this, studentFeeBalanceList);
                            recyclerViewBalance.setAdapter(studentFeeBalanceAdapter);

                        }
                    } else {
                        // Shown only when the response has no balance list. An empty list still
                        // makes the section visible, with no rows.
                        Toast.makeText(StudentFeesActivity.this, "No Previous Session Balance", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d("smartschool_tag", "onResponse: Previous Session Balance is null");
                }

            }

            @Override
            public void onFailure(Call<FeesModel> call, Throwable throwable) {

            }
        });
    }

    /**
     * Saves the miscellaneous list for addMiscellaneousCharges, then continues the chain.
     */
    private void getMiscellaneous() {
        apiSet.getStudentFeeTest(Utility.getSharedPreferences(this, Constants.studentSessionId), Utility.getSharedPreferences(this, Constants.sessionId)).enqueue(new Callback<FeesModel>() {
            @Override
            public void onResponse(Call<FeesModel> call, Response<FeesModel> response) {
                if (response.body() != null) {
                    if (response.body().getMiscellaneousFees() != null) {
                        // When the response has no miscellaneous data, the earlier empty list is
                        // kept and no extra charges are added.
                        miscellaneousList = response.body().getMiscellaneousFees();
                    }
                    // Runs whenever the body is non-null, whether or not miscellaneous data
                    // arrived.
                    getFees();
                }
            }

            @Override
            public void onFailure(Call<FeesModel> call, Throwable throwable) {
                progressBarFee.setVisibility(View.GONE);
                Toast.makeText(StudentFeesActivity.this, "Could not load the fees", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Marks every fee with the id of the monthly fee group, drops "Balance Master" entries, then
     * applies fare and miscellaneous adjustments. It returns the miscellaneous-adjusted list, or
     * the fare-adjusted list if no miscellaneous data exists.
     */
    private List<StudentFee> processStudentFeesResponse(FeesModel response) {
        List<StudentFee> studentFeeList = new ArrayList<>();
        if (response != null && response.getStudentFees() != null) {
            List<StudentFee> originalList = response.getStudentFees();
            // Counts how often each fee group id appears, so the monthly group can be found.
            int[] feeGroupIds = new int[originalList.size()];
            for (int i = 0; i < originalList.size(); i++) {
                StudentFee studentFee = originalList.get(i);
                feeGroupIds[i] = studentFee.getFeeGroupsId();
            }
            HashMap<Integer, Integer> frequencyMap = new HashMap<>();
            for (int id : feeGroupIds) {
                if (frequencyMap.containsKey(id)) {
                    frequencyMap.put(id, frequencyMap.get(id) + 1);
                } else {
                    frequencyMap.put(id, 1);
                }
            }
            // The fee group that occurs 12 times is the monthly fee group
            int monthsFeeGroupId = -1;
            // If no group appears exactly 12 times, the id stays -1, and monthly-only handling
            // then reaches only fees whose own group id equals it. If several groups appear 12
            // times, the one picked depends on HashMap iteration order, which is unspecified.
            for (Map.Entry<Integer, Integer> entry : frequencyMap.entrySet()) {
                if (entry.getValue() == 12) {
                    monthsFeeGroupId = entry.getKey();
                    break;
                }
            }
            for (StudentFee studentFee : originalList) {
                studentFee.setMonthsFeeGroupId(monthsFeeGroupId);
                // Balances are left out here and are shown separately by getFeeBalance.
                if (!studentFee.getName().equals("Balance Master")) {
                    studentFeeList.add(studentFee);
                }
            }

        }
        // Both results are kept in fields, because getCalculationList and the adapter read the
        // miscellaneous list's size as a flag.
        addedChargesStudentFeeList = addChargesByStartMonth(studentFeeList);
        addedMiscellaneousChargesStudentList = addMiscellaneousCharges(addedChargesStudentFeeList);

        // The miscellaneous step returns an empty list when it has no data, so empty means "use
        // the fare-adjusted list". Both lists hold the same StudentFee objects.
        if (addedMiscellaneousChargesStudentList.size() == 0) {
            return addedChargesStudentFeeList;
        } else {
            return addedMiscellaneousChargesStudentList;
        }

    }

    /**
     * Changes each monthly fee's amount in place according to when transport and hostel service
     * started or stopped. It uses the dates saved in preferences by getRouteHostelFees and the
     * fareRoute and fareHostel fields.
     */
    private List<StudentFee> addChargesByStartMonth(List<StudentFee> studentFeeList) {

        List<StudentFee> addedChargesStudentFeeList = new ArrayList<>();
        String transport_route_created_at = Utility.getSharedPreferences(this, Constants.transport_route_created_at);
        String hostel_rooms_created_at = Utility.getSharedPreferences(this, Constants.hostel_rooms_created_at);
        String transport_route_deleted_at = Utility.getSharedPreferences(this, Constants.transport_route_deleted_at);
        String hostel_rooms_deleted_at = Utility.getSharedPreferences(this, Constants.hostel_rooms_deleted_at);
        // A local copy of the same index-to-code table as the field.
        Map<Integer, String> monthMap = new HashMap<>();
        Map<Integer, Integer> monthNumbersMap = new HashMap<>();
        monthMap.put(1, "APRIL MONTH FEE");
        monthMap.put(2, "MAY MONTH FEE");
        monthMap.put(3, "JUNE MONTH FEE");
        monthMap.put(4, "JULY MONTH FEE");
        monthMap.put(5, "AUG MONTH FEE");
        monthMap.put(6, "SEP MONTH FEE");
        monthMap.put(7, "OCT MONTH FEE");
        monthMap.put(8, "NOV MONTH FEE");
        monthMap.put(9, "DEC MONTH FEE");
        monthMap.put(10, "JAN MONTH FEE");
        monthMap.put(11, "FEB MONTH FEE");
        monthMap.put(12, "MARCH MONTH FEE");
        // Turns a calendar month from a date string into an academic index starting at April, so
        // it can be compared with a fee's index.
        monthNumbersMap.put(4, 1);  // April
        monthNumbersMap.put(5, 2);  // May
        monthNumbersMap.put(6, 3);  // June
        monthNumbersMap.put(7, 4);  // July
        monthNumbersMap.put(8, 5);  // August
        monthNumbersMap.put(9, 6);  // September
        monthNumbersMap.put(10, 7); // October
        monthNumbersMap.put(11, 8); // November
        monthNumbersMap.put(12, 9); // December
        monthNumbersMap.put(1, 10); // January
        monthNumbersMap.put(2, 11); // February
        monthNumbersMap.put(3, 12); // March
        // Every fee is returned in input order. Only monthly-group fees with a code are changed.
        for (StudentFee studentFee : studentFeeList) {

            if (studentFee != null && studentFee.getCode() != null && studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId()) {
                int finalAmount = studentFee.getAmount();
                // The code must be one of the twelve monthMap values, because a null result cannot
                // be unboxed into the int and would throw.
                int monthKeyOfMap = getKeyByValue(monthMap, studentFee.getCode());


                if (transport_route_created_at != null && transport_route_created_at != "") {

                    // The second "-" part of the date is taken as the calendar month. A month part
                    // "06" parses to 6 and maps to index 3 (June). Text that is not a number, or a
                    // month outside 1 to 12, makes the parse or the lookup throw.
                    String[] transportRouteParts = transport_route_created_at.split("-");

                    if (transportRouteParts.length > 1) {
                        String transportRouteMonthStr = transportRouteParts[1];
                        int transportRouteMonth = Integer.parseInt(transportRouteMonthStr);
                        int transportRouteMonthNumberValueOfMap;

                        if (transportRouteMonth > 0) {
                            transportRouteMonthNumberValueOfMap = getValueByKey(monthNumbersMap, transportRouteMonth);
                        } else {
                            transportRouteMonthNumberValueOfMap = 0;
                        }

                        // The route fare applies from the start month onward. With a start month
                        // of 6 (index 3), APRIL and MAY are unchanged and JUNE through MARCH gain
                        // fareRoute.
                        if (transportRouteMonth != 0 && transportRouteMonthNumberValueOfMap <= monthKeyOfMap) {
                            finalAmount = finalAmount + fareRoute;
                            studentFee.setAmount(finalAmount);
                        }

                    }
                }

                if (transport_route_deleted_at != null && transport_route_deleted_at != "") {
                    String[] transportRouteParts = transport_route_deleted_at.split("-");
                    if (transportRouteParts.length > 1) {
                        String transportRouteMonthStr = transportRouteParts[1];
                        int transportRouteMonth = Integer.parseInt(transportRouteMonthStr);
                        int transportRouteMonthNumberValueOfMap;

                        if (transportRouteMonth > 0) {
                            transportRouteMonthNumberValueOfMap = getValueByKey(monthNumbersMap, transportRouteMonth);
                        } else {
                            transportRouteMonthNumberValueOfMap = 0;
                        }
                        // The deletion month keeps the fare, and later months lose it. A deletion
                        // month of 9 (index 6, SEP) leaves SEP as it is and takes fareRoute off
                        // OCT through MARCH.
                        if (transportRouteMonth != 0 && transportRouteMonthNumberValueOfMap == monthKeyOfMap) {
                            studentFee.setAmount(finalAmount);
                        } else if (transportRouteMonth != 0 && transportRouteMonthNumberValueOfMap < monthKeyOfMap) {
                            finalAmount = finalAmount - fareRoute;
                            studentFee.setAmount(finalAmount);
                        }
                    }

                } else {
                    studentFee.setAmount(finalAmount);
                }

                // hostel rooms

                if (hostel_rooms_created_at != null && hostel_rooms_created_at != " ") {

                    // Hostel start works like route start. The equal and earlier branches both add
                    // fareHostel, so the start month and every month after it gain the fare.
                    String[] hostelRoomsParts = hostel_rooms_created_at.split("-");
                    if (hostelRoomsParts.length > 1) {
                        String hostelRoomsMonthStr = hostelRoomsParts[1];
                        int hostelRoomsMonth = Integer.parseInt(hostelRoomsMonthStr);
                        int hostelRoomsMonthNumberValueOfMap;
                        if (hostelRoomsMonth > 0) {
                            hostelRoomsMonthNumberValueOfMap = getValueByKey(monthNumbersMap, hostelRoomsMonth);
                        } else {
                            hostelRoomsMonthNumberValueOfMap = 0;
                        }
                        if (hostelRoomsMonth != 0 && hostelRoomsMonthNumberValueOfMap == monthKeyOfMap) {
                            finalAmount = finalAmount + fareHostel;
                            studentFee.setAmount(finalAmount);
                        }
                        if (hostelRoomsMonth != 0 && hostelRoomsMonthNumberValueOfMap < monthKeyOfMap) {
                            finalAmount = finalAmount + fareHostel;
                            studentFee.setAmount(finalAmount);
                        }
                    }
                }
                // Hostel end works like route end: the end month keeps the fare and later months
                // lose it.
                if (hostel_rooms_deleted_at == null || hostel_rooms_deleted_at == "") {
                    studentFee.setAmount(finalAmount);

                } else {
                    String[] hostelRoomsParts = hostel_rooms_deleted_at.split("-");
                    if (hostelRoomsParts.length > 1) {
                        String hostelRoomsMonthStr = hostelRoomsParts[1];
                        int hostelRoomsMonth = Integer.parseInt(hostelRoomsMonthStr);
                        int hostelRoomsMonthNumberValueOfMap;
                        if (hostelRoomsMonth > 0) {
                            hostelRoomsMonthNumberValueOfMap = getValueByKey(monthNumbersMap, hostelRoomsMonth);
                        } else {
                            hostelRoomsMonthNumberValueOfMap = 0;
                        }
                        if (hostelRoomsMonth != 0 && hostelRoomsMonthNumberValueOfMap == monthKeyOfMap) {
                            studentFee.setAmount(finalAmount);
                        } else if (hostelRoomsMonth != 0 && hostelRoomsMonthNumberValueOfMap < monthKeyOfMap) {
                            finalAmount = finalAmount - fareHostel;
                            studentFee.setAmount(finalAmount);
                        }
                    }
                }
            }
            // Adjusted or not, each fee is added in its original position.
            addedChargesStudentFeeList.add(studentFee);
        }


        return addedChargesStudentFeeList;
    }

    /**
     * Linear reverse lookup that returns the first matching key in the map's iteration order, or
     * null when none matches. Map values must be non-null because equals is called on each of
     * them.
     */
    public <K, V> K getKeyByValue(Map<K, V> map, V targetValue) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue().equals(targetValue)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Plain get, except that a null map or key also gives null.
     */
    public <K, V> V getValueByKey(Map<K, V> map, K targetKey) {
        if (map != null && targetKey != null) {
            return map.get(targetKey);
        }
        return null;
    }

    /**
     * Sets each fee's miscellaneous charge from the first Miscellaneous entry. The fee and month
     * strings are parallel "="-separated lists, and fee part i applies to every month named in
     * month part i. Without data it returns an empty list, and the caller reads that as "none".
     */
    private List<StudentFee> addMiscellaneousCharges(List<StudentFee> originalList) {
        List<StudentFee> studentFeeList = new ArrayList<>();
        // A null or empty miscellaneous list gives an empty result, even when originalList has
        // fees.
        if (originalList != null && miscellaneousList != null && miscellaneousList.size() != 0) {
            Log.d("smartschool_tag", "addMiscellaneousCharges: originalList != null && miscellaneousList != null && miscellaneousList.size() != 0");
            // Only the first entry is read. Any further Miscellaneous entries are ignored.
            String strConcatenatedMiscellaneousFees = miscellaneousList.get(0).getConcatenatedMiscellaneousFees();
            String strConcatenatedMiscellaneousMonths = miscellaneousList.get(0).getConcatenatedMiscellaneousMonths();
            if (strConcatenatedMiscellaneousFees != null && strConcatenatedMiscellaneousMonths != null) {
                // Months "APRIL,MAY=JUNE" and fees "100.00=50" give two parallel parts each: APRIL
                // and MAY are charged 100, and JUNE is charged 50.
                List<String> concatenatedMiscellaneousFees = new ArrayList<>(Arrays.asList(strConcatenatedMiscellaneousFees.split("=")));
                List<String> concatenatedMiscellaneousMonthsList = new ArrayList<>(Arrays.asList(strConcatenatedMiscellaneousMonths.split("=")));

                int feesSize = concatenatedMiscellaneousFees.size();
                int monthsSize = concatenatedMiscellaneousMonthsList.size();

                if (concatenatedMiscellaneousFees.isEmpty() || concatenatedMiscellaneousMonthsList.isEmpty()) {
                    if (feesSize < 4) {
                        for (int i = feesSize; i < 4; i++) {
                            concatenatedMiscellaneousFees.add("0.00");
                        }
                    }
                    if (monthsSize < 4) {
                        for (int i = monthsSize; i < 4; i++) {
                            concatenatedMiscellaneousMonthsList.add("0");
                        }
                    }
                }
                // Both lists are padded to four parts so the four fixed reads below cannot go out
                // of bounds. Padded parts add nothing, and parts beyond the fourth are never read.
                if (feesSize < 4) {
                    for (int i = feesSize; i < 4; i++) {
                        concatenatedMiscellaneousFees.add("0.0");
                    }
                }
                if (monthsSize < 4) {
                    for (int i = monthsSize; i < 4; i++) {
                        concatenatedMiscellaneousMonthsList.add("0");
                    }
                }

                // Every fee is kept. A fee whose code is not in monthNameMap keeps its existing
                // miscellaneous value.
                for (StudentFee studentFee : originalList) {
                    int extraCharge = 0;
                    // The fee code is turned back into a short month name, so "APRIL MONTH FEE"
                    // becomes "APRIL".
                    String monthNameKeyOfMap = getKeyByValue(this.monthNameMap, studentFee.getCode());
                    if (monthNameKeyOfMap != null) {

                        // Matching is by substring, so a month part "APRIL,MAY" matches both APRIL
                        // and MAY.
                        if (concatenatedMiscellaneousMonthsList.get(0).contains(monthNameKeyOfMap)) {
                            // Decimal fees are cut to whole units, so "150.75" adds 150. A fee
                            // part that is not a number throws NumberFormatException.
                            extraCharge += (int) Double.parseDouble(concatenatedMiscellaneousFees.get(0));
                        }
                        if (concatenatedMiscellaneousMonthsList.get(1).contains(monthNameKeyOfMap)) {
                            extraCharge += (int) Double.parseDouble(concatenatedMiscellaneousFees.get(1));
                        }
                        if (concatenatedMiscellaneousMonthsList.get(2).contains(monthNameKeyOfMap)) {
                            extraCharge += (int) Double.parseDouble(concatenatedMiscellaneousFees.get(2));
                        }
                        if (concatenatedMiscellaneousMonthsList.get(3).contains(monthNameKeyOfMap)) {
                            extraCharge += (int) Double.parseDouble(concatenatedMiscellaneousFees.get(3));
                        }
                        // Overwrites the fee's miscellaneous value. getCalculationList adds it to
                        // unpaid monthly fees.
                        studentFee.setMiscellaneous(extraCharge);
                    }
                    studentFeeList.add(studentFee);
                }
            }
        }
        return studentFeeList;
    }

    /**
     * Opens the dashboard before the default back handling finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent dashboard = new Intent(this, NewDashboard.class);
        startActivity(dashboard);
        super.onBackPressed();
    }

    @Override
    public void onPayNowClick(StudentFee studentFee) {
    }

}
