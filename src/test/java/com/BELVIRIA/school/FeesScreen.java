package com.BELVIRIA.school;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.BELVIRIA.school.students.NewDashboard;
import com.BELVIRIA.school.students.StudentFeesActivity;
import com.BELVIRIA.school.utils.Constants;
import com.BELVIRIA.school.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests and the start: serves API data with MockWebServer, does the host's part for the
 * fees screen (the stored sign-in) and reads the rows it shows.
 */
public class FeesScreen {

    /** The tests' data, in the format of stubs/school_data.json. */
    public static JSONObject fixture() throws IOException, JSONException {
        try (InputStream in = FeesScreen.class.getResourceAsStream("/fees.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Answers the API's calls from data, as stubs/school_api.py does, and points the app at it. */
    public static MockWebServer serve(JSONObject data) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl().encodedPath().equals("/session_update")) {
                    return new MockResponse().setBody("{\"session_info\":[{\"update_session\":\"" + data.optString("session_id") + "\"}]}");
                }
                JSONObject student = data.optJSONObject("student_sessions").optJSONObject(request.getRequestUrl().queryParameter("student_session_id"));
                return student == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(student.toString());
            }
        });
        server.start();
        System.setProperty("api.base.url", server.url("/").toString());
        return server;
    }

    /** Stores the signed-in student's ids, then opens the fees screen by the dashboard's button. */
    public static StudentFeesActivity open(String studentSessionId, String sessionId) {
        Context app = RuntimeEnvironment.getApplication();
        Utility.setSharedPreference(app, Constants.studentSessionId, studentSessionId);
        Utility.setSharedPreference(app, Constants.sessionId, sessionId);
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent fees = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StudentFeesActivity.class.getName(), fees.getComponent().getClassName());
        return Robolectric.buildActivity(StudentFeesActivity.class, fees).setup().get();
    }

    /** Lets the API's answers arrive on the main thread until done, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("the screen did not get the API's answers in time");
    }

    /** Lays the whole list out, so that every row is bound. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
    }

    /** Each row of a fee list as text. */
    public static List<String> rows(RecyclerView list) {
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.txtMonth) + ": amount " + text(row, R.id.txtAmount) + ", fine " + text(row, R.id.txtAmountFine)
                    + ", discount " + text(row, R.id.txtAmountDiscount) + ", paid " + text(row, R.id.txtAmountPaid) + ", " + text(row, R.id.btnPayNow));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }
}
