/*
 * Keeps the app's local SQLite copy of contacts, the signed-in user, saved alert keywords, applied
 * jobs, job listings, job matches, analytics log entries and the state and city pick lists, all
 * through the database handle inherited from DBWrapper. Every read runs a query, copies each
 * cursor row into a model object or string, closes the cursor and returns the result, so no cursor
 * outlives its call. Job rows are the hub: storeJobList fills TBL_JOBS, updateCityStates then
 * rebuilds TBL_STATE and TBL_CITY from the job rows present at that moment, and deleteEntries
 * empties all three together. Jobs, matches and read or applied updates are all keyed on the
 * job_id_2 value, which storeJobs fills from the Job's id.
 */
package com.lanletia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanletia.models.AnalyticLogs;
import com.lanletia.models.City;
import com.lanletia.models.Contact;
import com.lanletia.models.Job;
import com.lanletia.models.JobApplied;
import com.lanletia.models.Match;
import com.lanletia.models.State;
import com.lanletia.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite Storage / Manipulation Class
 */
public class DBAccess extends DBWrapper{


	private Cursor cursor;

	/**
	 * Only forwards the context; every method below works through the inherited database field.
	 */
	public DBAccess(Context context) {
		super(context);
	}	

	/**
	 * TABLE : TBL_CONTACTS
	 */

	//INSERT
	public long storeContacts(Contact c){
		// Contact.getId() is written to company_id, and getDBContacts reads company_id back into
		// setId, so a contact keeps its id across a round trip while the table's own id column is
		// left to the database.
		ContentValues values = new ContentValues();
		values.put("company_id",c.getId());
		values.put("name",c.getName());
		values.put("city",c.getCity());
		values.put("state",c.getState());
		values.put("zip",c.getZip());
		values.put("phone",c.getPhone());
		values.put("website_url",c.getWebsiteUrl());
		values.put("address_line_1",c.getAddress());
		values.put("address_line_2",c.getAddressTwo());
		values.put("geo_lat",c.getGeoLat());
		values.put("geo_long",c.getGeoLong());
		values.put("is_corporate_office",c.getIsCorporateOffice());

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and callers
		// get that value unchanged.
		return database.insert("TBL_CONTACTS", null, values);
	}

	public long storeAnalyticLogs(AnalyticLogs al){
		// Appends one log row per call with nothing checked for duplicates; the rows stay until
		// deleteAnalyticLogs clears the table.
		ContentValues values = new ContentValues();
		values.put("time_stamp",al.getTimeStamp());
		values.put("action",al.getAction());

		return database.insert("TBL_JOB_ALERTS_MATCHES_ANALYTICS", null, values);
	}

	public List<AnalyticLogs> getAnalyticLogs(){
		List<AnalyticLogs> analyticLogs = new ArrayList<AnalyticLogs>();

		// SELECT * is read by position, so this depends on the table's column order: column 0 is
		// skipped and columns 1 and 2 go to the AnalyticLogs constructor in that order. Adding or
		// reordering table columns would shift what lands in each argument.
		String query = "SELECT * FROM TBL_JOB_ALERTS_MATCHES_ANALYTICS";
		Cursor c = database.rawQuery(query, null);
		while (c.moveToNext()) {
			AnalyticLogs al = new AnalyticLogs(c.getString(1),c.getString(2));

			analyticLogs.add(al);
		}
		c.close();

		return analyticLogs;
	}

	public int deleteAnalyticLogs(){		
		// A null where clause deletes every row, and the returned int is the number of rows
		// removed, 0 for an already empty table.
		return database.delete("TBL_JOB_ALERTS_MATCHES_ANALYTICS",null, null);	
	}

	//SELECT
	public ArrayList<Contact> getDBContacts(){
		ArrayList<Contact> contactList = new ArrayList<Contact>();

		// The id column is selected but not mapped; only the named columns read below reach the
		// Contact.
		String[] columns = {
				"id",
				"name",
				"city",
				"state",
				"zip",
				"phone",
				"website_url",
				"address_line_1",
				"address_line_2",
				"geo_lat",
				"geo_long",
				"company_id",
				"is_corporate_office"
		};

		// Rows come back sorted by the table's id column, so the list follows that column's order
		// and not the contact names.
		Cursor c = database.query("TBL_CONTACTS", columns, null, null, null, null, "id ASC");

		while (c.moveToNext()) {	
			Contact contact = new Contact();
			contact.setId(c.getString(c.getColumnIndexOrThrow("company_id")));
			contact.setName(c.getString(c.getColumnIndexOrThrow("name")));
			contact.setAddress(c.getString(c.getColumnIndexOrThrow("address_line_1")));
			contact.setAddressTwo(c.getString(c.getColumnIndexOrThrow("address_line_2")));
			contact.setCity(c.getString(c.getColumnIndexOrThrow("city")));
			contact.setState(c.getString(c.getColumnIndexOrThrow("state")));
			contact.setZip(c.getString(c.getColumnIndexOrThrow("zip")));
			contact.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
			contact.setGeoLat(c.getString(c.getColumnIndexOrThrow("geo_lat")));
			contact.setGeoLong(c.getString(c.getColumnIndexOrThrow("geo_long")));
			contact.setWebsiteUrl(c.getString(c.getColumnIndexOrThrow("website_url")));
			// is_corporate_office is read as an int, matching the value storeContacts put in from
			// getIsCorporateOffice().
			contact.setIsCorporateOffice(c.getInt(c.getColumnIndexOrThrow("is_corporate_office")));

			contactList.add(contact);
		}			
		c.close();
		return contactList;
	}

