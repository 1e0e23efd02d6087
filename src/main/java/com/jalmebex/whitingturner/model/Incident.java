/*
 * Stores incident reports in a local SQLite table through ActiveAndroid and also serves as the
 * Gson target for the same records, with each field bound to both a column and a JSON key.
 * Instance methods resolve related names (floor, building, trade, jobsite, users) by running
 * further queries on every call, so nothing is cached. Static methods filter by jobsite through an
 * inner join on Building, and the count methods and the filtered listing keep only active rows
 * whose is_created is null or not 2. The is_created flag carries sync state:
 * setAppCaseIdFromServer resets it to 0 along with the server id, and moveToLog sets it to 2,
 * which the failed-list query selects. Every update method writes straight to the table and leaves
 * the in-memory fields unchanged.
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

/**
 * Two ids coexist here. The table's own primary key column is _id, managed by Model, while the
 * field named _id holds the server id and is stored in the column named id. getBy_Id searches the
 * former, and getById and the update methods search the latter.
 */
@SuppressWarnings({"unused"})
@Table(name = "incident", id = "_id")
public class Incident extends Model implements Issue{
    // Unique with REPLACE: saving an incident whose server id already exists makes SQLite delete
    // the old row and insert this one, so reloading the same record overwrites rather than
    // duplicates.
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

    // Boxed so that a missing JSON value or a NULL column stays null. getArea_id maps null to 0,
    // while getInjury_type_id and getBody_part_id return it as is.
    @Column(name = "injury_type_id")
    @SerializedName("injury_type_id")
    private Long injury_type_id;

    @Column(name = "area_id")
    @SerializedName("area_id")
    private Long area_id;

    @Column(name = "floor_id")
    @SerializedName("floor_id")
    private long floor_id;

    // Stored in the column subcontractor but read from the JSON key contractor_id; getContractorId
    // narrows it to int.
    @Column(name = "subcontractor")
    @SerializedName("contractor_id")
    private long subcontractor;

    // Filled from the JSON key lost_time, not lost_time_days.
    @Column(name = "lost_time_days")
    @SerializedName("lost_time")
    private int lost_time_days;

    @Column(name = "incident_datetime")
    @SerializedName("incident_datetime")
    private String incident_datetime;

    @Column(name = "report_topic_id")
    @SerializedName("report_topic_id")
    private int report_topic_id;

    @Column(name = "report_type_id")
    @SerializedName("report_type_id")
    private int report_type_id;

    @Column(name = "is_updated")
    private int is_updated;

    // Set only locally and never given a JSON name. 0 is written once the server id is applied, 1
    // is what getCreatedOffline and issetUnsyncdata look for, and 2 marks rows moved to the log.
    // The count queries treat NULL the same as any value other than 2.
    @Column(name = "is_created")
    private int is_created;

    @Column(name = "body_part_id")
    @SerializedName("body_part_id")
    private Long body_part_id;

    @Column(name = "recordable")
    private int recordable;

    @Column(name = "newsflash_allowed")
    @SerializedName("newsflash_allowed")
    private int newsflash_allowed;

    @Column(name = "sub_jobsite_id")
    @SerializedName("sub_jobsite_id")
    private long sub_jobsite_id;

    @Column(name = "causation_factor")
    @SerializedName("causation_factor")
    private long causation_factor;

    // The lost-time, property-damage and DART flags are kept as strings exactly as received; their
    // getters return them without conversion.
    @Column(name = "is_lost_time")
    @SerializedName("is_lost_time")
    private String is_lost_time;

    @Column(name = "is_property_damage")
    @SerializedName("is_property_damage")
    private String is_property_damage;

    @Column(name = "platform")
    @SerializedName("platform")
    private String platform;

    @Column(name = "is_dart")
    @SerializedName("is_dart")
    private String is_dart;

    // Returns the stored long boxed as a Long, so the result is never null.
    public Long getCausationId() {
        return causation_factor;
    }

    public String getLostTimevalue() {
        return is_lost_time;
    }

    public String getDartvalue() {
        return is_dart;
    }

    public String getPropertyDamageValue() {
        return is_property_damage;
    }

