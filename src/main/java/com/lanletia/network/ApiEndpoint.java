/*
 * Declares the Retrofit service interface behind the app's HTTP calls, with each method mapped to
 * a GET or a form-encoded POST. All methods but getJobCount take the request address as a @Url
 * argument instead of a fixed path, so callers build it from Consts and append ids, dates or page
 * numbers. Most calls return a Single carrying one parsed body, while getJobs returns an
 * Observable list.
 */
package com.lanletia.network;

import com.lanletia.applynow.ApplyJobResponse;
import com.lanletia.applynow.UpdateMemberResponse;
import com.lanletia.jobmatches.JobMatchesResponse;
import com.lanletia.models.Job;
import com.lanletia.models.JobCount;
import com.lanletia.models.UserResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiEndpoint {

    /**
     * Form keys here are snake_case, while applyJobNoResume mixes camelCase and snake_case keys,
     * so copy each key exactly as written when adding fields.
     */
    @FormUrlEncoded
    @POST
    Single<UpdateMemberResponse> updateMember(@Url String endpoint,
                                              @Field("first_name") String first_name,
                                              @Field("last_name") String last_name,
                                              @Field("email") String email,
                                              @Field("platform") String platform,
                                              @Field("firebase_token") String firebase_token);

    @GET
    Single<JobMatchesResponse> getJobMatchList(@Url String apiUrl);

    @GET
    Single<JobCount> checkNewJobs(@Url String apiEndPoint);

    /**
     * This is the only fixed path, and it resolves against the base URL the Retrofit client is
     * built with.
     */
    @GET("admin/company/count/aap")
    Single<JobCount> getJobCount();

    @GET
    Observable<List<Job>> getJobs(@Url String url);

    /**
     * Despite the name, this returns the whole UserResponse, and JobPresenter counts the member's
     * keywords from it.
     */
    @GET
    Single<UserResponse> getKeyWordCount(@Url String url);

    @GET
    Single<JobCount> getMatchCount(@Url String url);

    /**
     * Each argument becomes one form field, and an empty string is still sent as that field.
     */
    @FormUrlEncoded
    @POST
    Single<ApplyJobResponse> applyJobNoResume(@Url String url,
                                              @Field("firstName") String first_name,
                                              @Field("lastName") String last_name,
                                              @Field("from_email") String from_email,
                                              @Field("company_id") String company_id,
                                              @Field("to_email") String to_email,
                                              @Field("to_name") String to_name,
                                              @Field("phone") String phone,
                                              @Field("cellphone") String cellphone,
                                              @Field("job_id") String job_id);

}