	public boolean isContactsEmpty() {
		// count(*) always yields exactly one row, even on an empty table, so the result of
		// moveToFirst is not checked before reading column 0.
		String count = "SELECT count(*) FROM TBL_CONTACTS";
		Cursor c = database.rawQuery(count, null);
		c.moveToFirst();
		int rows = c.getInt(0);
		c.close();

		// True only when the count is 0; one stored contact or more gives false.
		return rows > 0 ? false : true ;
	}

	/**
	 * TABLE : TBL_USER
	 */
	//INSERT
	public long storeUser(User u){
		// Copies the User's public fields directly; app_token is not among the inserted columns,
		// so getUser reads whatever the row holds there.
		ContentValues values = new ContentValues();
		values.put("company_id",u.companyID);
		values.put("first_name",u.firstName);
		values.put("last_name",u.lastName);
		values.put("email",u.email);
		values.put("profile_img",u.profileImg);
		values.put("resume",u.resume);
		values.put("user_id",u.userID);
		values.put("member_item_id",u.memberID);
		values.put("created_at",u.createdAt);
		values.put("updated_at",u.updatedAt);
		values.put("user_phone",u.phone);	

		return database.insert("TBL_USER", null, values);
	}

	//UPDATE
	public long updateUser(String usrID, String firstName, String lastName, String email, String phone) {
		ContentValues values = new ContentValues();
		values.put("first_name",firstName);
		values.put("last_name",lastName);
		values.put("email",email);
		values.put("user_phone",phone);

		String selection = "user_id=?";
		String[] selectionArgs = { usrID  };

		return database.update("TBL_USER", values, selection, selectionArgs);		
	}

	/**
	 * Touches profile_img alone, again matched on user_id, and returns how many rows changed.
	 */
	public long updateUserPhoto(String usrID, String profileImg) {
		ContentValues values = new ContentValues();
		values.put("profile_img",profileImg);

		String selection = "user_id=?";
		String[] selectionArgs = { usrID  };

		return database.update("TBL_USER", values, selection, selectionArgs);
	}

	//SELECT
	public User getUser(){
		// Starts from a User of thirteen empty strings, so when TBL_USER has no rows the caller
		// gets empty fields rather than null.
		User user = new User("","","","","","","","","","","","","");

		String[] columns = {
				"id",
				"member_item_id",
				"user_id",
				"first_name",
				"last_name",
				"email",
				"profile_img",
				"resume",
				"company_id",
				"created_at",
				"updated_at",
				"app_token",
				"user_phone"
		};

		// Sorted by id ascending, and the loop below overwrites user for every row, so with
		// several rows the one with the highest id is returned.
		Cursor c = database.query("TBL_USER", columns, null, null, null, null, "id ASC");

		while (c.moveToNext()) {					
			user = new User(
					c.getString(c.getColumnIndexOrThrow("id")),
					c.getString(c.getColumnIndexOrThrow("member_item_id")),
					c.getString(c.getColumnIndexOrThrow("user_id")),
					c.getString(c.getColumnIndexOrThrow("first_name")),
					c.getString(c.getColumnIndexOrThrow("last_name")),
					c.getString(c.getColumnIndexOrThrow("email")),
					c.getString(c.getColumnIndexOrThrow("profile_img")),
					c.getString(c.getColumnIndexOrThrow("resume")),
					c.getString(c.getColumnIndexOrThrow("company_id")),
					c.getString(c.getColumnIndexOrThrow("created_at")),
					c.getString(c.getColumnIndexOrThrow("updated_at")),
					c.getString(c.getColumnIndexOrThrow("app_token")),
					c.getString(c.getColumnIndexOrThrow("user_phone"))
					);
		}	
		c.close();

		return user;
	}

