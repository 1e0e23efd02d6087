/*
 * Observation is one row of the ActiveAndroid "observation" table, filled either by Gson from
 * server JSON or by the constructor, and acts as an Issue for shared screens. Instance getters
 * return stored columns or look up related Floor, SubJobsite, Building, Jobsite, Trade, User and
 * SafetyCode rows with live queries on each call. The static methods run counts and lists scoped
 * to one jobsite by joining through Building on building_id. The is_created column carries sync
 * state: rows with 1 are returned by getCreatedOffline, setAppCaseIdFromServer writes 0, and
 * moveToLog writes 2, which most list and count queries leave out.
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

@Table(name = "observation", id = "_id")
public class Observation extends Model implements Issue {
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
     * The column is "foreman" but the JSON key is "foreman_id", so the two names must be kept
     * apart when either side changes.
     */
    @Column(name = "foreman")
    @SerializedName("foreman_id")
    private long foreman;

    @Column(name = "correction_date")
    @SerializedName("correction_date")
    private String correction_date;

    @Column(name = "is_created")
    private int is_created;

    /**
     * closeIssue sets this to 1 together with the closed status; close() leaves it untouched.
     */
    @Column(name = "is_updated")
    private int is_updated;

    @Column(name = "coaching_provider")
    @SerializedName("coaching_provider")
    private String coachingProvider;

    @Column(name = "newsflash_allowed")
    @SerializedName("newsflash_allowed")
    private int newsflash_allowed;

    @Column(name = "sub_jobsite_id")
    @SerializedName("sub_jobsite_id")
    private long sub_jobsite_id;

    @Column(name = "floor_id")
    @SerializedName("floor_id")
    private long floor_id;

    @Column(name = "platform")
    @SerializedName("platform")
    private String platform;


    /**
     * The parameter order differs from the field order: floor_id follows building_id. Positional
     * callers must follow the parameters, not the fields. id goes into the server id field, not
     * the ActiveAndroid row key.
     */
    public Observation(long id, int is_active, String created,
                       long creator_id, String updated, long affected_user_id,
                       int contractor_id, long building_id, long floor_id,
                       int app_case_type_id, int app_case_status_id,
                       int app_case_sf_code_id, int app_case_priority_id,
                       String additional_information, int trade_id, long app_case_id, long foreman, String correction_date,
                       int is_created, int is_updated, String coachingProvider,
                       int newsflash_allowed, long sub_jobsite_id,  String platform)

    {
        this._id = id;
        this.is_active = is_active;
        this.created = created;
        this.creator_id = creator_id;
        this.updated = updated;
        this.affected_user_id = affected_user_id;
        this.contractor_id = contractor_id;
        this.building_id = building_id;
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
        this.coachingProvider = coachingProvider;
        this.newsflash_allowed = newsflash_allowed;
        this.sub_jobsite_id = sub_jobsite_id;
        this.floor_id = floor_id;
        this.platform = platform;
    }

    /**
     * ActiveAndroid creates loaded rows through this no-argument constructor, so it must stay.
     */
    public Observation() {}

    @Override
    public long getBuildingId(){
        return building_id;
    }

    @Override
    public String getAdditionalInformation() {
        return additional_information;
    }

    @Override
    public int getIsActive(){
        return is_active;
    }


    @Override
    public int getAppCaseStatusId(){
        return app_case_status_id;
    }

    /**
     * Returns the server id from column "id", not Model.getId(), which is the local row key.
     */
    @Override
    public long get_id() {
        return _id;
    }

    public void set_id(long id) {
        this._id = id;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public long getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(int floor_id) {
        this.floor_id = floor_id;
    }

    @Override
    public String getFloorName() {
        // Runs the Floor lookup twice, once for the null check and once for the name. It returns
        // "" when no Floor row matches floor_id.
        return Floor.getById(floor_id)!=null?Floor.getById(floor_id).getFloor():"";
    }

    @Override
    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public long getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(long creator_id) {
        this.creator_id = creator_id;
    }

    @Override
    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public long getAffected_user_id() {
        return affected_user_id;
    }

    public void setAffected_user_id(long affected_user_id) {
        this.affected_user_id = affected_user_id;
    }

    public int getContractor_id() {
        return contractor_id;
    }

    @Override
    public int getContractorId(){
        return contractor_id;
    }

    @Override
    public String getPlatform(){
        return platform;
    }

    public void setContractor_id(int contractor_id) {
        this.contractor_id = contractor_id;
    }

    public Long getBuilding_id() {
        return building_id;
    }

    public void setBuilding_id(int building_id) {
        this.building_id = building_id;
    }

    public int getApp_case_type_id() {
        return app_case_type_id;
    }

    public void setApp_case_type_id(int app_case_type_id) {
        this.app_case_type_id = app_case_type_id;
    }

    public int getApp_case_status_id() {
        return app_case_status_id;
    }

    public void setApp_case_status_id(int app_case_status_id) {
        this.app_case_status_id = app_case_status_id;
    }

    public int getApp_case_sf_code_id() {
        return app_case_sf_code_id;
    }

    public void setApp_case_sf_code_id(int app_case_sf_code_id) {
        this.app_case_sf_code_id = app_case_sf_code_id;
    }

    public int getApp_case_priority_id() {
        return app_case_priority_id;
    }

    public void setApp_case_priority_id(int app_case_priority_id) {
        this.app_case_priority_id = app_case_priority_id;
    }

    @Override
    public int getAppCasePriorityId(){
        return app_case_priority_id;
    }

    public String getAdditional_information() {
        return additional_information;
    }

    public void setAdditional_information(String additional_information) {
        this.additional_information = additional_information;
    }

    public int getTrade_id() {
        return trade_id;
    }

    public void setTrade_id(int trade_id) {
        this.trade_id = trade_id;
    }

    public long getApp_case_id() {
        return app_case_id;
    }

    public void setApp_case_id(long app_case_id) {
        this.app_case_id = app_case_id;
    }

    @Override
    public long getForeman(){
        return foreman;
    }

    @Override
    public int getNewsflash_allowed(){
        return newsflash_allowed;
    }

    @Override
    public String getSubJobSiteName() {
        // Matches SubJobsite on its "id" column and returns "" when no row matches.
        SubJobsite jobsite =  new Select().from(SubJobsite.class)
                .where("id = ?", sub_jobsite_id).executeSingle();
        return jobsite==null?"":jobsite.getName();
    }

    @Override
    public String getTimezone(){
        // Walks from building to jobsite id to Jobsite to timezone. Any exception on that path,
        // such as a null Jobsite, is swallowed and leaves "UTC".
        String timezone = "UTC";
        try{
            timezone = Jobsite.getById(Building.getJobsite_id(this.getBuildingId())).getTimezone();
        }
        catch(Exception e){
        }
        return timezone;
    }

    @Override
    public Date GetCreatedDate() {
        // Parsing is left to DateFormatter, so created must be in whatever text format that helper
        // reads.
        return DateFormatter.getDate(this.created);
    }

    public long getSubjobsite_id() {
        return sub_jobsite_id;
    }

    /**
     * Works on the database only, by server id. It sets status 2 and is_updated 1 but changes no
     * Observation object already in memory.
     */
    public static void closeIssue(long observationId) {
        new Update(Observation.class)
                .set("app_case_status_id = 2,is_updated = 1")
                .where("id = ?", observationId)
                .execute();
    }
    /**
     * Writes userId into creator_id, so after this call the "my observations" queries attribute
     * the row to that user.
     */
    public static void assignIssue(long observationId,long userId)
    {
        new Update(Observation.class)
                .set("creator_id = ?", userId)
                .where("id = ?", observationId)
                .execute();
    }

    @Override
    public boolean getIsRecent(){
        // Returns true when an active row with this id was updated since the start of today.
        return new Select().from(Observation.class)
                .where("updated >= date('"+ DateFormatter.begginingOfCurrentDate()+"') AND id = ? AND is_active = 1", _id).execute().size()>0?true:false;

    }

    @Override
    public String getForemanName(){
        // A foreman of 0 or less yields "". Otherwise the result is "employee number - user name".
        // A NullPointerException from either User lookup is turned into the error text instead of
        // propagating.
        if(getForeman() > 0){
            try{
                return User.getEmployeeNumberFromId(getForeman())+ " - " +User.getUserByIdName(getForeman());
            }catch(NullPointerException e){
                return "** Error while getting User. **";
            }
        }
        return "";
    }

    @Override
    public int getTradeId(){
        return trade_id;
    }

    public Jobsite getJobsite()
    {
        // Joins Jobsite to Building to Observation for this building. Several observations in one
        // building give repeated rows, and executeSingle keeps the first. The join to Observation
        // means a jobsite is found only when some observation references the building.
        return new Select().all().from(Jobsite.class).innerJoin(Building.class).on("Jobsites.id = Building.jobsite_id").innerJoin(Observation.class).on("Observation.building_id=Building.id").where("Building.id = ?", getBuildingId()).executeSingle();
    }

    @Override
    public String getJobsiteName() {
        // Runs the same query as getJobsite and returns that row's name.
        Jobsite jobsite = new Select().all().from(Jobsite.class).innerJoin(Building.class).on("Jobsites.id = Building.jobsite_id").innerJoin(Observation.class).on("Observation.building_id=Building.id").where("Building.id = ?", getBuildingId()).executeSingle();
        return jobsite.getName();
    }

    @Override
    public long getJobsiteId(long building_id) {
        // Filters on the building_id argument rather than this object's field, so it can look up
        // the jobsite of any building that has at least one observation.
        Jobsite jobsite = new Select().all().from(Jobsite.class).innerJoin(Building.class).on("Jobsites.id = Building.jobsite_id").innerJoin(Observation.class).on("Observation.building_id=Building.id").where("Building.id = ?", building_id).executeSingle();
        return jobsite.getId();
    }

    @Override
    public String getBuildingName() {
        // The inner join with Observation finds the building only if some observation row points
        // at it.
        Building building = new Select().all().from(Building.class).innerJoin(Observation.class).on("Building.id = Observation.building_id").where("Building.id = ?", building_id).executeSingle();
        return building.getName();
    }

    @Override
    public String getTradeName(){
        // Like getBuildingName, the join with Observation restricts the match to trades that some
        // observation references.
        Trade trade = new Select().all().from(Trade.class).innerJoin(Observation.class).on("Trade.id = Observation.trade_id").where("Trade.id = ?", trade_id).executeSingle();
        return trade.getName();
    }

    @Override
    public  String getCorrectionDate(){
        return correction_date;
    }

    @Override
    public String getCreatedBy() {
        // Builds "employee number - name" for the creator. A NullPointerException from either
        // lookup is reported as "Inactive user".
        try{
            return User.getEmployeeNumberFromId(getCreator_id()) + " - " + User.getById(getCreator_id()).getName();
        }catch(NullPointerException e){
            return "Inactive user";
        }
    }

    @Override
    public String getAffectedEmployee() {
        try{
            return User.getEmployeeNumberFromId(getAffected_user_id()) + " - " + User.getById(getAffected_user_id()).getName();
        }catch(NullPointerException e){
            return "** Error while getting User. **";
        }
    }

    @Override
    public String getAffectedEmpNumber() {
        try{
            // Concatenating with "" turns the employee number into a String. A failed lookup gives
            // the error text instead.
            return User.getEmployeeNumberFromId(getAffected_user_id()) + "";
        }catch(NullPointerException e){
            return "** Error while getting User. **";
        }
    }

    @Override
    public String getSfCode() {
        return SafetyCode.getSfCodeNameById(app_case_sf_code_id);
    }

    @Override
    public String getCreatedTime() {
        return created;
    }

    @Override
    public void close() {
        // Updates the row by server id and mirrors status 2 into the field, so later getters on
        // this object agree with the database without reloading.
        new Update(Observation.class)
                .set("app_case_status_id = 2")
                .where("id = ?", _id)
                .execute();
        app_case_status_id = 2;
    }

    @Override
    public void assign(long userId) {
        // Only the database row changes. The creator_id field of this object keeps its old value
        // until the row is reloaded.
        new Update(Observation.class)
                .set("creator_id = ?", userId)
                .where("id = ?", _id)
                .execute();
    }

    public void setForeman(long foreman) {
        this.foreman = foreman;
    }

    public String getCorrection_date() {
        return correction_date;
    }

    public void setCorrection_date(String correction_date) {
        this.correction_date = correction_date;
    }

    public int getIs_created() {
        return is_created;
    }

    public void setIs_created(int is_created) {
        this.is_created = is_created;
    }

    public int getIs_updated() {
        return is_updated;
    }

    public void setIs_updated(int is_updated) {
        this.is_updated = is_updated;
    }

    @Override
    public String getCoachingProvider() {
        return coachingProvider;
    }

    public void setCoachingProvider(String coachingProvider) {
        this.coachingProvider = coachingProvider;
    }

    public static int getMyObservationsCountByJobsite(int userId, Long jobsiteId) {
        // The jobsite id is bound in the ON clause, so it comes before the WHERE arguments. Rows
        // with is_created NULL are kept, and only 2 is excluded. The LinkedHashSet drops entries
        // that Model.equals treats as the same, so the count is of distinct objects rather than
        // raw joined rows.
        List<Observation> list =  new Select().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where("(Observation.is_created IS NULL OR Observation.is_created <> 2) AND Observation.creator_id = ? AND Observation.is_active = 1", userId).execute();
        LinkedHashSet<Observation> hs = new LinkedHashSet<>();
        hs.addAll(list);
        return hs.size();
    }

    public static int getRecentObservationsCountByJobsite(Long jobsiteId) {
        // "Recent" here means updated on or after the date returned by
        // DateFormatter.begginingOfCurrentDate, inlined into the SQL rather than bound.
        List<Observation> list = new Select().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where("(Observation.is_created IS NULL OR Observation.is_created <> 2) AND Observation.updated >= date('"+DateFormatter.begginingOfCurrentDate()+"') AND Observation.is_active = 1").execute();
        LinkedHashSet<Observation> hs = new LinkedHashSet<>();
        hs.addAll(list);
        return hs.size();
    }

    public static int getAllObservationsCountByJobsite(Long jobsiteId) {
        List<Observation> list = new Select().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where("(Observation.is_created IS NULL OR Observation.is_created <> 2) AND Observation.is_active = 1").execute();
        LinkedHashSet<Observation> hs = new LinkedHashSet<>();
        hs.addAll(list);
        return hs.size();
    }

    public static int getMyObservationsCountLikeByJobsite(int userId, String s, Long jobsiteId) {
        // The search text is wrapped as "%s%". For example, "crane" becomes "%crane%" and matches
        // it anywhere in additional_information. An empty s matches any non-null text.
        List<Observation> list = new Select().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where("(Observation.is_created IS NULL OR Observation.is_created <> 2) AND Observation.creator_id = ? AND Observation.additional_information LIKE ? AND Observation.is_active = 1", userId, "%"+s+"%").execute();
        LinkedHashSet<Observation> hs = new LinkedHashSet<>();
        hs.addAll(list);
        return hs.size();
    }

    public static int getObservationsCountLikeByJobsite(String s, Long jobsiteId) {
        // Unlike the other recent filters, this one compares DATE(updated) with SQLite's
        // DATE('now'), which SQLite computes in UTC, rather than using begginingOfCurrentDate.
        List<Observation> list = new Select().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where("(Observation.is_created IS NULL OR Observation.is_created <> 2) AND DATE(Observation.updated) = DATE('now') AND Observation.additional_information LIKE ? AND Observation.is_active = 1", "%"+s+"%").execute();
        LinkedHashSet<Observation> hs = new LinkedHashSet<>();
        hs.addAll(list);
        return hs.size();
    }

    public static int getAllObservationsCountLikeByJobsite(String s, Long jobsiteId) {
        List<Observation> list = new Select().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where("(Observation.is_created IS NULL OR Observation.is_created <> 2) AND Observation.additional_information LIKE ? AND Observation.is_active = 1", "%"+s+"%").execute();
        LinkedHashSet<Observation> hs = new LinkedHashSet<>();
        hs.addAll(list);
        return hs.size();
    }

    public static List<Observation> getAll() {
        return new Select().all().from(Observation.class).execute();
    }

    public static long getLastId() {
        // Orders by server id descending and takes the first row. An empty table gives 0.
        Observation last_observ = new Select().from(Observation.class).orderBy("id DESC").executeSingle();
        if(last_observ!=null){
            return last_observ.get_id();
        }
        return 0;
    }

    public static List<Observation> getAllObservationsByJobsite(int type_id, int user_id, int open, int assigned, int closed, int order_id, String search, Long jobsiteId)
    {
        // The arguments are passed in the positional order generateFilterAndOrder expects: filter
        // type, user id, the three status flags, then sort option.
        String[] generated = generateFilterAndOrder(type_id, user_id, open, assigned, closed, order_id);
        String where_clause = generated[0];
        String order_by_clause = generated[1];
        List<Object> where_args = new ArrayList<>();

        // The search term is the only bound WHERE argument, because the creator id from the filter
        // is already inlined in where_clause.
        if(search!=null && !search.equals("")){
            where_clause += " AND Observation.additional_information LIKE ?";
            where_args.add("%"+search+"%");
        }

        // The active and not-logged conditions are appended after the generated filter with AND.
        // This relies on where_clause never being empty, since it always ends in the status IN
        // list.
        List<Observation> list = new Select().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where(where_clause + " AND Observation.is_active = 1 AND (Observation.is_created IS NULL OR Observation.is_created <> 2)", where_args.toArray()).orderBy(order_by_clause).execute();
        LinkedHashSet<Observation> hs = new LinkedHashSet<>();
        hs.addAll(list);
        // Copying through a LinkedHashSet removes duplicates while keeping the ORDER BY sequence.
        return new ArrayList<>(hs);
    }

    public static List<Observation> getAllObservationsByTitleByJobsite(String s, Long jobsiteId){
        // Unlike the other queries, this does not leave out logged rows (is_created = 2).
        return new Select().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where("Observation.additional_information LIKE ? AND Observation.is_active = 1", "%"+s+"%").execute();
    }

    /**
     * options[0] picks the filter (0 for the creator, 1 for updated today, anything else for
     * none), options[1] is the user id, options[2..4] are flags for statuses 3, 1 and 2, and
     * options[5] picks the order. For example, (0, 7, 1, 0, 1, 2) gives "Observation.creator_id =
     * 7 AND  Observation.app_case_status_id IN(3,2)" and "Observation.app_case_status_id ASC".
     */
    public static String[] generateFilterAndOrder(Integer... options) {
        ArrayList<String> status_list = new ArrayList<>();
        String where_clause = "";
        String order_by_clause = "";

        // FILTER
        switch(options[0])
        {
            case 0: //Me
                where_clause = "Observation.creator_id = "+options[1]+" AND ";
                break;
            case 1: //Date
                where_clause = "Observation.updated >= date('"+DateFormatter.begginingOfCurrentDate()+"') AND ";
                Log.i("WHERE", "DATE");
                break;
        }

        // When no status flag is 1, the list stays "IN()". SQLite accepts an empty list, and it
        // matches no row.
        where_clause = where_clause + " Observation.app_case_status_id IN(";

        if(options[2]==1){
            status_list.add("3"); //Open
        }
        if(options[3]==1){
            status_list.add("1"); //Pending
        }
        if(options[4]==1){
            status_list.add("2"); //Closed
        }
        // Joins the chosen status codes with commas, with none before the first.
        for(int i=0;i<status_list.size();i++){
            if(i!=0){
                where_clause += ",";
            }
            where_clause += status_list.get(i);
        }
        where_clause += ")";

        // ORDER

        switch(options[5])
        {
            // Both 0 and 1 fall through to sorting by building name. Any value other than 0, 1 or
            // 2 leaves order_by_clause empty.
            case 0: //Date
            case 1: //Filter
                order_by_clause = "Building.name ASC";
                break;
            case 2: //Status
                order_by_clause = "Observation.app_case_status_id ASC";
                break;
        }

        String[] where_and_order_by = {where_clause,order_by_clause};
        return where_and_order_by;
    }

    public static List<Observation> getAllObservationsByJobsite(Long jobsiteId){
        // Unlike the filtered list, this one keeps logged rows (is_created = 2) and does not
        // deduplicate.
        return new Select().all().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where("Observation.is_active = 1").orderBy("Building.name ASC").execute();
    }

    public static List<Observation> getObservationsByJobsiteAndAFEmp(Long jobsiteId,Long empId){
        // Lists active rows in the jobsite whose affected_user_id equals empId, sorted by building
        // name.
        return new Select().all().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where("Observation.is_active = 1 AND Observation.affected_user_id=?", empId).orderBy("Building.name ASC").execute();
    }

    public static List<Observation> getAllRecentObservationsByJobsite(Long jobsiteId){
        return new Select().all().from(Observation.class).innerJoin(Building.class).on("Observation.building_id=Building.id AND Building.jobsite_id=?", jobsiteId).where("Observation.updated >= date('"+DateFormatter.begginingOfCurrentDate()+"') AND Observation.is_active=1").orderBy("Building.name ASC").execute();
    }

    public static boolean issetUnsyncdata(){
        // Loads every matching row just to test whether there is at least one.
        return new Select().from(Observation.class).where("is_created = 1").execute().size()>0;
    }

    public static List<Observation> getCreatedOffline(){
        return new Select().from(Observation.class).where("is_created = 1").execute();
    }

    public static Observation getById(long id) {
        // getById matches the server id column "id"; getBy_Id matches the local ActiveAndroid key
        // column "_id".
        return new Select().from(Observation.class).where("id = ? ", id).executeSingle();
    }

    public static Observation getBy_Id(long id) { return new Select().from(Observation.class).where("_id = ?",id).executeSingle(); }

    public int getAppCaseTypeId() {
        return app_case_type_id;
    }

    public static List<Observation> getAllObservationsFailed() {
        // Returns the rows that moveToLog marked with is_created = 2, across all jobsites.
        return new Select().all().from(Observation.class).where("Observation.is_created = 2").execute();
    }

    @Override
    public int compareTo (Issue other){
        String otherVal = other.getBuildingName();
        return getBuildingName().compareToIgnoreCase(otherVal);
    }

    @Override
    public void moveToLog() {
        // Marks every row sharing this app_case_id, not only this one. The is_created field of
        // this object is not updated.
        new Update(Observation.class)
                .set("is_created = 2")
                .where("app_case_id = ?", app_case_id)
                .execute();
    }

    @Override
    public int getAppCaseType() {
        return app_case_type_id;
    }


    @Override
    public int getIsCreate() {
        return is_created;
    }

    @Override
    public void setAppCaseIdFromServer(long issue_id) {
        // Finds the row by its current id, for example a locally assigned 5, then writes the
        // server issue_id, for example 9001, into both id and app_case_id and sets is_created to
        // 0. The _id field of this object keeps the old value, so later id-based updates on this
        // instance no longer match the row.
        new Update(Observation.class).set("id = ?,app_case_id = ?,is_created = 0", issue_id, issue_id)
                .where("id = ?", _id).execute();
    }

    @Override
    public int getSfCodeId() {
        return this.app_case_sf_code_id;
    }

    @Override
    public String getGroup() {
        // Observations have no group, so this returns null.
        return null;
    }

    @Override
    public String toString(){
        // Returns the type label, not field values.
        return "Observation";
    }
}
