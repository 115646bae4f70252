/*
 * Holds the table names, the CREATE statements and the column names for the local SQLite database.
 * DBHelper uses the static table names and CREATE strings to build and rebuild the schema. Most
 * column-name constants are instance fields rather than static ones, so code that reads them needs
 * an instance of this class. Every table has an autoincrement integer id as its primary key, and
 * nearly all other columns are TEXT.
 */
package com.lanletia.database;

public class SQLUtilityHelper {

    // FOR TABLE QUERY
    static final String TBL_CONTACTS = "TBL_CONTACTS";
    /**
     * Office contacts; is_corporate_office is an INT column, so its flag is stored as a number
     * rather than text.
     */
    static String CREATE_TBL_CONTACTS = "CREATE TABLE " + TBL_CONTACTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, company_id TEXT, name TEXT, city TEXT, state TEXT, zip TEXT, phone TEXT, website_url TEXT, address_line_1 TEXT, address_line_2 TEXT, geo_lat TEXT, geo_long TEXT, is_corporate_office INT)";
    /**
     * These names must match the columns in the CREATE statement above; renaming one here without
     * changing the statement breaks queries.
     */
    final String ROW_ID = "id";
    final String OFFICE_COMPANY_ID = "company_id";
    final String CONTACT_NAME = "name";
    final String CITY = "city";
    final String STATE = "state";
    final String ZIP = "zip";
    final String PHONE = "phone";
    final String WEBSITE_URL = "website_url";
    final String ADDRESS_LINE_1 = "address_line_1";
    final String ADDRESS_LINE_2 = "address_line_2";
    final String GEO_LAT = "geo_lat";
    final String GEO_LONG = "geo_long";
    final String IS_CORPORATE_OFFICE = "is_corporate_office";

    static final String TBL_USER = "TBL_USER";
    /**
     * Holds the signed-in member's profile, including user_id and app_token, all stored as text.
     */
    static final String CREATE_TBL_USER = "CREATE TABLE " + TBL_USER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, member_item_id TEXT, first_name TEXT, last_name TEXT, email TEXT, profile_img TEXT, resume TEXT, company_id TEXT, created_at TEXT, updated_at TEXT, user_id TEXT, app_token TEXT, user_phone TEXT)";
    final String MEMBER_ITEM_ID = "member_item_id";
    final String FIRST_NAME = "first_name";
    final String LAST_NAME = "last_name";
    final String EMAIL = "email";
    final String PROFILE_IMG = "profile_img";
    final String RESUME = "resume";
    /**
     * Same column name as OFFICE_COMPANY_ID, but it belongs to the user table.
     */
    final String USER_COMPANY_ID = "company_id";
    final String CREATED_AT = "created_at";
    final String UPDATED_AT = "updated_at";
    final String USER_ID = "user_id";
    final String APP_TOKEN = "app_token";
    final String USER_PHONE = "user_phone";

    static final String TBL_KEYWORDS = "TBL_KEYWORDS";
    /**
     * Keywords are kept as a single text value per row, keyed by user_id.
     */
    static final String CREATE_TBL_KEYWORDS = "CREATE TABLE " + TBL_KEYWORDS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, keywords TEXT)";

    static final String TBL_JOBS = "TBL_JOBS";
    /**
     * Dates and pay values are TEXT, so sorting or comparing them in SQL is done on the strings,
     * not on numbers or dates.
     */
    static final String CREATE_TBL_JOBS = "CREATE TABLE " + TBL_JOBS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, job_id_2 TEXT, reference_no TEXT, job_title TEXT, job_category TEXT, job_counselor TEXT,full_name TEXT, email TEXT, req_number TEXT, date_enter TEXT, date_enter_str TEXT, job_desc TEXT, job_city TEXT, job_state TEXT, jobs_geo TEXT, enter_by TEXT, last_modified TEXT, jcodes_id TEXT, jobs_zip TEXT, employment_term TEXT, jobs_area_code TEXT, pay_low TEXT, pay_high TEXT, pay_rate TEXT, pay_type TEXT, job_locale TEXT, job_employment_type_id TEXT, expire_date TEXT, url_desc TEXT, url_basket TEXT, company_id TEXT, viewed TEXT, applied TEXT, date_applied TEXT, unique_id TEXT, apply_link TEXT)";

    static final String TBL_MATCHES = "TBL_MATCHES";
    /**
     * read uses NUMERIC affinity, so a boolean flag is stored as 0 or 1.
     */
    static final String CREATE_TBL_MATCHES = "CREATE TABLE " + TBL_MATCHES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, read NUMERIC, job_id TEXT, created_at TEXT)";

    static final String TBL_STATE = "TBL_STATE";
    static final String CREATE_TBL_STATE = "CREATE TABLE " + TBL_STATE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, state_name TEXT)";
    /**
     * STATE_ID and CITY_ID both name the id primary key of their tables.
     */
    final String STATE_ID = "id";
    final String STATE_NAME = "state_name";

    static final String TBL_CITY = "TBL_CITY";
    static final String CREATE_TBL_CITY = "CREATE TABLE " + TBL_CITY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, city_name TEXT)";
    final String CITY_ID = "id";
    final String CITY_NAME = "city_name";

    static final String TBL_JOB_ALERTS_MATCHES_ANALYTICS = "TBL_JOB_ALERTS_MATCHES_ANALYTICS";
    /**
     * SQLite gives VARCHAR(255) text affinity and does not enforce the length.
     */
    static final String CREATE_TBL_JOB_ALERTS_MATCHES_ANALYTICS = "CREATE TABLE " + TBL_JOB_ALERTS_MATCHES_ANALYTICS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time_stamp VARCHAR(255), action TEXT)";
    /**
     * Static, unlike most column names above, so these can be read without an instance.
     */
    static final String TIME_STAMP = "time_stamp";
    static final String ACTION = "action";

    static final String TBL_APPLIED_JOBS = "TBL_APPLIED_JOBS";
    /**
     * Records which job ids were applied to and when, with the date stored as text.
     */
    static final String CREATE_TBL_APPLIED_JOBS = "CREATE TABLE " + TBL_APPLIED_JOBS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, applied_date TEXT)";
}
