/*
 * Maps a recognition case row that is filled from server JSON and also created or changed on the
 * device, and implements Issue so it can be handled alongside other case kinds. Two local columns
 * track sync state. Rows with is_created 1 are what getCreatedOffline and issetUnsyncdata report,
 * and closeIssue sets is_updated 1 for getClosedOffline. moveToLog sets is_created 2, which
 * getAllRecognitionsFailed lists and the count and filter queries leave out, and
 * setAppCaseIdFromServer resets is_created to 0. Jobsite-scoped queries inner-join Building on
 * building_id. Instance getters resolve names through Floor, Building, Trade, SubJobsite, User,
 * Jobsite and SafetyCode lookups.
 */
package com.jalmebex.whitingturner.model;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.annotations.SerializedName;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.helpers.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

@Table(name = "recognition", id = "_id")
public class Recognition extends Model  implements Issue {


	@Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	@SerializedName("id")
	private long _id;

	@Column(name = "is_active")
	@SerializedName("is_active")
	private int is_active;

	@Column(name = "created")
	@SerializedName("created")
	private String created;

	@Column(name = "creator_id")
	@SerializedName("creator_id")
	private long creator_id;

	@Column(name = "updated")
	@SerializedName("updated")
	private String updated;

	@Column(name = "affected_user_id")
	@SerializedName("affected_user_id")
	private long affected_user_id;

	@Column(name = "contractor_id")
	@SerializedName("contractor_id")
	private int contractor_id;

	@Column(name = "building_id")
	@SerializedName("building_id")
	private long building_id;

	@Column(name = "floor_id")
	@SerializedName("floor_id")
	private long floor_id;

	@Column(name = "app_case_type_id")
	@SerializedName("app_case_type_id")
	private int app_case_type_id;

	@Column(name = "app_case_status_id")
	@SerializedName("app_case_status_id")
	private int app_case_status_id;

	@Column(name = "app_case_sf_code_id")
	@SerializedName("app_case_sf_code_id")
	private int app_case_sf_code_id;

	@Column(name = "app_case_priority_id")
	@SerializedName("app_case_priority_id")
	private int app_case_priority_id;

	@Column(name = "additional_information")
	@SerializedName("additional_information")
	private String additional_information;

	@Column(name = "trade_id")
	@SerializedName("trade_id")
	private int trade_id;
	
	@Column(name = "app_case_id")
	@SerializedName("app_case_id")
	private long app_case_id;
	
	/**
	 * The column is named foreman but the JSON key is foreman_id. SQL written against this table
	 * must use foreman.
	 */
	@Column(name = "foreman")
	@SerializedName("foreman_id")
	private long foreman;
	
	@Column(name = "correction_date")
	@SerializedName("correction_date")
	private String correction_date;
	
	@Column(name = "is_created")
	private int is_created;
	
	@Column(name = "is_updated")
	private int is_updated;
	
	@Column(name = "newsflash_allowed")
	@SerializedName("newsflash_allowed")
	private int newsflash_allowed;

	@Column(name = "sub_jobsite_id")
	@SerializedName("sub_jobsite_id")
	private long sub_jobsite_id;

	@Column(name = "platform")
	@SerializedName("platform")
	private String platform;
	
	private String group;

	public Recognition() {

	}

	/**
	 * building_id comes in as an int and widens to the long field.
	 */
	public Recognition(long recognition_id, int is_active, String created, long creator_id, String updated,
			long affected_user_id, int contractor_id, int building_id, long floor_id, int app_case_type_id,
			int app_case_status_id, int app_case_sf_code_id, int app_case_priority_id, String additional_information, int trade_id, long app_case_id,long foreman,
			String correction_date,int is_created,int is_updated,int newsflash_allowed,long sub_jobsite_id,
			String platform) {
		_id = recognition_id;
		this.is_active = is_active;
		this.created = created;
		this.creator_id = creator_id;
		this.updated = updated;
		this.affected_user_id = affected_user_id;
		this.contractor_id = contractor_id;
		this.building_id = building_id;
		this.floor_id = floor_id;
		this.app_case_type_id = app_case_type_id;
		this.app_case_status_id = app_case_status_id;
		this.app_case_sf_code_id = app_case_sf_code_id;
		this.app_case_priority_id = app_case_priority_id;
		this.additional_information = additional_information;
		this.trade_id = trade_id;
		this.app_case_id = app_case_id;
		this.foreman = foreman;
		this.correction_date = correction_date;
		this.is_created = is_created;
		this.is_updated = is_updated;
		this.newsflash_allowed = newsflash_allowed;
		this.sub_jobsite_id = sub_jobsite_id;
		this.platform = platform;
	}