	/**
	 * Same single-row count(*) pattern as isContactsEmpty; true only when TBL_USER has no rows.
	 */
	public boolean isUserEmpty() {
		String count = "SELECT count(*) FROM TBL_USER";
		Cursor c = database.rawQuery(count, null);
		c.moveToFirst();
		int rows = c.getInt(0);
		c.close();

		return rows > 0 ? false : true ;
	}

	/**
	 * TABLE : TBL_KEYWORDS
	 */
	//INSERT
	public long storeAlerts(String userId, String keywords){
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("keywords", keywords);

		return database.insert("TBL_KEYWORDS", null, values);
	}

	//SELECT
	public ArrayList<String> getAlerts(String usrID){
		ArrayList<String> keywords = new ArrayList<String>();

		String[] columns = {
				"user_id",
				"keywords"
		};

		String selection = "user_id=?";
		String[] selectionArgs = { usrID  };

		Cursor c = database.query("TBL_KEYWORDS", columns, selection, selectionArgs, null, null, "keywords ASC");

		while (c.moveToNext()) {	
			keywords.add(c.getString(c.getColumnIndexOrThrow("keywords")));
		}			
		c.close();
		return keywords;
	}

	/**
	 * TABLE : TBL_APPLIED_JOBS
	 */
	//INSERT
	public long storeJobApplied(JobApplied ja){
		// Records one applied job in TBL_APPLIED_JOBS; the jobs table itself is changed separately
		// through updateJobApplied.
		ContentValues values = new ContentValues();
		values.put("job_id",ja.getJobId());
		values.put("applied_date",ja.getApplyDate());

		return database.insert("TBL_APPLIED_JOBS", null, values);
	}

	//SELECT
	public List<JobApplied> getJobApplied(){
		List<JobApplied> jList = new ArrayList<JobApplied>();
		// Like getAnalyticLogs, SELECT * is read by position: column 0 is skipped, column 1
		// becomes the job id and column 2 the apply date, so the table's column order must stay as
		// it is.
		String query = "SELECT * FROM TBL_APPLIED_JOBS";
		Cursor c = database.rawQuery(query, null);
		while (c.moveToNext()) {
			JobApplied j = new JobApplied();
			j.setJobId(c.getString(1));
			j.setApplyDate(c.getString(2));
			jList.add(j);
		}
		c.close();

		return jList;
	}

	//UPDATE
	public long updateJobApplied(String jobID, String appliedDate) {
		ContentValues values = new ContentValues();
		values.put("applied","true");
		values.put("date_applied",appliedDate);

		String selection = "job_id_2=?";
		String[] selectionArgs = { jobID  };

		return database.update("TBL_JOBS", values, selection, selectionArgs);
	}

	/**
	 * TABLE : TBL_JOBS
	 */
	//INSERT
	public long storeJobs(Job job){
		// Job.getId() goes into job_id_2, the key every later job lookup, update and read mark
		// uses; date_applied starts as an empty string and viewed is not set here.
		ContentValues values = new ContentValues();
		values.put("job_id_2",job.getId());
		values.put("job_title",job.getJobTitle());
		values.put("email",job.getEmail());
		values.put("date_enter",job.getDateEnter());
		values.put("date_enter_str",job.getDateEnterString());
		values.put("job_desc",job.getJobDesc());
		values.put("job_city",job.getJobCity());
		values.put("job_state",job.getJobState());
		values.put("job_category",job.getJobCategory());
		values.put("employment_term",job.getJobEmploymentTerm());
		values.put("applied",job.getJobApplied());
		values.put("reference_no",job.getReference());		
		values.put("date_applied","");		
		values.put("unique_id", job.getUniqueKey());	
		values.put("apply_link", job.getApplyLink());

		return database.insert("TBL_JOBS", null, values);
	}

	//BULK INSERT
	public void storeJobList(ArrayList<Job> jobList) {
		for (Job j: jobList) {
			// A null description is stored as "" because the search queries test LOWER(job_desc)
			// LIKE ?; in SQL a NULL there makes the test NULL, so the job would drop out of every
			// search, even one whose keyword is empty and becomes "%%".
			if (j.getJobDesc() == null) {
				j.setJobDesc("");
			}
			storeJobs(j);
		}
	}

