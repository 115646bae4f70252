/*
 * Sends two network requests for the apply-now screen: one updates the member's name and email,
 * and the other sends a job application without a resume. Each public call shows a loading state
 * and then subscribes one observer. That observer hides the loading state and reports either the
 * response's success flag or the error message to the ApplyNowView. Requests run on the io
 * scheduler, and results come back on the Android main thread.
 */
package com.lanletia.applynow;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanletia.AppController;
import com.lanletia.models.User;
import com.lanletia.network.ApiEndpoint;
import com.lanletia.network.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class ApplyNowPresenter {

    private ApplyNowView callback;
    private User user;

    public ApplyNowPresenter(ApplyNowView callback) {
        // The user is read once here, so the member update URL uses the id stored at construction
        // time, even if the stored user changes later.
        this.user = AppController.getInstance().getDBAccess().getUser();
        this.callback = callback;
    }

    public void callUpdatePresenter(String firstName, String lastName, String email) {
        // showLoading comes before the subscription, and each observer calls removeLoading on both
        // success and error, so every loading indicator is cleared once.
        callback.showLoading();
        this.updateUserInfoObservable(firstName, lastName, email).subscribeWith(updateUserInfoObserver());
    }

    public void callJobApplyNoResume(String firstName, String lastName, String fromEmail, String toEmail, String toName, String phone, String cellphone, String jobId) {
        callback.showLoading();
        this.applyJobNoResumeObservable(firstName, lastName, fromEmail, toEmail, toName, phone, cellphone, jobId).subscribeWith(applyJobNoResumeObserver());
    }

    private DisposableSingleObserver<UpdateMemberResponse> updateUserInfoObserver() {
        return new DisposableSingleObserver<UpdateMemberResponse>() {
            @Override
            public void onSuccess(UpdateMemberResponse response) {
                callback.removeLoading();
                callback.onSuccessUpdate(response.getSuccess());
            }

            @Override
            public void onError(Throwable e) {
                callback.removeLoading();
                callback.onFailedResponse(e.getMessage());
            }
        };
    }

    private DisposableSingleObserver<ApplyJobResponse> applyJobNoResumeObserver() {
        return new DisposableSingleObserver<ApplyJobResponse>() {
            @Override
            public void onSuccess(ApplyJobResponse response) {
                callback.removeLoading();
                callback.onSuccessApplyJob(response.getSuccess());
            }

            @Override
            public void onError(Throwable e) {
                callback.removeLoading();
                callback.onFailedResponse(e.getMessage());
            }
        };
    }

    private Single<UpdateMemberResponse> updateUserInfoObservable(String firstName, String lastName, String email) {
        String url = "app/updatemember/" + user.userID;
        // The messaging token is read at call time and sent with the platform value "android"
        // alongside the new name and email.
        String token = FirebaseInstanceId.getInstance().getToken();
        // subscribeOn moves the request off the main thread, and observeOn delivers the result on
        // the main thread so the view can be touched directly.
        return RetrofitClient.getRetrofitClient().create(ApiEndpoint.class).updateMember(url, firstName, lastName, email, "android", token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Single<ApplyJobResponse> applyJobNoResumeObservable(String firstName, String lastName, String fromEmail, String toEmail, String toName, String phone, String cellphone, String jobId) {
        // Uses a fixed mail-send path; the sender and recipient details all come from the caller.
        return RetrofitClient.getRetrofitClient().create(ApiEndpoint.class).applyJobNoResume("v2/mail/send", firstName, lastName, fromEmail, "YOUR_APP_ID", toEmail, toName, phone, cellphone, jobId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Implemented by the screen; all methods are called on the main thread.
     */
    public interface ApplyNowView {
        void onSuccessUpdate(boolean isUpdated);
        void onSuccessApplyJob(boolean isSuccess);
        void onFailedResponse(String message);
        void showLoading();
        void removeLoading();
    }
}