    public Long getInjury_type_id() {
        return injury_type_id;
    }

    public void setInjury_type_id(Long injury_type_id) {
        this.injury_type_id = injury_type_id;
    }

    // A null area yields 0 rather than null; the int 0 is widened to long before boxing.
    public Long getArea_id() {
        return area_id != null ? area_id : 0;
    }

    public int getRecordable() {
        return recordable;
    }

    public void setRecordable(int recordable) {
        this.recordable = recordable;
    }

    public void setArea_id(Long area_id) {
        this.area_id = area_id;
    }

    public long getFloor_id() {
        return floor_id;
    }

    // Takes an int and widens it into the long field.
    public void setFloor_id(int floor_id) {
        this.floor_id = floor_id;
    }

    @Override
    public String getFloorName() {
        // Looks the floor up by floor_id on every call.
        return Floor.getById(this.floor_id).getFloor();
    }


    public int getLost_time_days() {
        return lost_time_days;
    }
    // Backed by dart_time, whose declaration sits further down, next to the constructors.
    public int getDart_days() {
        return dart_time;
    }

    public void setLost_time_days(int lost_time_days) {
        this.lost_time_days = lost_time_days;
    }
    public void setDart_days(int days) {
        this.dart_time = days;
    }

    public String getIncident_datetime() {
        return incident_datetime;
    }

    public void setIncident_datetime(String incident_datetime) {
        this.incident_datetime = incident_datetime;
    }

    public int getReport_topic_id() {
        return report_topic_id;
    }

    public void setReport_topic_id(int topic_id) {
        this.report_topic_id = topic_id;
    }

    public int getReport_type_id() {
        return report_type_id;
    }

    public void setReport_type_id(int report_type_id) {
        this.report_type_id = report_type_id;
    }

    public int getIs_updated() {
        return is_updated;
    }

    public void setIs_updated(int is_updated) {
        this.is_updated = is_updated;
    }

    public int getIs_created() {
        return is_created;
    }

    public void setIs_created(int is_created) {
        this.is_created = is_created;
    }

    public Long getBody_part_id() {
        return body_part_id;
    }

    public void setBody_part_id(Long body_part_id) {
        this.body_part_id = body_part_id;
    }

    // Number of DART days, read and written through getDart_days and setDart_days.
    @Column(name = "dart_time")
    @SerializedName("dart_time")
    private int dart_time;

    // ActiveAndroid needs a no-argument constructor to build objects from rows.
    public Incident(){}

    // Fills every field directly and saves nothing until save() is called. building_id arrives
    // boxed and is unboxed into the long field, and causation_factor arrives as an int and is
    // widened.
    public Incident(long _id, int is_active, String created, long creator_id, String updated, long affected_user_id, Long building_id, int app_case_type_id, int app_case_status_id, int app_case_sf_code_id, int app_case_priority_id, String additional_information, int trade_id, long app_case_id, Long injury_type_id, Long area_id, long floor_id, long subcontractor, int lost_time_days, String incident_datetime, int report_topic_id, int report_type_id, int is_updated, int is_created, Long body_part_id, int recordable, int newsflash_allowed, long sub_jobsite_id, int causation_factor, String is_lost_time, String is_property_damage, String platform, String is_dart, int dart_time ) {
        this._id = _id;
        this.is_active = is_active;
        this.created = created;
        this.creator_id = creator_id;
        this.updated = updated;
        this.affected_user_id = affected_user_id;
        this.building_id = building_id;
        this.app_case_type_id = app_case_type_id;
        this.app_case_status_id = app_case_status_id;
        this.app_case_sf_code_id = app_case_sf_code_id;
        this.app_case_priority_id = app_case_priority_id;
        this.additional_information = additional_information;
        this.trade_id = trade_id;
        this.app_case_id = app_case_id;
        this.injury_type_id = injury_type_id;
        this.area_id = area_id;
        this.floor_id = floor_id;
        this.subcontractor = subcontractor;
        this.lost_time_days = lost_time_days;
        this.incident_datetime =  incident_datetime;
        this.report_topic_id = report_topic_id;
        this.report_type_id = report_type_id;
        this.is_updated = is_updated;
        this.is_created = is_created;
        this.body_part_id = body_part_id;
        this.recordable = recordable;
        this.newsflash_allowed = newsflash_allowed;
        this.sub_jobsite_id = sub_jobsite_id;
        this.causation_factor = causation_factor;
        this.is_lost_time=is_lost_time;
        this.is_property_damage=is_property_damage;
        this.platform=platform;
        this.is_dart=is_dart;
        this.dart_time=dart_time;
    }