	//SELECT
	public ArrayList<Job> getJobs(){
		ArrayList<Job> jobList = new ArrayList<Job>();

		// All 37 columns are fetched but only 15 are copied into the Job. getColumnIndexOrThrow
		// throws IllegalArgumentException for a name that is missing from this projection, so any
		// column read below must stay in the array.
		String[] columns = {
				"id",
				"job_id",
				"job_id_2",
				"reference_no",
				"job_title",
				"job_category",
				"job_counselor",
				"full_name",
				"email",
				"req_number",
				"date_enter",
				"date_enter_str",
				"job_desc",
				"job_city",
				"job_state",
				"jobs_geo",
				"enter_by",
				"last_modified",
				"jcodes_id",
				"jobs_zip",
				"employment_term",
				"jobs_area_code",
				"pay_low",
				"pay_high",
				"pay_rate",
				"pay_type",
				"job_locale",
				"job_employment_type_id",
				"expire_date",
				"url_desc",
				"url_basket",
				"company_id",
				"viewed",
				"applied",
				"date_applied",
				"unique_id",
				"apply_link"
		};

		Cursor c = database.query("TBL_JOBS", columns, null, null, null, null, null);

		while (c.moveToNext()) {	
			Job job = new Job();
			job.setJobTitle(c.getString(c.getColumnIndexOrThrow("job_title")));
			job.setJobDesc(c.getString(c.getColumnIndexOrThrow("job_desc")));
			job.setJobCity(c.getString(c.getColumnIndexOrThrow("job_city")));
			job.setJobState(c.getString(c.getColumnIndexOrThrow("job_state")));
			job.setDateEnter(c.getString(c.getColumnIndexOrThrow("date_enter")));
			job.setDateEnterString(c.getString(c.getColumnIndexOrThrow("date_enter_str")));
			job.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
			job.setId(c.getString(c.getColumnIndexOrThrow("job_id_2")));
			job.setJobCategory(c.getString(c.getColumnIndexOrThrow("job_category")));
			job.setJobEmploymentTerm(c.getString(c.getColumnIndexOrThrow("employment_term")));
			job.setJobApplied(c.getString(c.getColumnIndexOrThrow("applied")));
			job.setReference(c.getString(c.getColumnIndexOrThrow("reference_no")));
			job.setDateApplied(c.getString(c.getColumnIndexOrThrow("date_applied")));
			job.setUniqueKey(c.getString(c.getColumnIndexOrThrow("unique_id")));
			job.setApplyLink(c.getString(c.getColumnIndexOrThrow("apply_link")));

			jobList.add(job);
		}			
		c.close();
		return jobList;
	}

	/**
	 * Wraps a name in double quotes and doubles any quote inside it, so it is read as one SQL
	 * identifier. For example job_title becomes "job_title" and a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * filterType is the column to sort by and goes through quoteIdentifier because ORDER BY cannot
	 * take a bound argument. The four terms are joined with AND, so a job must contain all of them
	 * to be returned.
	 */
	public ArrayList<Job> getSearchJobs(String tempTitle, String tempKey, String tempState, String tempCity, String filterType){ 
		String query = "SELECT id, job_id, job_id_2, reference_no, job_title, job_category, job_counselor, full_name, email, req_number, date_enter, date_enter_str, job_desc, job_city, job_state, jobs_geo, enter_by, last_modified, jcodes_id, jobs_zip, employment_term, jobs_area_code, pay_low, pay_high, pay_rate, pay_type, job_locale, job_employment_type_id, expire_date, url_desc, url_basket, company_id, viewed, applied, date_applied, unique_id, apply_link" +
				" FROM TBL_JOBS" + 
				" WHERE LOWER(job_title) LIKE ?" +
				" AND LOWER(job_desc) LIKE ?" +
				" AND LOWER(job_state) LIKE ?" +
				" AND LOWER(job_city) LIKE ?" +
				" ORDER BY " + quoteIdentifier(filterType) + " ASC";
		// search terms are bound as arguments, wrapped in wildcards
		String[] selectionArgs = { "%" + tempTitle + "%", "%" + tempKey + "%", "%" + tempState + "%", "%" + tempCity + "%" };

		// The args array order (title, keyword, state, city) must match the order of the four ?
		// placeholders, since binding is positional. For example tempTitle "nurse" is bound as
		// "%nurse%". An empty term becomes "%%" and matches any non-null value. A null term
		// becomes "%null%" through Java string concatenation. A % or _ typed inside a term still
		// acts as a LIKE wildcard.
		ArrayList<Job> searchResults = new ArrayList<Job>();


		Cursor c = database.rawQuery(query, selectionArgs);

		while (c.moveToNext()) {			
			Job job = new Job();
			job.setJobTitle(c.getString(c.getColumnIndexOrThrow("job_title")));
			job.setJobDesc(c.getString(c.getColumnIndexOrThrow("job_desc")));
			job.setJobCity(c.getString(c.getColumnIndexOrThrow("job_city")));
			job.setJobState(c.getString(c.getColumnIndexOrThrow("job_state")));
			job.setDateEnter(c.getString(c.getColumnIndexOrThrow("date_enter")));
			job.setDateEnterString(c.getString(c.getColumnIndexOrThrow("date_enter_str")));
			job.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
			job.setId(c.getString(c.getColumnIndexOrThrow("job_id_2")));
			job.setJobCategory(c.getString(c.getColumnIndexOrThrow("job_category")));
			job.setJobEmploymentTerm(c.getString(c.getColumnIndexOrThrow("employment_term")));
			job.setJobApplied(c.getString(c.getColumnIndexOrThrow("applied")));
			job.setReference(c.getString(c.getColumnIndexOrThrow("reference_no")));
			job.setDateApplied(c.getString(c.getColumnIndexOrThrow("date_applied")));
			job.setUniqueKey(c.getString(c.getColumnIndexOrThrow("unique_id")));
			job.setApplyLink(c.getString(c.getColumnIndexOrThrow("apply_link")));
			
			searchResults.add(job);
		}			
		c.close();
		return searchResults;
	}

