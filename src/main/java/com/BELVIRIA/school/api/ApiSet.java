/*
 * Declares the GET calls Retrofit builds: session_update returns the current session, and
 * student_fee returns a student's fees by student session id, one form of it also sending
 * session_id.
 */
package com.BELVIRIA.school.api;

import com.BELVIRIA.school.data.FeesModel;
import com.BELVIRIA.school.data.SessionInfoModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The calls of the school's web API.
 */
public interface ApiSet {

    @GET("session_update")
    Call<SessionInfoModel> getSessionUpdate();

    @GET("student_fee")
    Call<FeesModel> getStudentFeeTest(@Query("student_session_id") String studentSessionId, @Query("session_id") String sessionId);

    @GET("student_fee")
    Call<FeesModel> getStudentFee(@Query("student_session_id") String studentSessionId);
}
