/*
 * Loads the stored user's job matches and then that user's alert keywords, one request after the
 * other, and hands both to the view in one callback. The constructor starts the chain at once, so
 * a view must be ready for showLoading before construction returns. The matches request runs on
 * the io scheduler and reports on the main thread; its success stores the list in a field and only
 * then starts the keywords request. The keywords request's success or failure both end in deliver,
 * which reads that field. A failed matches request only hides the loading state, and
 * onSuccessRequest is not called.
 */
package com.lanletia.jobmatches;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.models.User;
import com.lanletia.models.UserResponse;
import com.lanletia.network.ApiEndpoint;
import com.lanletia.network.Consts;
import com.lanletia.network.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored user's matches and alert keywords from the server as soon as it is created,
 * and reports them to the view on the main thread.
 */
public class JobMatchesPresenter {

    /**
     * Receives every callback; all calls to it arrive on the main thread through observeOn.
     */
    private JobMatchesView view;
    private User user;
    /**
     * Set in the matches success callback and read in deliver; deliver only runs after that
     * callback, so the list is non-null by then.
     */
    private List<JobMatches> jobMatchesList;

    /**
     * The stored user must exist before this runs, because both endpoint builders read
     * user.userID.
     */
    public JobMatchesPresenter(Context context, JobMatchesView view) {
        this.view = view;
        user = AppController.getInstance().getDBAccess().getUser();
        getJobMatches();
    }

    public interface JobMatchesView {
        /**
         * @param matchCount number of matches (the size of jobMatchesList)
         * @param readCount  number of matches already read
         */
        void onSuccessRequest(List<JobMatches> jobMatchesList, ArrayList<String> keyword, int matchCount, int readCount);

        void showLoading();

        void hideLoading();
    }

    /**
     * The loading state is shown before subscribing, and one of the two observers later hides it.
     */
    private void getJobMatches() {
        view.showLoading();
        getJobMatchesObservable()
                .subscribeWith(jobMatchesObserver());
    }

    private void getKeywords() {
        getKeywordsObservable()
                .subscribeWith(keywordsObserver());
    }

    private DisposableSingleObserver<JobMatchesResponse> jobMatchesObserver() {
        return new DisposableSingleObserver<JobMatchesResponse>() {
            @Override
            public void onSuccess(JobMatchesResponse response) {
                // A body without "jobs" gives null here; the replacement with an empty list lets
                // deliver loop and count without a null check.
                jobMatchesList = response.getJobs();
                if (jobMatchesList == null) {
                    jobMatchesList = new ArrayList<>();
                }
                // Chaining here keeps the two requests in order, so deliver never sees a list from
                // an earlier or unfinished load.
                getKeywords();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // The view is left with no list at all in this case, not an empty one.
                view.hideLoading();
            }
        };
    }

    private DisposableSingleObserver<UserResponse> keywordsObserver() {
        return new DisposableSingleObserver<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                ArrayList<String> keywords = new ArrayList<>();
                // Keywords are taken only when the success flag is true and both nested values are
                // present; any other body gives an empty list.
                if (userResponse.getSuccess() && userResponse.getMemberItem() != null
                        && userResponse.getMemberItem().getKeywords() != null) {
                    keywords.addAll(userResponse.getMemberItem().getKeywords());
                }
                deliver(keywords);
            }

            @Override
            public void onError(Throwable e) {
                // The keywords only highlight words in the detail screen, so the matches are
                // still shown without them.
                e.printStackTrace();
                deliver(new ArrayList<String>());
            }
        };
    }

    /**
     * hideLoading comes first, so the view's own empty/non-empty handling in onSuccessRequest
     * has the last word on visibility.
     */
    private void deliver(ArrayList<String> keywords) {
        // Counts matches whose read flag is true; for three matches with one read, the view gets
        // matchCount 3 and readCount 1.
        int readCount = 0;
        for (JobMatches jobMatches : jobMatchesList) {
            if (jobMatches.getRead()) {
                readCount++;
            }
        }
        view.hideLoading();
        view.onSuccessRequest(jobMatchesList, keywords, jobMatchesList.size(), readCount);
    }

    private Single<JobMatchesResponse> getJobMatchesObservable() {
        // The user id is appended to the path constant as it is, with no encoding or separator
        // added here.
        String endPoint = Consts._API_JOB_MATCHES + user.userID;
        ApiEndpoint apiEndpoint = RetrofitClient.getRetrofitClient().create(ApiEndpoint.class);
        // subscribeOn moves the network call off the main thread, and observeOn brings the result
        // back to it so the observers may touch views.
        return apiEndpoint.getJobMatchList(endPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<UserResponse> getKeywordsObservable() {
        String endPoint = Consts._API_GET_USER_INFO + user.userID;
        ApiEndpoint apiEndpoint = RetrofitClient.getRetrofitClient().create(ApiEndpoint.class);
        // Uses the user-info resource, whose body carries the member's keywords.
        return apiEndpoint.getKeyWordCount(endPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