	/**
	 * Uses OR, so a job counts if any one of the four tests matches. getMatchJobs joins the same
	 * tests with AND, so this count can be larger than that method's list. With one empty term,
	 * for example tempKey "", "%%" alone matches every job whose description is non-null.
	 */
	public int getMatchJobsCount(String tempTitle, String tempKey, String tempState, String tempCity){ 
		String query = "SELECT id, job_id, job_id_2, reference_no, job_title, job_category, job_counselor, full_name, email, req_number, date_enter, date_enter_str, job_desc, job_city, job_state, jobs_geo, enter_by, last_modified, jcodes_id, jobs_zip, employment_term, jobs_area_code, pay_low, pay_high, pay_rate, pay_type, job_locale, job_employment_type_id, expire_date, url_desc, url_basket, company_id, viewed, applied, date_applied, unique_id, apply_link" +
				" FROM TBL_JOBS" + 
				" WHERE LOWER(job_title) LIKE ?" +
								" OR LOWER(job_desc) LIKE ?" +
								" OR LOWER(job_state) LIKE ?" +
								" OR LOWER(job_city) LIKE ?";
		// search terms are bound as arguments, wrapped in wildcards
		String[] selectionArgs = { "%" + tempTitle + "%", "%" + tempKey + "%", "%" + tempState + "%", "%" + tempCity + "%" };
								

		// The matching rows are fully built into Job objects and the method returns only the list
		// size; no ORDER BY is needed here because only the size is used.
		ArrayList<Job> searchResults = new ArrayList<Job>();


		Cursor c = database.rawQuery(query, selectionArgs);

		while (c.moveToNext()) {			
			Job job = new Job();
			job.setJobTitle(c.getString(c.getColumnIndexOrThrow("job_title")));
			job.setJobDesc(c.getString(c.getColumnIndexOrThrow("job_desc")));
			job.setJobCity(c.getString(c.getColumnIndexOrThrow("job_city")));
			job.setJobState(c.getString(c.getColumnIndexOrThrow("job_state")));
			job.setDateEnter(c.getString(c.getColumnIndexOrThrow("date_enter")));
			job.setDateEnterString(c.getString(c.getColumnIndexOrThrow("date_enter_str")));
			job.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
			job.setId(c.getString(c.getColumnIndexOrThrow("job_id_2")));
			job.setJobCategory(c.getString(c.getColumnIndexOrThrow("job_category")));
			job.setJobEmploymentTerm(c.getString(c.getColumnIndexOrThrow("employment_term")));
			job.setJobApplied(c.getString(c.getColumnIndexOrThrow("applied")));
			job.setReference(c.getString(c.getColumnIndexOrThrow("reference_no")));
			job.setDateApplied(c.getString(c.getColumnIndexOrThrow("date_applied")));
			job.setUniqueKey(c.getString(c.getColumnIndexOrThrow("unique_id")));
			job.setApplyLink(c.getString(c.getColumnIndexOrThrow("apply_link")));
			
			searchResults.add(job);
		}			
		c.close();
		return searchResults.size();
	}
	
