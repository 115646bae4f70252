/*
 * Holds app-wide string constants: a contact email, subject values, the company id, the API domain
 * and request addresses. Most full addresses prefix DOMAIN, but the offices and contact addresses
 * point at other hosts. The underscore-prefixed copies repeat those paths without the domain, for
 * Retrofit @Url calls that resolve against the client's base URL. One mutable static flag sits
 * here as well.
 */
package com.lanletia.network;

public class Consts {
    public static final String MAX_HIRE_EMAIL = "applications@inbox.example";

    public static final String EMAIL_CODE = "1983";
    public static final String EMAIL_SUBJECT = "SampleAgency";
    public static final String COMPANY_ID = "aap";

    public static final String DOMAIN = "https://jobsapi.example/";

    public static final String API_GET_USER_INFO = DOMAIN + "app/user/info/";
    public static final String API_JOB_MATCHES = DOMAIN + "app/user/matches/";
    public static final String API_UPDATE_USER_INFO = DOMAIN + "app/updatemember/";
    /**
     * The company id is written literally in this path and several others, so changing COMPANY_ID
     * alone updates only API_GET_OFFICE_DETAILS.
     */
    public static final String API_GET_JOB_UPDATE = DOMAIN + "app/jobs/isnew/aap/";
    public static final String API_GET_JOBS = DOMAIN + "jobs/aap/";
    public static final String API_MARK_JOB_AS_READ = DOMAIN + "app/jobs/read/";
    public static final String API_TOTAL_NUMBER_OF_JOBS = DOMAIN + "admin/company/count/aap";
    public static final String API_GET_SMS_SETTINGS = DOMAIN + "api/sms-settings/aap";
    public static final String API_GET_OFFICES = "https://officesapi.example/api/getLocations";
    /**
     * This is the one address built from COMPANY_ID, giving DOMAIN followed by "api/location/aap".
     */
    public static final String API_GET_OFFICE_DETAILS = DOMAIN + "api/location/" + Consts.COMPANY_ID;
    public static final String API_CAREER_RESOURCES = DOMAIN + "api/career-resources/aap";
    public static final String API_APPLY_JOB_NO_RESUME = DOMAIN + "v2/mail/send";
    public static final String API_APPLY_JOB_RESUME = DOMAIN + "v2/mail/attachment/send";
    public static final String API_ANALYTICS_APPLY_EMAIL_CALL = DOMAIN + "api/log-action";
    public static final String API_ANALYTICS_JOB_ALERTS_MATCHES = DOMAIN + "api/log-action/multiple";
    public static final String API_CONTACT_TEMP = "http://www.agencysite.example/about-our-company/";
    public static final String API_CREATE_USER = DOMAIN + "app/addmember";

    /**
     * These relative paths repeat the full URLs above and must stay in step with them;
     * JobPresenter appends a page number, date millis or user id to some of them.
     */
    public static final String _API_GET_JOBS = "jobs/aap/";
    public static final String _API_GET_JOB_UPDATE = "app/jobs/isnew/aap/";
    public static final String _API_UPDATE_USER_INFO = "app/updatemember/";
    public static final String _API_GET_USER_INFO = "app/user/info/";
    public static final String _API_JOB_MATCHES = "app/user/matches/";
    public static final String _API_TOTAL_NUMBER_OF_JOBS = "admin/company/count/aap";
    public static final String _API_APPLY_JOB_NO_RESUME = "v2/mail/send";
    public static final String _API_APPLY_JOB_RESUME = "v2/mail/attachment/send";

    /**
     * This is mutable, not final, and starts false until code elsewhere sets it.
     */
    public static boolean NEW_APP_LAUNCH = false;

}