	public static List<Recognition> getAll() {

		// Returns every row, including inactive rows and rows moved to the log.
		return new Select().all().from(Recognition.class).execute();
	}

	public long get_id() {
		return _id;
	}

	public String getCreated() {
		return created;
	}

	public long getCreatorId() {
		return creator_id;
	}

	public String getUpdated() {
		return updated;
	}

	public long getAffectedUserId() {
		return affected_user_id;
	}

	public int getContractorId() {
		return contractor_id;
	}

	public String getPlatform() {
		return platform;
	}

	/**
	 * Writes status 2 to the stored row and copies it into the field, so getAppCaseStatusId agrees
	 * without a reload. Unlike closeIssue, it leaves is_updated unchanged.
	 */
	public void close() {
		// TODO Hardcoded statuses
		new Update(Recognition.class).set("app_case_status_id = 2").where("id = ?", this._id).execute();
		app_case_status_id = 2;

	}

	public void assign(long creator_id) {
		// Changes only the stored row. This object's creator_id keeps its old value until the row
		// is loaded again.
		new Update(Recognition.class).set("creator_id = ?", creator_id).where("id = ?", this._id).execute();
	}

	public long getFloor_id() {

		return floor_id;
	}

	public void setFloor_id(int _floor_id) {
		this.floor_id = _floor_id;
	}

	public String getFloorName() {
		// Runs the Floor lookup a second time to read the name. Returns an empty string when no
		// floor has this id.
		return Floor.getById(floor_id) != null ? Floor.getById(floor_id).getFloor() : "";
	}