	/**
	 * Builds Match objects from TBL_JOBS rows, not from TBL_MATCHES, so only the job fields are
	 * filled: read and createdAt stay at the Match defaults. Filtering and the quoted sort column
	 * work as in getSearchJobs.
	 */
	public List<Match> getMatchJobs(String tempTitle, String tempKey, String tempState, String tempCity, String filterType){ 
		String query = "SELECT id, job_id, job_id_2, reference_no, job_title, job_category, job_counselor, full_name, email, req_number, date_enter, date_enter_str, job_desc, job_city, job_state, jobs_geo, enter_by, last_modified, jcodes_id, jobs_zip, employment_term, jobs_area_code, pay_low, pay_high, pay_rate, pay_type, job_locale, job_employment_type_id, expire_date, url_desc, url_basket, company_id, viewed, applied, date_applied, unique_id, apply_link" +
				" FROM TBL_JOBS" + 
				" WHERE LOWER(job_title) LIKE ?" +
								" AND LOWER(job_desc) LIKE ?" +
								" AND LOWER(job_state) LIKE ?" +
								" AND LOWER(job_city) LIKE ?" +
								" ORDER BY " + quoteIdentifier(filterType) + " ASC";
		// search terms are bound as arguments, wrapped in wildcards
		String[] selectionArgs = { "%" + tempTitle + "%", "%" + tempKey + "%", "%" + tempState + "%", "%" + tempCity + "%" };
								

		ArrayList<Match> searchResults = new ArrayList<Match>();


		Cursor c = database.rawQuery(query, selectionArgs);

		while (c.moveToNext()) {			
			 Match match = new Match();
			 match.setJobTitle(c.getString(c.getColumnIndexOrThrow("job_title")));
			 match.setJobDesc(c.getString(c.getColumnIndexOrThrow("job_desc")));
			 match.setJobCity(c.getString(c.getColumnIndexOrThrow("job_city")));
			 match.setJobState(c.getString(c.getColumnIndexOrThrow("job_state")));
			 match.setDateEnter(c.getString(c.getColumnIndexOrThrow("date_enter")));
			 match.setDateEnterString(c.getString(c.getColumnIndexOrThrow("date_enter_str")));
			 match.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
			 // The Match id is the job's job_id_2, the value storeMatches later writes to
			 // TBL_MATCHES.job_id.
			 match.setId(c.getString(c.getColumnIndexOrThrow("job_id_2")));
			 match.setJobCategory(c.getString(c.getColumnIndexOrThrow("job_category")));
			 match.setJobEmploymentTerm(c.getString(c.getColumnIndexOrThrow("employment_term")));
			 match.setJobApplied(c.getString(c.getColumnIndexOrThrow("applied")));
			 match.setReference(c.getString(c.getColumnIndexOrThrow("reference_no")));
			 match.setDateApplied(c.getString(c.getColumnIndexOrThrow("date_applied")));
			 match.setUniqueKey(c.getString(c.getColumnIndexOrThrow("unique_id")));
			 match.setApplyLink(c.getString(c.getColumnIndexOrThrow("apply_link")));
			
			searchResults.add(match);	
		}			
		c.close();
		return searchResults;
	}
	
	/**
	 * With no row for jobId, a fresh Job with none of its setters called is returned rather than
	 * null. If several rows share that job_id_2, the loop keeps overwriting the same object and
	 * the last row read wins.
	 */
	public Job getSingleJob(String jobId){ 
		Job job = new Job();

		String[] columns = {
				"id",
				"job_id",
				"job_id_2",
				"reference_no",
				"job_title",
				"job_category",
				"job_counselor",
				"full_name",
				"email",
				"req_number",
				"date_enter",
				"date_enter_str",
				"job_desc",
				"job_city",
				"job_state",
				"jobs_geo",
				"enter_by",
				"last_modified",
				"jcodes_id",
				"jobs_zip",
				"employment_term",
				"jobs_area_code",
				"pay_low",
				"pay_high",
				"pay_rate",
				"pay_type",
				"job_locale",
				"job_employment_type_id",
				"expire_date",
				"url_desc",
				"url_basket",
				"company_id",
				"viewed",
				"applied",
				"date_applied",
				"unique_id",
				"apply_link"
		};

		String selection = "job_id_2=?";
		String[] selectionArgs = { jobId  };
		Cursor c = database.query("TBL_JOBS", columns, selection, selectionArgs, null, null, null);

		while (c.moveToNext()) {			
			job.setJobTitle(c.getString(c.getColumnIndexOrThrow("job_title")));
			job.setJobDesc(c.getString(c.getColumnIndexOrThrow("job_desc")));
			job.setJobCity(c.getString(c.getColumnIndexOrThrow("job_city")));
			job.setJobState(c.getString(c.getColumnIndexOrThrow("job_state")));
			job.setDateEnter(c.getString(c.getColumnIndexOrThrow("date_enter")));
			job.setDateEnterString(c.getString(c.getColumnIndexOrThrow("date_enter_str")));
			job.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
			job.setId(c.getString(c.getColumnIndexOrThrow("job_id_2")));
			job.setJobCategory(c.getString(c.getColumnIndexOrThrow("job_category")));
			job.setJobEmploymentTerm(c.getString(c.getColumnIndexOrThrow("employment_term")));
			job.setJobApplied(c.getString(c.getColumnIndexOrThrow("applied")));
			job.setReference(c.getString(c.getColumnIndexOrThrow("reference_no")));
			job.setDateApplied(c.getString(c.getColumnIndexOrThrow("date_applied")));
			job.setUniqueKey(c.getString(c.getColumnIndexOrThrow("unique_id")));
			job.setApplyLink(c.getString(c.getColumnIndexOrThrow("apply_link")));
		}			
		c.close();
		return job;
	}
	
