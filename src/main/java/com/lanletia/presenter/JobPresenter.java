/*
 * Fetches dashboard counts and job pages for a JobView, delivering every result on the Android
 * main thread. checkJobCount runs four requests one after another: total jobs, new jobs since
 * dateMillis, match count, then user info for the keyword count. Each success callback stores its
 * number in a field and starts the next request, and only the last one hands all four to
 * onSuccessRequest. Any failure stops the chain through removeLoading and onFailure. getJobs
 * fetches pages in sequence, storing each in the local database, with PAGE kept across calls.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.interfaces.JobView;
import com.lanletia.models.Job;
import com.lanletia.models.JobCount;
import com.lanletia.models.User;
import com.lanletia.models.UserResponse;
import com.lanletia.network.ApiEndpoint;
import com.lanletia.network.Consts;
import com.lanletia.network.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class JobPresenter {

    private Context context;
    private JobView jobView;
    private User user;
    /**
     * This is appended as text to the new-jobs path, so the server receives the raw millisecond
     * count.
     */
    private long dateMillis;
    /**
     * PAGE is the page number reported to the view and is never reset, so a second getJobs call on
     * the same presenter continues counting from where the first stopped; NO_OF_PAGES bounds the
     * page loop.
     */
    private int PAGE = 0, NO_OF_PAGES = 0, newJobsCount = 0, totalJobCount = 0, matchCount = 0;

    public JobPresenter(Context context, JobView jobView, long dateMillis) {
        this.context = context;
        this.jobView = jobView;
        this.dateMillis = dateMillis;
        // The user is read once here, and the match and keyword requests read user.userID, so a
        // user must be stored before the chain reaches them.
        user = AppController.getInstance().getDBAccess().getUser();

    }

    /**
     * This starts the count chain, and the loading indicator is shown while jobCountObserver is
     * built, before the first request goes out.
     */
    public void checkJobCount() {
        getJobCountObservable()
                .subscribeWith(jobCountObserver());
    }

    private void checkNewJobs() {
        checkNewJobsObservable()
                .subscribeWith(checkNewJobObserver());
    }

    private void getMatchCount() {
        getMatchCountObservable()
                .subscribeWith(matchCountObserver());
    }

    private void getKeyWordCount() {
        getKeywordCountObservable()
                .subscribeWith(keyWordObserver());

    }

    /**
     * For example, page 2 gives "jobs/aap/2", which resolves against the Retrofit base URL.
     */
    private void getJobList(int page) {
        String url = Consts._API_GET_JOBS + page;
        getJobsObservable(url)
                .subscribeWith(jobsObserver());
    }

    /**
     * The page argument only picks the first URL, while the observer reports PAGE; on a new
     * presenter, getJobs(0, 3) fetches pages 0, 1 and 2 and marks page 2 as the last.
     */
    public void getJobs(int page, int noOfPages) {
        NO_OF_PAGES = noOfPages;
        getJobList(page);
    }


    private DisposableSingleObserver<JobCount> checkNewJobObserver() {
        return new DisposableSingleObserver<JobCount>() {
            @Override
            public void onSuccess(JobCount jobCount) {
                // The same JobCount type serves three endpoints, and each reads a different
                // getter: getTotal, getJobCount and getMatchCount.
                newJobsCount = jobCount.getJobCount();
                getMatchCount();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                jobView.removeLoading();
                jobView.onFailure(e.getMessage());
            }
        };
    }

    private DisposableSingleObserver<JobCount> jobCountObserver() {
        // The indicator is shown once at the chain's start, and the failure paths and the keyword
        // step's unsuccessful branch clear it.
        jobView.showLoading();
        return new DisposableSingleObserver<JobCount>() {
            @Override
            public void onSuccess(JobCount jobCount) {
                totalJobCount = jobCount.getTotal();
                checkNewJobs();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                jobView.removeLoading();
                jobView.onFailure(e.getMessage());
            }
        };
    }


    private DisposableSingleObserver<JobCount> matchCountObserver() {
        return new DisposableSingleObserver<JobCount>() {
            @Override
            public void onSuccess(JobCount jobCount) {
                matchCount = jobCount.getMatchCount();
                getKeyWordCount();
            }

            @Override
            public void onError(Throwable e) {
                jobView.removeLoading();
                jobView.onFailure(e.getMessage());
            }
        };
    }

    private DisposableSingleObserver<UserResponse> keyWordObserver() {
        return new DisposableSingleObserver<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                // A body whose success flag is false still reaches onSuccess, so it is reported as
                // a failure with a fixed message.
                if (userResponse.getSuccess()) {
                    int size;
                    // A null keyword list counts as zero keywords.
                    if (userResponse.getMemberItem().getKeywords() != null) {
                        size = userResponse.getMemberItem().getKeywords().size();
                    } else {
                        size = 0;
                    }
                    jobView.onSuccessRequest(totalJobCount, newJobsCount, matchCount, size);

                } else {
                    jobView.removeLoading();
                    jobView.onFailure("Something went wrong on the server.");
                }
            }

            @Override
            public void onError(Throwable e) {
                jobView.removeLoading();
                jobView.onFailure(e.getMessage());
            }
        };

    }


    private DisposableObserver<List<Job>> jobsObserver() {
        // Each page gets a fresh observer, but only the first page, with PAGE at 0, shows the
        // loading indicator.
        if (PAGE == 0) {
            jobView.showLoading();
        }
        return new DisposableObserver<List<Job>>() {
            @Override
            public void onNext(List<Job> jobs) {
                // The flag stays true while pages arrive and is cleared after the last page or on
                // an error.
                MainActivity.isJobListRequesting = true;
                AppController.getInstance().getDBAccess().storeJobList((ArrayList<Job>) jobs);
                // With NO_OF_PAGES at 3, PAGE 2 is reported as last; PAGE then becomes 3, and no
                // further request is made.
                if (PAGE == NO_OF_PAGES - 1) {
                    jobView.updateJobDisplay(jobs, true, PAGE);
                    MainActivity.isJobListRequesting = false;
                } else {
                    jobView.updateJobDisplay(jobs, false, PAGE);
                }
                PAGE++;
                // The next page is requested from inside onNext, so pages are fetched strictly one
                // after another and never in parallel.
                if (NO_OF_PAGES > PAGE) {
                    getJobList(PAGE);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed page ends the fetch, so later loads do not wait for the rest.
                MainActivity.isJobListRequesting = false;
                jobView.removeLoading();
                jobView.onFailure(e.getMessage());
            }

            @Override
            public void onComplete() {
                // onComplete fires at the end of every page request, so removeLoading is called
                // once per page.
                jobView.removeLoading();
            }
        };
    }


    /**
     * Each helper builds an ApiEndpoint from the client RetrofitClient returns, runs the request
     * on the io scheduler and delivers on the main thread, so callbacks can update the view
     * directly.
     */
    private Single<UserResponse> getKeywordCountObservable() {
        String endPoint = Consts._API_GET_USER_INFO + user.userID;

        ApiEndpoint apiEndpoint = RetrofitClient.getRetrofitClient().create(ApiEndpoint.class);
        return apiEndpoint.getKeyWordCount(endPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<JobCount> getMatchCountObservable() {
        String endPoint = Consts._API_JOB_MATCHES + user.userID;

        ApiEndpoint apiEndpoint = RetrofitClient.getRetrofitClient().create(ApiEndpoint.class);
       return apiEndpoint.getMatchCount(endPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<JobCount> checkNewJobsObservable() {
        // For example, a dateMillis of 5000 gives "app/jobs/isnew/aap/5000".
        String endPoint = Consts._API_GET_JOB_UPDATE + dateMillis;
        ApiEndpoint apiEndpoint = RetrofitClient.getRetrofitClient().create(ApiEndpoint.class);
        return apiEndpoint.checkNewJobs(endPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<JobCount> getJobCountObservable() {
        ApiEndpoint apiEndpoint = RetrofitClient.getRetrofitClient().create(ApiEndpoint.class);
        return apiEndpoint.getJobCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This is an Observable rather than a Single, so onComplete follows the single page list.
     */
    private Observable<List<Job>> getJobsObservable(String endPoint){
        ApiEndpoint apiEndpoint = RetrofitClient.getRetrofitClient().create(ApiEndpoint.class);
        return apiEndpoint.getJobs(endPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


}