	public long getBuildingId() {
		
		return building_id;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroup() {
		return group;
	}

	public String getAdditionalInformation() {
		return additional_information;
	}

	public int getIsActive() {
		return is_active;
	}

	public int getAppCaseTypeId() {
		return app_case_type_id;
	}

	public int getAppCaseStatusId() {
		return app_case_status_id;
	}

	public int getAppCaseSfCodeId() {
		return app_case_sf_code_id;
	}

	public int getAppCasePriorityId() {
		return app_case_priority_id;
	}

	public int getTradeId() {
		return trade_id;
	}

	public long getAppCaseId() {
		return app_case_id;
	}
	
	@Override
	public long getForeman(){
		return foreman;
	}
	
	@Override
	public int getNewsflash_allowed(){
		return newsflash_allowed;
	}

	public String getSubJobSiteName(){
		// Returns an empty string when no SubJobsite row has this id.
		SubJobsite jobsite = new Select().from(SubJobsite.class).where("id = ?", sub_jobsite_id).executeSingle();
		if (jobsite == null){
			return "";
		}
		return jobsite.getName();
	}

	public String getTimezone(){
		// Starts from UTC. Any exception along the Building and Jobsite lookup chain, such as a
		// null Jobsite, is swallowed and the default is kept.
		String tz = "UTC";
		try{
			tz = Jobsite.getById(Building.getJobsite_id(getBuildingId())).getTimezone();
		} catch (Exception e){
			// do nothing
		}
		return tz;
	}

	public long getSubjobsite_id() {
		return sub_jobsite_id;
	}
	
	public String getForemanName(){
		// A foreman id of 0 or less means there is none and gives an empty string. With id 15, the
		// text is the employee number, " - ", then the name.
		if(getForeman() > 0){
			try{
				// Only a NullPointerException thrown inside the User lookups is caught, and it
				// turns into the error text.
				return User.getEmployeeNumberFromId(getForeman())+" - "+User.getUserByIdName(getForeman());
			}catch(NullPointerException e){
				return "** Error while getting User. **";
			}
		}else{
			return "";
		}
	}
	
	public Date GetCreatedDate(){
		return DateFormatter.getDate(created);
	}
	public String getCorrectionDate(){
		return correction_date;
	}
	
	public String getCreatedBy(){
		try{
			// If User.getById finds nothing, calling getName on null throws. That is caught, so a
			// missing creator reads as "Inactive user".
			return User.getEmployeeNumberFromId(getCreatorId())+" - "+User.getById(getCreatorId()).getName();
		}catch(NullPointerException e){
			return "Inactive user";
		}
	}
	
	
	public String getAffectedEmployee(){
		try{
			// Same pattern as getCreatedBy, but a missing user gives the error text instead.
			return User.getEmployeeNumberFromId(getAffectedUserId()) +" - "+User.getById(getAffectedUserId()).getName();
		}catch(NullPointerException e){
			return "** Error while getting User. **";
		}
	}
	
	public String getAffectedEmpNumber(){
		
		try{
			// Appending an empty string turns the employee number into text.
			return User.getEmployeeNumberFromId(getAffectedUserId())+"";
		}catch(NullPointerException e){
			return "** Error while getting User. **";
		}
	}
	
	public String getSfCode(){
		return  SafetyCode.getSfCodeNameById(app_case_sf_code_id);
		
	}
	
	
	//TODO:_getMyRecognitionsCountByJobsite,getRecentRecognitionsCountByJobsite,getAllRecognitionsCountByJobsite,getMyRecognitionsCountLikeByJobsite,getRecentRecognitionsCountLikeByJobsite,getAllRecognitionsCountLikeByJobsite
	//TODO:_ check and refactor all of this 	
	
	public static int getMyRecognitionsCountByJobsite(int creator_id,Long jobsite){

		// The condition "is_created IS NULL OR <> 2" is needed because in SQL, NULL <> 2 is not
		// true. Without the IS NULL test, rows with no is_created value would drop out. Wrapping
		// the list in a LinkedHashSet counts entries that differ under equals, not raw result
		// rows.
		List<Recognition> recognitionMyData = new Select().from(Recognition.class)

				.innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

				.where("(Recognition.is_created IS NULL OR Recognition.is_created <> 2) AND Recognition.creator_id = ? AND Recognition.is_active = 1",creator_id).execute();
		return 	new LinkedHashSet<Recognition>(recognitionMyData).size();
	}
	
	public static int getRecentRecognitionsCountByJobsite(Long jobsite){

		// updated is compared as text against SQLite's date() output, which is YYYY-MM-DD. The day
		// boundary is written into the SQL text rather than bound, so it moves with each day the
		// query runs.
		List<Recognition> recognitonRecentData = new Select().from(Recognition.class)

				.innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

				.where("(Recognition.is_created IS NULL OR Recognition.is_created <> 2) AND Recognition.updated >= date('"+DateFormatter.begginingOfCurrentDate()+"') AND Recognition.is_active = 1").execute();
		
		return 	new LinkedHashSet<Recognition>(recognitonRecentData).size();
	}

	public static int getAllRecognitionsCountByJobsite(Long jobsite){

		List<Recognition> recognitionAllData = new Select().from(Recognition.class)

				.innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

				.where("(Recognition.is_created IS NULL OR Recognition.is_created <> 2) AND Recognition.is_active = 1").execute();
		
		return 	new LinkedHashSet<Recognition>(recognitionAllData).size();
	}
	
	public static int getMyRecognitionsCountLikeByJobsite(int creator_id,String title,Long jobsite){

		// title is wrapped in % so it matches anywhere in additional_information. For example,
		// "safety" matches "Good safety work". A % or _ inside title acts as a wildcard.
		List<Recognition> recognitionMyData = new Select().from(Recognition.class)

				.innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

				.where("(Recognition.is_created IS NULL OR Recognition.is_created <> 2) AND Recognition.creator_id = ? AND Recognition.additional_information LIKE ?"
						+ " AND Recognition.is_active = 1",creator_id,"%" + title + "%").execute();
		
		return 	new LinkedHashSet<Recognition>(recognitionMyData).size();
	}
	
	public static int getRecentRecognitionsCountLikeByJobsite(String title,Long jobsite){

		List<Recognition> recognitonRecentData = new Select().from(Recognition.class)

				.innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

				.where("(Recognition.is_created IS NULL OR Recognition.is_created <> 2) AND Recognition.updated >= date('"+DateFormatter.begginingOfCurrentDate()+"') " +
								"AND Recognition.additional_information LIKE ?"
								+ " AND Recognition.is_active = 1","%" + title + "%").execute();
		
		return 	new LinkedHashSet<Recognition>(recognitonRecentData).size();
	}
	
	public static int getAllRecognitionsCountLikeByJobsite(String title,Long jobsite){

		List<Recognition> recognitionAllData = new Select().from(Recognition.class)

				.innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

				.where("(Recognition.is_created IS NULL OR Recognition.is_created <> 2) AND Recognition.additional_information LIKE ?"
								+ " AND Recognition.is_active = 1","%" + title + "%").execute();
		
		return 	new LinkedHashSet<Recognition>(recognitionAllData).size();
	}

	public static Recognition getById(long id) {
		return new Select().from(Recognition.class).where("id = ? ", id).executeSingle();
	}

	public static Recognition getBy_Id(long _id) {
		return new Select().from(Recognition.class).where("_id = ? ", _id).executeSingle();
	}

	public static List<Recognition> getAllRecognitionsByJobsite(Long jobsite) {

		// Unlike the count methods, this keeps rows with is_created 2 and returns the raw rows
		// without removing repeats.
		return new Select().all().from(Recognition.class)

				.innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

				.where("Recognition.is_active = 1").orderBy("Building.name ASC").execute();

	}
	
	
	public static List<Recognition> getRecognitionsByJobsiteAndAFEmp(Long jobsite,Long emp_id){

		return new Select().all().from(Recognition.class)
								
								
								.innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

								.where("Recognition.is_active = 1 AND Recognition.affected_user_id=?",emp_id).orderBy("Building.name ASC")

								.execute();
	}

	/**
	 * Unlike getRecentRecognitionsCountByJobsite, this does not leave out rows with is_created 2.
	 */
	public static List<Recognition> getAllRecentRecognitionsByJobsite(Long jobsite) {
		return new Select().all().from(Recognition.class)
								
								
								.innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

								.where("Recognition.updated >= date('"+ DateFormatter.begginingOfCurrentDate()+ "') AND Recognition.is_active=1")
															
								.orderBy("Building.name ASC")

								.execute();
	}

	public static List<Recognition> getAllRecognitionsByJobsite(int action, int creator_id, int _new, int inprogres,int closed, int sortby, String search,Long jobsite){

		// Element [0] is the WHERE body and element [1] is the ORDER BY text. The search clause is
		// appended to [0] here so that it and its bound argument go into the same where() call.
		String[] whereOrderData = generateFilterAndOrder(action,creator_id,_new,inprogres,closed,sortby);
		// Stays empty when there is no search, so where() gets no bound values. The jobsite value
		// is bound separately in the join.
		Object[] whereArgs = new Object[0];

		if(search != null && !search.equals("")){
			whereOrderData[0] = whereOrderData[0] + " AND Recognition.additional_information LIKE ?";
			whereArgs = new Object[]{"%" + search + "%"};
		}

		List<Recognition> recognitionData = new Select().from(Recognition.class).

										innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

										.where(whereOrderData[0] + " AND Recognition.is_active = 1 AND (Recognition.is_created IS NULL OR Recognition.is_created <> 2)", whereArgs).orderBy(whereOrderData[1]).execute();

		// Removing repeats through a LinkedHashSet keeps the first occurrence of each in query
		// order, so the sort from orderBy still holds.
		LinkedHashSet<Recognition> uniqueRecognitions = new LinkedHashSet<Recognition>(recognitionData);

		return new ArrayList<Recognition>(uniqueRecognitions);

	}

	/**
	 * params are, in order: action, creator_id, new, in progress, closed and sortby. Fewer than
	 * six throws ArrayIndexOutOfBoundsException, and a null element throws when unboxed. Example:
	 * (0, 7, 1, 0, 1, 2) gives "Recognition.creator_id = 7 AND  Recognition.app_case_status_id
	 * IN(3,2)" with order "Recognition.app_case_status_id ASC". An action other than 0 or 1 adds
	 * no prefix.
	 */
	public static String[] generateFilterAndOrder(Integer...params){

		List<String> statuses = new ArrayList<String>();
		String out = "";
		String where ="";
		// TODO Hardcoded statuses
		switch(params[0]){
		// My Recognition
		case 0:
			where = where + "Recognition.creator_id = " + params[1] + " AND ";
			break;

			// By Date
		case 1:
			where = where + "Recognition.updated >= date('"+ DateFormatter.begginingOfCurrentDate()+"') AND ";
			Log.i("WHERE", "DATE");
			break;
		}


		// Where

		where = where + " Recognition.app_case_status_id IN(";

		// New status
		if(params[2] == 1){
			statuses.add("3");
		}
		// In Progress
		if(params[3] == 1){
			statuses.add("1");
		}
		// Closed
		if(params[4] == 1){
			statuses.add("2");
		}

		// Joins the chosen codes with commas. When no flag is 1, the parentheses stay empty.
		for(int i=0;i<statuses.size();i++){
			if(i != 0){
				where = where + ",";
			}
			where = where + statuses.get(i);
		}

		where = where + ")";

		// Cases 0 and 1 both sort by building name. Any other value leaves out as an empty string.
		switch(params[5]){
		// Building name
		case 0:
			out = "Building.name ASC";
			break;
		case 1:
			out = "Building.name ASC";
			break;
			// Status
		case 2:
			out = "Recognition.app_case_status_id ASC";
			break;
		}
		return new String[]{where, out};



	}

	public static List<Recognition> getAllRecognitionsByTitleByJobsite(String search,Long jobsite){

		// Has no is_created filter, no removal of repeats and no ORDER BY, unlike
		// getAllRecognitionsByJobsite.
		return new Select().from(Recognition.class)

										.innerJoin(Building.class).on("Recognition.building_id=Building.id AND Building.jobsite_id=?",jobsite)

										.where("Recognition.additional_information LIKE ?"
														+ " AND Recognition.is_active = 1","%" + search + "%")
										.execute();
	}

	public Jobsite getJobsite() {

		// Filters on this case's building through Building and Recognition. executeSingle yields
		// null when nothing matches.
		return new Select().all().from(Jobsite.class).innerJoin(Building.class)
				.on("Jobsites.id = Building.jobsite_id")
				.innerJoin(Recognition.class).on("Recognition.building_id=Building.id")
				.where("Building.id = ?",getBuildingId()).executeSingle();
	}

	public String getJobsiteName() {

		// Casts the result and calls getName directly, so when no jobsite is found a
		// NullPointerException reaches the caller.
		return ((Jobsite) new Select().all().from(Jobsite.class).innerJoin(Building.class)
				.on("Jobsites.id = Building.jobsite_id")
				.innerJoin(Recognition.class).on("Recognition.building_id=Building.id")
				.where("Building.id = ?",getBuildingId()).executeSingle()).getName();
	}
	
	public long getJobsiteId(long building_id) {

		// Filters on the building_id argument, not on this object's field.
		return ((Jobsite) new Select().all().from(Jobsite.class).innerJoin(Building.class).on("Jobsites.id = Building.jobsite_id")
		                .innerJoin(Recognition.class).on("Recognition.building_id=Building.id").where("Building.id = ?",building_id).executeSingle()).getId();
	}

	public String getBuildingName() {
		// The inner join needs at least one Recognition row with this building. Without one the
		// result is null and getName throws.
		return ((Building) new Select().all().from(Building.class).innerJoin(Recognition.class)
				.on("Building.id = Recognition.building_id").where("Building.id = ?",building_id)
				.executeSingle()).getName();
	}

	public String getTradeName() {

		// Same pattern as getBuildingName: the inner join needs a Recognition row with this
		// trade_id, otherwise getName throws.
		return ((Trade) new Select().all().from(Trade.class).innerJoin(Recognition.class)
				.on("Trade.id = Recognition.trade_id").where("Trade.id = ?",trade_id).executeSingle())
				.getName();
	}

	
	public static long getLastId() {

		// Takes the highest server id across all rows, whatever their is_active or is_created
		// values. An empty table gives 0.
		Recognition recognition = new Select().from(Recognition.class).orderBy("id DESC").executeSingle();

		if (recognition != null) {
			return recognition.get_id();
		} else {
			return 0;
		}
	}

	public boolean getIsRecent(){

		// Keyed on this object's server id, so the result reflects the stored row and not unsaved
		// changes to the fields.
		List<Recognition> issetRecentIssue = new Select().from(Recognition.class).where("updated >= date('"+ DateFormatter.begginingOfCurrentDate()+"') AND id = ? AND is_active = 1",_id).execute();
		// Returns true when the case was updated today, and false when it was not.
		if(issetRecentIssue.size() > 0){
			return true;
		}else{
			return false;
		}
	}
	
	
	public static boolean issetUnsyncdata(){
		// True when at least one row has is_created 1. The same rows are what getCreatedOffline
		// returns.
		List<Recognition> unsyncedRecognitions = new Select().from(Recognition.class).where("is_created = 1").execute();
		if(unsyncedRecognitions.size()>0){
			return true;
		}
		return false;
	}
	
	
	public static List<Recognition> getClosedOffline(){

		return new Select("_id").from(Recognition.class).where("is_updated = 1").execute();
	}
	
	public static List<Recognition> getCreatedOffline(){
		return new Select().from(Recognition.class).where("is_created = 1").execute();
	}
	
	

	/**
	 * Sets is_updated 1 together with status 2, which is the flag getClosedOffline looks for.
	 */
	public static void closeIssue(long id){
		// TODO Hardcoded statuses
		new Update(Recognition.class).set("app_case_status_id = 2,is_updated = 1").where("id = ?", id).execute();

	}

	/**
	 * Changes only the stored row's creator_id. No sync flag is set.
	 */
	public static void assignIssue(long id,long creator_id){
		new Update(Recognition.class).set("creator_id = ?", creator_id).where("id = ?", id).execute();

	}
	
	
	/**
	 * Lists the rows moved there by moveToLog. It has no is_active filter.
	 */
	public static List<Recognition> getAllRecognitionsFailed(){
		return new Select().all().from(Recognition.class)
		.where("Recognition.is_created = 2").execute();
	}


	@Override
	public int compareTo(Issue another) {
		// Compares building names ignoring case. Each comparison runs a Building query for both
		// sides, so sorting a list of n cases queries the database many times.
		String compareTo = another.getBuildingName();
		return getBuildingName().compareToIgnoreCase(compareTo);
	}
	
	
	public String getCreatedTime(){
		// Reads created again from the stored row by server id instead of using the field. If no
		// row exists, calling getCreated on null throws.
		return  Recognition.getById(this.get_id()).getCreated();
	}

	@Override
	public void moveToLog() {
		// Matches on app_case_id, so every row sharing this case id is moved, not only this one.
		new Update(Recognition.class).set("is_created = 2").where("app_case_id = ?", getAppCaseId()).execute();
	}

	@Override
	public int getAppCaseType() {
		return this.getAppCaseTypeId();
	}

	@Override
	public int getIsCreate() {
		return this.is_created;
	}

	@Override
	public int getSfCodeId() {
		return this.getAppCaseSfCodeId();
	}

	@Override
	public void setAppCaseIdFromServer(long id) {
		// Finds the row by its current id and rewrites both id and app_case_id to the server's
		// value, then sets is_created to 0. For example, local id 5 and server id 120 give a row
		// with id 120 and app_case_id 120. This object's fields keep the old values.
		new Update(Recognition.class).set("id = ?,app_case_id = ?,is_created = 0",id,id).where("id = ?", this.get_id()).execute();
	}

	@Override
	public String getCoachingProvider() {
		// The Issue method returns null for this case kind.
		return null;
	}

	@Override
	public String toString() {
		// Returns a fixed label that names the case kind, not the individual case.
		return "Recognition";
	}
}