	/**
	 * Same lookup as getSingleJob but fills a Match, and it likewise returns an unfilled Match
	 * when jobId is not found.
	 */
	public Match getSingleMatch(String jobId){ 
		Match match = new Match();

		String[] columns = {
				"id",
				"job_id",
				"job_id_2",
				"reference_no",
				"job_title",
				"job_category",
				"job_counselor",
				"full_name",
				"email",
				"req_number",
				"date_enter",
				"date_enter_str",
				"job_desc",
				"job_city",
				"job_state",
				"jobs_geo",
				"enter_by",
				"last_modified",
				"jcodes_id",
				"jobs_zip",
				"employment_term",
				"jobs_area_code",
				"pay_low",
				"pay_high",
				"pay_rate",
				"pay_type",
				"job_locale",
				"job_employment_type_id",
				"expire_date",
				"url_desc",
				"url_basket",
				"company_id",
				"viewed",
				"applied",
				"date_applied",
				"unique_id",
				"apply_link"
		};

		String selection = "job_id_2=?";
		String[] selectionArgs = { jobId  };
		Cursor c = database.query("TBL_JOBS", columns, selection, selectionArgs, null, null, null);

		while (c.moveToNext()) {			
			match.setJobTitle(c.getString(c.getColumnIndexOrThrow("job_title")));
			match.setJobDesc(c.getString(c.getColumnIndexOrThrow("job_desc")));
			match.setJobCity(c.getString(c.getColumnIndexOrThrow("job_city")));
			match.setJobState(c.getString(c.getColumnIndexOrThrow("job_state")));
			match.setDateEnter(c.getString(c.getColumnIndexOrThrow("date_enter")));
			match.setDateEnterString(c.getString(c.getColumnIndexOrThrow("date_enter_str")));
			match.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
			match.setId(c.getString(c.getColumnIndexOrThrow("job_id_2")));
			match.setJobCategory(c.getString(c.getColumnIndexOrThrow("job_category")));
			match.setJobEmploymentTerm(c.getString(c.getColumnIndexOrThrow("employment_term")));
			match.setJobApplied(c.getString(c.getColumnIndexOrThrow("applied")));
			match.setReference(c.getString(c.getColumnIndexOrThrow("reference_no")));
			match.setDateApplied(c.getString(c.getColumnIndexOrThrow("date_applied")));
			match.setUniqueKey(c.getString(c.getColumnIndexOrThrow("unique_id")));
			match.setApplyLink(c.getString(c.getColumnIndexOrThrow("apply_link")));
		}			
		c.close();
		return match;
	}

	/**
	 * Same single-row count(*) pattern; true only when no job rows are stored, such as right after
	 * deleteEntries.
	 */
	public boolean isJobEmpty() {
		String count = "SELECT count(*) FROM TBL_JOBS";
		Cursor c = database.rawQuery(count, null);
		c.moveToFirst();
		int rows = c.getInt(0);
		c.close();

		return rows > 0 ? false : true ;
	}

	/**
	 * TABLE : TBL_MATCHES
	 */
	public long storeMatches(Match m){
		// The boolean read flag is stored as 1 or 0, and getMatches turns it back with == 1.
		// job_id takes m.getId(), which is a job_id_2 value when the Match came from getMatchJobs
		// or getSingleMatch.
		ContentValues values = new ContentValues();
		values.put("read", m.isRead() ? 1 : 0);
		values.put("job_id", m.getId());
		values.put("created_at", m.getCreatedAt());

		return database.insert("TBL_MATCHES", null, values);
	}

	/**
	 * Only job_id, created_at and read are copied, so the job details in each Match are left
	 * unset; a caller that needs them can pass the id to getSingleMatch.
	 */
	public ArrayList<Match> getMatches(){
		ArrayList<Match> matchList = new ArrayList<Match>();

		String[] columns = {
				"id",
				"read",
				"job_id",
				"created_at"
		};

		Cursor c = database.query("TBL_MATCHES", columns, null, null, null, null, null);

		while (c.moveToNext()) {	
			Match match = new Match();
			match.setId(c.getString(c.getColumnIndexOrThrow("job_id")));
			match.setCreatedAt(c.getString(c.getColumnIndexOrThrow("created_at")));
			// Any stored value other than 1 reads as unread.
			match.setRead(c.getInt(c.getColumnIndexOrThrow("read")) == 1 ? true : false );
			
			matchList.add(match);
		}			
		c.close();
		return matchList;
	}