    // Returns every row, including inactive and logged ones, in table order.
    public static List<Incident> getAll(){
        return new Select().all().from(Incident.class).execute();
    }

    public long get_id() {
        return _id;
    }

    public int getIsActive() {
        return is_active;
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

    public int getContractorId() {
        return (int)subcontractor;
    }

    @Override
    public String getPlatform() {
        return platform;
    }

    public long getAffectedUserId() {
        return affected_user_id;
    }

    public long getBuildingId() {
        return building_id;
    }

    public int getAppCaseTypeId() {
        return app_case_type_id;
    }

    public int getAppCaseStatusId() {
        return app_case_status_id;
    }

    // Looks up this row by server id, requiring an update since the start of today and is_active =
    // 1. It returns true only when such a row exists.
    public boolean getIsRecent(){
        // The start-of-day value is spliced into the SQL text, while the id is bound as a
        // parameter. The check loads the matching rows and tests whether the count is above zero.
        return new Select()
                .from(Incident.class)
                .where("updated >= date('" + DateFormatter.begginingOfCurrentDate() + "') AND id = ?" +
                        " AND Incident.is_active = 1",
                        this._id)
                .execute().size() > 0;
    }

    public int getAppCaseSfCodeId() {
        return app_case_sf_code_id;
    }

    public int getAppCasePriorityId() {
        return app_case_priority_id;
    }

    public int getReportTypeId() {
        return report_type_id;
    }

    public String getAdditionalInformation() {
        return additional_information;
    }

    public int getTradeId() {
        return trade_id;
    }

    public long getAppCaseId() {
        return app_case_id;
    }

    public int getNewsflash_allowed() {
        return newsflash_allowed;
    }

    public String getSubJobSiteName()
    {
        // Matches on the sub-jobsite's id column. A missing sub-jobsite gives an empty string
        // instead of null.
        SubJobsite item = new Select()
                .from(SubJobsite.class)
                .where("id = ?", this.sub_jobsite_id)
                .executeSingle();

        if (item == null) {
            return "";
        }

        return item.getName();
    }

    public String getTimezone(){
        String timezone = "";
        try{
            // Chains building, then jobsite id, then jobsite, then timezone. Any exception along
            // that chain is swallowed, and the empty default is returned.
            timezone = Jobsite.getById(Building.getJobsite_id(this.getBuildingId())).getTimezone();
        }catch(Exception ex){ }
        return timezone;
    }

    public long getSubjobsite_id() {
        return sub_jobsite_id;
    }

    public Jobsite getJobsite() {
       // Joins Jobsites to Building and Building to Incident, filtered by this incident's
       // building. executeSingle takes the first row, so several incidents in one building still
       // give one jobsite, and it gives null when nothing joins.
       return new Select()
                .all()
                .from(Jobsite.class)
                .innerJoin(Building.class).on("Jobsites.id = Building.jobsite_id")
                .innerJoin(Incident.class).on("Incident.building_id=Building.id")
                .where("Building.id = ?", this.getBuildingId())
                .executeSingle();
    }

    public String getJobsiteName(){
            // Runs the same join as getJobsite but returns only the name. The single result is
            // cast and dereferenced in one expression.
            return ((Jobsite) new Select()
                    .all()
                    .from(Jobsite.class)
                    .innerJoin(Building.class).on("Jobsites.id = Building.jobsite_id")
                    .innerJoin(Incident.class).on("Incident.building_id=Building.id")
                    .where("Building.id = ?", this.getBuildingId())
                    .executeSingle()).getName();
    }

    public long getJobsiteId(long building_id){
        // Uses the building_id argument, which shadows the field, so it can resolve a jobsite for
        // any building. The join to Incident still requires at least one incident in that
        // building.
        return ((Jobsite) new Select()
                .all()
                .from(Jobsite.class)
                .innerJoin(Building.class).on("Jobsites.id = Building.jobsite_id")
                .innerJoin(Incident.class).on("Incident.building_id=Building.id")
                .where("Building.id = ?", building_id)
                .executeSingle()).getId();
    }

    public String getBuildingName() {
        // Reads the field building_id. Because of the inner join to Incident, the building is
        // found only if some incident refers to it.
        return ((Building) new Select()
                .all()
                .from(Building.class)
                .innerJoin(Incident.class).on("Building.id = Incident.building_id")
                .where("Building.id = ?", building_id)
                .executeSingle()).getName();
    }

    public String getTradeName() {
        // Same pattern as getBuildingName: the trade is found through an inner join on
        // Incident.trade_id.
        return ((Trade) new Select()
                .all()
                .from(Trade.class)
                .innerJoin(Incident.class).on("Trade.id = Incident.trade_id")
                .where("Trade.id = ?", trade_id)
                .executeSingle()).getName();
    }

    public String getCreatedBy() {
        String Name;
        try {
            // Builds "employee number - name" from two user lookups. A NullPointerException from
            // either lookup yields "Inactive user".
            Name = User.getEmployeeNumberFromId(this.getCreatorId()) + " - " + User.getById(this.getCreatorId()).getName();
        } catch (NullPointerException e) {
            Name = "Inactive user";
        }
        return Name;
    }

    public Date GetCreatedDate(){
        // Parses the stored created string through DateFormatter on every call.
        return DateFormatter.getDate(created);
    }

    public String getAffectedEmployee() {
        String Name;
        try {
            // Same "number - name" format as getCreatedBy, but for the affected user and with a
            // different fallback text.
            Name = User.getEmployeeNumberFromId(this.getAffectedUserId()) + " - " + User.getById(this.getAffectedUserId()).getName();
        } catch (NullPointerException e) {
            Name = "** Error while getting User. **";
        }
        return Name;
    }

    public String getAffectedEmpNumber() {
        String Name;
        try {
            // Concatenating with "" turns the employee number into its string form. A failed
            // lookup gives the same error text as getAffectedEmployee.
            Name = User.getEmployeeNumberFromId(this.getAffectedUserId()) + "";
        } catch (NullPointerException e) {
            Name = "** Error while getting User. **";
        }
        return Name;
    }

    public String getSfCode(){
        return SafetyCode.getSfCodeNameById(this.app_case_sf_code_id);
    }

    public String getForemanName(){
        // With getForeman returning 0 in this class, this returns the empty string. A positive
        // foreman id would give "number - name", or the error text if a lookup throws a
        // NullPointerException.
        if(getForeman() > 0){
            try {
                return User.getEmployeeNumberFromId(getForeman()) + " - " + User.getUserByIdName(getForeman());
            }catch (NullPointerException e){
                return "** Error while getting User. **";
            }
        }
        else{
            return "";
        }
    }



    public static int getMyIncidentsCountByJobsite(int id, Long Jobsite_id) {
         // The jobsite filter sits in the join's ON clause with its own bound parameter. WHERE
         // keeps active rows created by the given user and drops logged rows, treating is_created
         // NULL as not logged.
         List<Incident> tmp = new Select()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",Jobsite_id)
                .where("(Incident.is_created IS NULL OR Incident.is_created <> 2) AND Incident.creator_id = ?" +
                        " AND Incident.is_active = 1", id)
                .execute();
        // Deduplicates through a LinkedHashSet, relying on the equals and hashCode that Incident
        // inherits from Model, so an incident the join returns more than once is counted once.
        LinkedHashSet<Incident> hs = new LinkedHashSet<>();
        hs.addAll(tmp);
        /*clear list*/
        tmp.clear();
        /*add element which sre not have the same id*/
        tmp.addAll(hs);
        return tmp.size();
    }

    public static int getRecentIncidentsCountByJobsite(Long Jobsite_id) {
         // Counts today's active, non-logged incidents at the jobsite, whoever created them.
         // DateFormatter's start-of-day value is concatenated into the SQL and wrapped in SQLite's
         // date().
         List<Incident> tmp = new Select()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",Jobsite_id)
                .where("(Incident.is_created IS NULL OR Incident.is_created <> 2) AND Incident.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "')" +
                        " AND Incident.is_active = 1")
                .execute();
        LinkedHashSet<Incident> hs = new LinkedHashSet<>();
        hs.addAll(tmp);
        /*clear list*/
        tmp.clear();
        /*add element which sre not have the same id*/
        tmp.addAll(hs);
        return tmp.size();
    }

    public void close(){
        // Sets status 2, the code that generateFilterAndOrder adds for the closed flag. Only the
        // stored row changes; this object's app_case_status_id keeps its old value.
        new Update(Incident.class).set("app_case_status_id = 2").where("id = ?", this._id).execute();
    }

    public void assign(long id) {
        // Reassigns by overwriting creator_id, so the incident then counts in the "my incidents"
        // queries for the new user. The in-memory creator_id is untouched.
        new Update(Incident.class).set("creator_id = ?", id).where("id = ?", this._id).execute();
    }


    public static List<Incident> getAllIncidentsByJobsite(int mode, int assigned_to, int show_overdue, int show_open, int show_closed, int sort, String search, Long Jobsite_id) {

        // filter[0] holds the WHERE text and filter[1] the ORDER BY. The six ints are autoboxed
        // into the varargs in this fixed order.
        String[] filter = generateFilterAndOrder(mode, assigned_to, show_overdue, show_open, show_closed, sort);
        String where = filter[0];
        List<Object> args = new ArrayList<>();
        // A null or empty search adds no clause. Otherwise the term is wrapped in % and bound as a
        // parameter, so it matches anywhere in additional_information.
        if(search != null && !search.equals("")){
            where += " AND Incident.additional_information LIKE ?";
            args.add("%" + search + "%");
        }
        List<Incident> tmp = new Select()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",Jobsite_id)
                .where(where + " AND Incident.is_active = 1 AND " +
                        "(Incident.is_created IS NULL OR Incident.is_created <> 2)", args.toArray())
                .orderBy(filter[1])
                .execute();

        // LinkedHashSet keeps first-seen order, so the deduplicated list stays in the order
        // produced by filter[1].
        LinkedHashSet<Incident> hs = new LinkedHashSet<>();
        hs.addAll(tmp);
        /*clear list*/
        tmp.clear();
        /*add element which sre not have the same id*/
        tmp.addAll(hs);
        return tmp;
    }

    public static List<Incident> getAllIncidentsFailed() {
         // Lists the rows marked by moveToLog, with no is_active or jobsite filter.
         return new Select()
                .all()
                .from(Incident.class)
                .where("Incident.is_created = 2")
                .execute();
    }

    // Reads positional arguments: [0] mode, [1] user id, [2] overdue, [3] open, [4] closed, [5]
    // sort, so at least six are needed. Example: (0, 42, 1, 1, 0, 2) gives the filter
    // "Incident.creator_id = 42 AND  Incident.app_case_status_id IN(3,1)" and the sort
    // "Incident.app_case_status_id ASC".
    public static String[] generateFilterAndOrder(Integer... arguments) {

        List<String> status = new ArrayList<>();
        String filter = "";

        // Mode 0 restricts to one creator, mode 1 to rows updated since the start of today, and
        // any other mode adds no prefix. Each prefix ends in AND so the status clause can follow
        // it.
        switch (arguments[0]) {
            case 0:
                filter = "Incident.creator_id = " + arguments[1] + " AND ";
                break;
            case 1:
                filter = "Incident.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "') AND ";
                Log.i("WHERE", "DATE");
                break;
            default:
                break;
        }

        filter += " Incident.app_case_status_id IN(";

        // Status codes are added in this order: overdue adds 3, open adds 1, closed adds 2. With
        // no flag set the clause is IN(), which SQLite accepts and which matches no row.
        if (arguments[2] == 1) {
            status.add("3");
        }
        if (arguments[3] == 1) {
            status.add("1");
        }
        if (arguments[4] == 1) {
            status.add("2");
        }

        // Puts a comma before every code except the first, so codes 3 and 2 become "3,2".
        for (int i = 0; i < status.size(); i++){
            if (i != 0)
                filter += ",";

            filter += status.get(i);
        }

        filter += ")";

        String sort = "";
        // Sort values 0 and 1 both order by building name and 2 orders by status; any other value
        // leaves sort empty.
        switch (arguments[5]) {
            case 0:
            case 1:
                sort = "Building.name ASC";
                break;
            case 2:
                sort = "Incident.app_case_status_id ASC";
                break;
        }

        return new String[]{filter, sort};
    }

    public static int getAllIncidentsCountLikeByJobsite(String like, Long Jobsite_id) {
        // Search-count variant: the term is wrapped in % and bound, so "leak" matches "roof leak
        // found".
        List<Incident> tmp = new Select()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",Jobsite_id)
                .where("(Incident.is_created IS NULL OR Incident.is_created <> 2) AND Incident.additional_information LIKE ?" +
                        " AND Incident.is_active = 1", "%" + like + "%")
                .execute();
        LinkedHashSet<Incident> hs = new LinkedHashSet<>();
        hs.addAll(tmp);
        /*clear list*/
        tmp.clear();
        /*add element which sre not have the same id*/
        tmp.addAll(hs);
        return tmp.size();
    }

    public static int getMyIncidentsCountLikeByJobsite(int id, String like, Long Jobsite_id) {
        // Combines the creator and text filters. The bound values follow the order of the ? marks
        // in WHERE: id first, then the pattern.
        List<Incident> tmp = new Select()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",Jobsite_id)
                .where("(Incident.is_created IS NULL OR Incident.is_created <> 2) AND Incident.creator_id = ?" +
                        " AND Incident.additional_information LIKE ? AND Incident.is_active = 1", id, "%" + like + "%")
                .execute();
        LinkedHashSet<Incident> hs = new LinkedHashSet<>();
        hs.addAll(tmp);
        /*clear list*/
        tmp.clear();
        /*add element which sre not have the same id*/
        tmp.addAll(hs);
        return tmp.size();
    }

    public static int getRecentIncidentsCountLikeByJobsite(String like, Long Jobsite_id) {
        // Combines the today-only date check with the text search.
        List<Incident> tmp = new Select()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",Jobsite_id)
                .where("(Incident.is_created IS NULL OR Incident.is_created <> 2) AND Incident.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "')" +
                        " AND Incident.additional_information LIKE ? AND Incident.is_active = 1", "%" + like + "%")
                .execute();

        LinkedHashSet<Incident> hs = new LinkedHashSet<>();
        hs.addAll(tmp);
        /*clear list*/
        tmp.clear();
        /*add element which sre not have the same id*/
        tmp.addAll(hs);
        return tmp.size();
    }

    public static int getAllIncidentsCountByJobsite(Long Jobsite_id) {
        // Counts every active, non-logged incident at the jobsite, with no user, date or text
        // filter.
        List<Incident> tmp = new Select()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",Jobsite_id)
                .where("(Incident.is_created IS NULL OR Incident.is_created <> 2) AND Incident.is_active = 1")
                .execute();
        LinkedHashSet<Incident> hs = new LinkedHashSet<>();
        hs.addAll(tmp);
        /*clear list*/
        tmp.clear();
        /*add element which sre not have the same id*/
        tmp.addAll(hs);
        return tmp.size();
    }

    public static Incident getById(long id) {
        // Searches the server id column. executeSingle gives null when no row matches.
        return new Select()
                .from(Incident.class)
                .where("id = ? ", id)
                .executeSingle();
    }

    public static Incident getBy_Id(long _id) {
        // Searches the local primary key column _id instead of the server id.
        return new Select()
                .from(Incident.class)
                .where("_id = ?", _id)
                .executeSingle();
    }

    public static long getLastId() {
        // Takes the row with the highest server id and returns that id, or 0 when the table is
        // empty.
        Incident incident = new Select().from(Incident.class).orderBy("id DESC").executeSingle();
        return (incident != null) ? incident.get_id() : 0;
    }

    public static List<Incident> getCreatedOffline() {
        // Returns the rows with is_created = 1, the same set whose presence issetUnsyncdata tests.
        return new Select()
                .from(Incident.class)
                .where("is_created = 1")
                .execute();
    }

    public static boolean issetUnsyncdata() {

        // Fetches the rows with is_created = 1 and reports whether the list is non-empty.
        return !new Select()
                .from(Incident.class)
                .where("is_created = 1")
                .execute().isEmpty();
    }

    public static void assignIssue(long issueId, long emp_id) {
        // Static form of assign that takes the server id directly, so no Incident needs to be
        // loaded.
        new Update(Incident.class).set("creator_id = ?", emp_id).where("id = ?", issueId).execute();
    }

    /**
     * Gets the active incidents of a jobsite whose additional information contains the query.
     */
    public static List<Incident> getAllIncidentsByTitleByJobsite(String query, Long jobsite_id) {
        // Unlike the count queries, this keeps rows with is_created = 2 and does no deduplication
        // or ordering.
        return new Select()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",jobsite_id)
                .where("Incident.additional_information LIKE ? AND Incident.is_active = 1", "%" + query + "%")
                .execute();
    }
    public static List<Incident> getAllIncidentsByJobsite(Long jobsite_id) {
        // Returns all active incidents at the jobsite sorted by building name; logged rows are
        // included.
        return new Select()
                .all()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",jobsite_id)
                .where("Incident.is_active = 1")
                .orderBy("Building.name ASC")
                .execute();
    }

    public static List<Incident> getIncidentsByJobsiteAndAFEmp(Long jobsite_id, Long empId) {
        // Same as the jobsite listing, but limited to incidents whose affected user is empId.
        return new Select()
                .all()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",jobsite_id)
                .where("Incident.is_active = 1 AND Incident.affected_user_id=?",empId)
                .orderBy("Building.name ASC")
                .execute();
    }

    public static List<Incident> getAllRecentIncidentsByJobsite(Long jobsite_id) {
        // Returns only the incidents updated since the start of today, sorted by building name.
        return new Select()
                .all()
                .from(Incident.class)
                .innerJoin(Building.class).on("Incident.building_id=Building.id AND Building.jobsite_id=?",jobsite_id)
                .where("Incident.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "') AND Incident.is_active=1")
                .orderBy("Building.name ASC")
                .execute();
    }

    //Interface Methods
    @Override
    public int compareTo(Issue incident) {
        // Orders by building name, ignoring case. Each call runs this incident's building query,
        // so sorting a list repeats it many times.
        String otherName = incident.getBuildingName();
        return this.getBuildingName().compareToIgnoreCase(otherName);
    }
    @Override
    public String getCreatedTime() {
        // Re-reads the row by server id instead of returning the field, so it reports the stored
        // value.
        return getById(this.get_id()).getCreated();
    }
    @Override
    public void moveToLog(){
        // Marks every row that shares this app_case_id as logged (is_created = 2), not just this
        // one, which drops them from the count queries and the filtered listing.
        new Update(Incident.class).set("is_created = 2").where("app_case_id = ?", this.app_case_id).execute();
    }
    @Override
    public int getAppCaseType(){
        return app_case_type_id;
    }
    @Override
    public int getIsCreate(){
        return is_created;
    }
    @Override
    public int getSfCodeId(){
        return app_case_sf_code_id;
    }
    @Override
    public void setAppCaseIdFromServer(long appCaseId){
        // Writes the server value into both id and app_case_id and resets is_created to 0,
        // matching the row by the old id. This object's _id keeps the old value, so
        // getById(appCaseId) is the way to read the updated row.
        new Update(Incident.class).set("id = ?,app_case_id = ?," +
                "is_created = 0", appCaseId, appCaseId).where("id = ?", this._id).execute();
    }
    @Override
    public String getCoachingProvider(){return null;}
    @Override
    public String getCorrectionDate(){return "";}
    @Override
    public long getForeman(){return 0;}
    @Override
    public String getGroup(){return null;}

    // Returns a fixed label rather than any field values.
    public String toString(){
        return "Incident";
    }
}