	/**
	 * State and city rows are cleared together with the jobs because updateCityStates derives them
	 * from TBL_JOBS. The returned count covers only deleted job rows, and TBL_MATCHES and
	 * TBL_APPLIED_JOBS are left as they are.
	 */
	public int deleteEntries(){
		System.out.println("DELETING OLD JOBS DATA....");
		database.delete("TBL_STATE",null, null);
		database.delete("TBL_CITY",null, null);
		return database.delete("TBL_JOBS" ,null, null);
	}

	/**
	 * Empties TBL_CONTACTS and returns the number of rows removed, after which isContactsEmpty
	 * reports true.
	 */
	public int deleteContacts(){
		System.out.println("DELETING OLD CONTACTS DATA....");
		return  database.delete("TBL_CONTACTS",null, null);	
	}

	/**
	 * Sorted by city_name; each City gets the row id and name in that constructor order.
	 */
	public List<City> getCities(){
		List<City> cityList = new ArrayList<City>();

		String query = "SELECT id, city_name FROM TBL_CITY ORDER BY city_name ASC";

		Cursor c = database.rawQuery(query, null);

		while (c.moveToNext()) {			
			City city = new City(c.getString(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("city_name")));
			cityList.add(city);
		}			
		c.close();
		return cityList;
	}

	/**
	 * Sorted by state_name, built the same way as getCities.
	 */
	public List<State> getStates(){
		List<State> stateList = new ArrayList<State>();

		String query = "SELECT id, state_name FROM TBL_STATE ORDER BY state_name ASC";

		Cursor c = database.rawQuery(query, null);

		while (c.moveToNext()) {			
			State state = new State(c.getString(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("state_name")));
			stateList.add(state);
		}			
		c.close();
		return stateList;
	}

	/**
	 * Rebuilds both pick lists from the current job rows, so it should run after storeJobList;
	 * jobs stored later do not appear in the lists until it runs again.
	 */
	public void updateCityStates(){
		//DELETE OLD ENTRIES
		database.delete("TBL_STATE",null, null);
		// The old rows are deleted first so that states or cities no longer found in any job
		// disappear and the DISTINCT values are not added on top of earlier copies.
		database.delete("TBL_CITY",null, null);

		String query;
		//STATES
		query = "SELECT DISTINCT(job_state) FROM TBL_JOBS ORDER BY job_state ASC";
		// DISTINCT yields each state once, with all NULL states grouped into one row that is
		// inserted as a null state_name.
		Cursor c = database.rawQuery(query, null);
		while(c.moveToNext()){
			ContentValues values = new ContentValues();
			values.put("state_name",c.getString(c.getColumnIndexOrThrow("job_state")));
			database.insert("TBL_STATE", null, values);
		}
		c.close();

		//CITIES
		query = "SELECT DISTINCT(job_city) FROM TBL_JOBS ORDER BY job_city ASC";
		// A second cursor is opened only after the state cursor is closed, so the two passes never
		// hold open cursors at the same time.
		Cursor cityCursor = database.rawQuery(query, null);
		while(cityCursor.moveToNext()){
			ContentValues values = new ContentValues();
			values.put("city_name",cityCursor.getString(cityCursor.getColumnIndexOrThrow("job_city")));
			database.insert("TBL_CITY", null, values);
		}
		cityCursor.close();
	}
	
	/**
	 * Clears every match row; job rows and their viewed or applied flags are not affected.
	 */
	public void removeMatches() {
		database.delete("TBL_MATCHES", null, null);		
	}
	

	
	/**
	 * viewed is stored as the text "true", in the same way updateJobApplied stores applied; the
	 * returned count is 0 when no job has this job_id_2.
	 */
	public long markAsReadLocal(String jobId) {
		ContentValues values = new ContentValues();
		values.put("viewed","true");
		String selection = "job_id_2=?";

		String[] selectionArgs = { jobId  };
		int count = database.update("TBL_JOBS", values, selection, selectionArgs);
		System.out.println("MARK AS READ LOCAL:" + count);
		return count;
	}
	
	/**
	 * Sets read to 1 in TBL_MATCHES for rows whose job_id is this id, which getMatches then
	 * reports as read; this leaves the viewed column of TBL_JOBS unchanged.
	 */
	public long markAsReadLocalJobMatch(String jobId) {
		ContentValues values = new ContentValues();
		values.put("read",1);
		String selection = "job_id=?";

		String[] selectionArgs = { jobId  };
		int count = database.update("TBL_MATCHES", values, selection, selectionArgs);
		System.out.println("MARK AS READ LOCAL JOB MATCH:" + count);
		return count;
	}
	
}
