/*
 * Stores incident reports as rows of the ActiveAndroid table incidentnew, with Gson names matching
 * the server JSON, and exposes them through the Issue interface. Each row has two identities: the
 * library's local key in column _id and the server id in column id, held in the field _id.
 * Instance getters format fields or look up the related Building, Jobsite, Trade, User and
 * SafetyCode rows. Static queries list and count incidents per jobsite by joining Building on its
 * jobsite_id. The is_created column tracks sync state: 1 for rows made offline, 0 after
 * setAppCaseIdFromServer, 2 for rows moved to the log, and every count query leaves out the logged
 * rows.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

@Table(name = "incidentnew", id = "_id")
public class IncidentNew extends Model implements
        Issue {

    @Column(name = "additional_information")
    @SerializedName("additional_information")
    private String additional_information;

    /**
     * Shared by all rows of one case; moveToLog matches on it, and setAppCaseIdFromServer sets it
     * to the same value as the server id.
     */
    @Column(name = "app_case_id")
    @SerializedName("app_case_id")
    private long app_case_id;

    @Column(name = "app_case_sf_code_id")
    @SerializedName("app_case_sf_code_id")
    private int app_case_sf_code_id;

    @Column(name = "app_case_type_id")
    @SerializedName("app_case_type_id")
    private int app_case_type_id;

    @Column(name = "building_id")
    @SerializedName("building_id")
    private long building_id;

    @Column(name = "created")
    @SerializedName("created")
    private String created;

    @Column(name = "creator_id")
    @SerializedName("creator_id")
    private long creator_id;

    /**
     * Server id, read by getById and by every update in this class; getBy_Id instead queries the
     * library key _id. Because the column is unique with REPLACE, saving a row whose server id
     * already exists makes SQLite delete the older row before inserting.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    private long _id;

    @Column(name = "incident_date")
    @SerializedName("incident_date")
    private String incident_date;

    @Column(name = "incident_time")
    @SerializedName("incident_time")
    private String incident_time;

    /**
     * The list and count queries keep only rows where this is 1.
     */
    @Column(name = "is_active")
    @SerializedName("is_active")
    private int is_active;

    @Column(name = "is_updated")
    @SerializedName("is_updated")
    private int is_updated;

    @Column(name = "trade_id")
    @SerializedName("trade_id")
    private int trade_id;

    @Column(name = "is_affected_party_in_tz")
    @SerializedName("is_affected_party_in_tz")
    private int is_affected_party_in_tz;

    /**
     * Sync state: 1 is set for offline-created rows (getCreatedOffline, issetUnsyncdata), 0 by
     * setAppCaseIdFromServer, and 2 by moveToLog. Queries treat NULL like any value other than 2.
     */
    @Column(name = "is_created")
    private int is_created;

    /**
     * Compared with date() of the start of the current day by getIsRecent and by the
     * recent-incident queries.
     */
    @Column(name = "updated")
    @SerializedName("updated")
    private String updated;

    @Column(name = "jobsite_id")
    @SerializedName("jobsite_id")
    private long jobsite_id;
    @Column(name = "unique_incident_id")
    @SerializedName("unique_incident_id")
    private String unique_incident_id;
    @Column(name = "type_incident")
    @SerializedName("type_incident")
    private String type_incident;
    @Column(name = "reported_date")
    @SerializedName("reported_date")
    private String reported_date;
    @Column(name = "affected_company_name")
    @SerializedName("affected_company_name")
    private String affected_company_name;
    /**
     * The JSON key affected_contractor_id is stored in the column contractor_id; getContractorId
     * narrows it to int.
     */
    @SerializedName("affected_contractor_id")
    @Column(name = "contractor_id")
    private long contractor_id;
    @Column(name = "affected_person_name")
    @SerializedName("affected_person_name")
    private String affected_person_name;
    /**
     * The JSON key "affected_user_id" is stored in the column "affected_user_employee_number".
     * Queries must use the column name.
     */
    @Column(name = "affected_user_employee_number")
    @SerializedName("affected_user_id")
    private long affected_user_employee_number;
    @Column(name = "is_person_responsible_damage")
    @SerializedName("is_person_responsible_damage")
    private int is_person_responsible_damage;
    @Column(name = "responsible_contractor_id_damage")
    @SerializedName("responsible_contractor_id_damage")
    private long responsible_contractor_id_damage;
    @Column(name = "responsible_contractor_name_damage")
    @SerializedName("responsible_contractor_name_damage")
    private String responsible_contractor_name_damage;
    @Column(name = "responsible_person_name_damage")
    @SerializedName("responsible_person_name_damage")
    private String responsible_person_name_damage;
    @Column(name = "responsible_user_id_damage")
    @SerializedName("responsible_user_id_damage")
    private long responsible_user_id_damage;

    @Column(name = "platform")
    @SerializedName("platform")
    private String platform;

    /**
     * close sets this to 2; generateFilterAndOrder selects 4 and 5, and the in-progress queries
     * select 4.
     */
    @Column(name = "incident_status_id")
    @SerializedName("incident_status_id")
    private int incident_status_id;

    /**
     * ActiveAndroid builds query results through a no-argument constructor, so this one must stay.
     */
    public IncidentNew() {
        super();
    }



    public long getjobsite_id() {
        return jobsite_id;
    }

    /**
     * The first parameter fills the server id field, not the library key. building_id is a boxed
     * Long that is unboxed into a primitive field, so passing null throws NullPointerException.
     * Nothing is saved here.
     */
    public IncidentNew(long id, String additional_information, long app_case_id,
                        int app_case_sf_code_id, int app_case_type_id,
                        Long building_id, String created, long creator_id, String incident_date,
                        String incident_time, int is_active, int is_updated, int is_affected_party_in_tz,
                        int trade_id, String updated, int is_created, long jobsite_id, String unique_incident_id,
                        String type_incident, String reported_date, String affected_company_name, long contractor_id,
                        String affected_person_name, long affected_user_employee_number, int is_person_responsible_damage,
                        long responsible_contractor_id_damage, String responsible_contractor_name_damage,
                        String responsible_person_name_damage, long responsible_user_id_damage,
                        String platform, int incident_status_id) {
        super();
        this._id = id;
        this.additional_information = additional_information;
        this.app_case_id = app_case_id;
        this.app_case_sf_code_id = app_case_sf_code_id;
        this.app_case_type_id = app_case_type_id;
        this.building_id = building_id;
        this.created = created;
        this.creator_id = creator_id;
        this.incident_date = incident_date;
        this.incident_time = incident_time;
        this.is_active = is_active;
        this.is_updated = is_updated;
        this.is_affected_party_in_tz = is_affected_party_in_tz;
        this.trade_id = trade_id;
        this.is_created = is_created;
        this.updated = updated;
        this.jobsite_id = jobsite_id;
        this.unique_incident_id = unique_incident_id;
        this.type_incident = type_incident;
        this.reported_date = reported_date;
        this.affected_company_name = affected_company_name;
        this.contractor_id = contractor_id;
        this.affected_person_name = affected_person_name;
        this.affected_user_employee_number = affected_user_employee_number;
        this.is_person_responsible_damage = is_person_responsible_damage;
        this.responsible_contractor_id_damage = responsible_contractor_id_damage;
        this.responsible_contractor_name_damage = responsible_contractor_name_damage;
        this.responsible_person_name_damage = responsible_person_name_damage;
        this.responsible_user_id_damage = responsible_user_id_damage;
        this.platform = platform;
        this.incident_status_id = incident_status_id;

    }

    /**
     * Raw stored flag; getIsaffectedparty turns it into text.
     */
    public int getAffectedPartyValue() {
        return this.is_affected_party_in_tz;
    }
    public int getincident_status_id(){
        return this.incident_status_id;
    }

    public int getResponsiblePartyValue()
    {
        return is_person_responsible_damage;
    }

    /**
     * Returns only the date column; getIncidentdateandtime adds the time.
     */
    public String getIncident_datetime()
    {
        return incident_date;
    }
    public String getIncidentdateandtime()
    {
        // Keeps the first five characters, so 14:30:00 becomes 14:30. incident_time must be
        // non-null and at least five characters long, or this throws.
        String time=incident_time.substring(0,5);
        return incident_date + " " + time;
    }
    public String getIncident_time()
    {
        return incident_time;
    }
    /**
     * Parses the stored value with the pattern yyyy-MM-dd HH:mm:ss and re-formats only the date
     * part. A value that does not match that pattern is logged and returned unchanged, so callers
     * may get either form.
     */
    public String getReported_date()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String formatted = null;
        Date parsed;
        try {
            parsed = sdf.parse(reported_date);
            formatted = sdf1.format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            formatted=reported_date;

        }
        return formatted;
    }
    public int getIs_updated()
    {
        return is_updated;
    }
    public int getIs_created() {
        return is_created;
    }

    public void setIs_created(int is_created) {
        this.is_created = is_created;
    }

    /**
     * Every row, including inactive, offline and logged ones.
     */
    public static List<IncidentNew> getAll() {
        return new Select().all()
                .from(IncidentNew.class)
                .execute();
    }

    @Override
    public long get_id() {
        return _id;
    }

    @Override
    public int getIsActive() {
        return is_active;
    }

    @Override
    public String getCreated() {
        return created;
    }

    public long getCreatorId() {
        return creator_id;
    }

    @Override
    public String getUpdated() {
        return updated;
    }

    @Override
    public int getContractorId() {
        // Narrowing cast: only ids inside the int range come back unchanged.
        return (int) contractor_id;
    }
    public String getType_incident()
    {
        return type_incident;
    }
    public String getIsaffectedparty()
    {
        String ret;
        // 0 gives False; any other value, including values above 1, gives True.
        if(is_affected_party_in_tz==0)
        {
            ret = "False";
        }
        else{
            ret="True";
        }
        return ret;
    }
    public String getIsresponsibleparty()
    {
        String ret;
        // Same mapping as getIsaffectedparty: 0 is False, anything else True.
        if(is_person_responsible_damage==0)
        {
            ret = "False";
        }
        else{
            ret="True";
        }
        return ret;
    }


    public String getaffected_company_name()
    {
        return affected_company_name;
    }
    public String getaffected_person_name()
    {
        return affected_person_name;
    }
    public String getresponsible_contractor_name_damage()
    {
        return responsible_contractor_name_damage;
    }
    public String getresponsible_person_name_damage()
    {
        return responsible_person_name_damage;
    }
    /**
     * Narrowed to int, unlike getResponsibleUserId, which returns the full long.
     */
    public int getresponsible_contractor_id_damage()
    {
        return (int) responsible_contractor_id_damage;
    }
    public int getresponsible_user_id_damage()
    {
        return (int) responsible_user_id_damage;
    }
    /**
     * Returns unique_incident_id, not the platform column; getdeviceplatform reads that column.
     */
    @Override
    public String getPlatform() {
        return unique_incident_id;
    }
    public String getdeviceplatform() {
        return platform;
    }
    @Override
    public int getSfCodeId() {
        return app_case_sf_code_id;
    }

    public long getAffectedUserId() {
        return affected_user_employee_number;
    }
    public long getResponsibleUserId() {
        return responsible_user_id_damage;
    }
    @Override
    public long getBuildingId() {
        return building_id;
    }

    /**
     * This type has no group column, so the interface value is fixed at null.
     */
    @Override
    public String getGroup() {
        return null;
    }

    @Override
    public int getAppCaseStatusId() {
        return incident_status_id;
    }

    @Override
    public boolean getIsRecent()
    {
        // Runs a new query on each call. The start-of-day value is spliced into the SQL text,
        // while the server id is bound as a parameter.
        List<IncidentNew> incidents = new Select().from(IncidentNew.class)
                .where("updated >= date('" + DateFormatter.begginingOfCurrentDate() + "')" +
                        " AND " +
                        "id = ? AND IncidentNew.is_active = 1 ", _id).execute();
        // Returns true when an active row with this server id was updated since the start of the
        // current day, and false when none was.
        return incidents.size() > 0 ? true : false;

    }

    public int getAppCaseSfCodeId() {
        return app_case_sf_code_id;
    }



    @Override
    public String getAdditionalInformation() {
        return additional_information;
    }

    @Override
    public int getTradeId() {
        return trade_id;
    }

    @Override
    public int getAppCaseType() {
        return app_case_type_id;
    }

    public long getAppCaseId() {
        return app_case_id;
    }

    /**
     * Resolves building to jobsite id to Jobsite to timezone. Any exception along the chain,
     * including a null Jobsite, yields the empty string.
     */
    @Override
    public String getTimezone() {
        String timezone = "";
        try {
            long jobsiteId = Building.getJobsite_id(getBuildingId());
            Jobsite jobsite = Jobsite.getById(jobsiteId);
            timezone = jobsite.getTimezone();
        } catch (Exception e) {

        }
        return timezone;
    }

    /**
     * Joins Jobsites to Building to IncidentNew and filters on this incident's building. The join
     * can repeat one jobsite once per incident in that building, and executeSingle takes the first
     * row, or null when none matches.
     */
    public Jobsite getJobsite() {
        return new Select().all().from(Jobsite.class)
                .innerJoin(Building.class).on("Jobsites.id = Building.jobsite_id")
                .innerJoin(IncidentNew.class).on("IncidentNew.building_id=Building.id")
                .where("Building.id = ?", getBuildingId())
                .executeSingle();
    }

    @Override
    public String getJobsiteName() {
        // Same query as getJobsite; when nothing matches, jobsite is null and getName throws.
        Jobsite jobsite = new Select().all().from(Jobsite.class)
                .innerJoin(Building.class).on("Jobsites.id = Building.jobsite_id")
                .innerJoin(IncidentNew.class).on("IncidentNew.building_id=Building.id")
                .where("Building.id = ?", getBuildingId())
                .executeSingle();
        return jobsite.getName();
    }

    @Override
    public long getJobsiteId(long _id) {
        Jobsite jobsite = new Select().all().from(Jobsite.class)
                .innerJoin(Building.class).on("Jobsites.id = Building.jobsite_id")
                .innerJoin(IncidentNew.class).on("IncidentNew.building_id=Building.id")
                .where("Building.id = ?", _id)
                .executeSingle();
        return jobsite.getId();
    }

    @Override
    public String getBuildingName() {
        // The join with IncidentNew only finds buildings that some incident points at. A null
        // result makes getName throw.
        Building building = new Select().all().from(Building.class)
                .innerJoin(IncidentNew.class).on("Building.id = IncidentNew.building_id")
                .where("Building.id = ?", building_id)
                .executeSingle();
        return building.getName();
    }

    @Override
    public String getTradeName() {
        // Same pattern for the trade: a trade no incident references, or a missing trade, leads to
        // a NullPointerException.
        Trade trade = new Select().all().from(Trade.class)
                .innerJoin(IncidentNew.class).on("Trade.id = IncidentNew.trade_id")
                .where("Trade.id = ?", trade_id)
                .executeSingle();
        return trade.getName();
    }

    @Override
    public String getCreatedBy() {
        try {
            // Builds "employee number - name" from two User lookups. A NullPointerException from
            // either lookup, such as for a missing user, becomes "Inactive user".
            return User.getEmployeeNumberFromId(getCreatorId()) + " - " +
                    User.getById(getCreatorId()).getName();
        } catch (NullPointerException e) {
            return "Inactive user";
        }
    }

    @Override
    public Date GetCreatedDate() {
        // Parsing is left to DateFormatter; how it treats a null or malformed value is decided
        // there.
        return DateFormatter.getDate(created);
    }

    @Override
    public long getForeman() {
        // Incidents carry no foreman, so the value is fixed at 0, which makes getForemanName
        // return the empty string.
        return 0;
    }

    @Override
    public String getFloorName() {
        // No floor column; fixed at null.
        return null;
    }


    @Override
    public String getSubJobSiteName() {
        // No sub-jobsite; fixed at the empty string.
        return "";
    }

    @Override
    public String getAffectedEmployee() {
        try {
            // Same format as getCreatedBy, but a failed lookup returns an error text instead of
            // "Inactive user".
            return User.getEmployeeNumberFromId(getAffectedUserId()) + " - " +
                    User.getById(getAffectedUserId()).getName();
        } catch (NullPointerException e) {
            return "** Error while getting User. **";
        }
    }


    /**
     * Same as getAffectedEmployee, using responsible_user_id_damage.
     */
    public String getResponsibleemployee() {
        try {
            return User.getEmployeeNumberFromId(getResponsibleUserId()) + " - " +
                    User.getById(getResponsibleUserId()).getName();
        } catch (NullPointerException e) {
            return "** Error while getting User. **";
        }
    }

    @Override
    public String getAffectedEmpNumber() {
        try {
            // Appending the empty string turns the looked-up number into text.
            return (User.getEmployeeNumberFromId(getAffectedUserId())) + "";
        } catch (NullPointerException e) {
            return "** Error while getting User. **";
        }
    }

    @Override
    public String getSfCode() {
        // Looks up the name of the stored safety code id in SafetyCode.
        return SafetyCode.getSfCodeNameById(app_case_sf_code_id);
    }

    @Override
    public String getForemanName() {
        // With getForeman fixed at 0 in this class, the else branch runs and the result is the
        // empty string.
        if (getForeman() > 0) {
            try {
                return (User.getEmployeeNumberFromId(getForeman())) + " - " +
                        User.getUserByIdName(getForeman());
            } catch (NullPointerException e) {
                return "** Error while getting User. **";
            }
        } else {
            return "";
        }
    }

    @Override
    public String getCorrectionDate() {
        // Incidents have no correction date, so the value is fixed at the empty string.
        return "";
    }

    @Override
    public int getAppCasePriorityId() {
        // Incidents have no priority; -1 stands for that in the interface value.
        return -1;
    }

    @Override
    public String getCoachingProvider() {
        // No coaching provider; fixed at null.
        return null;
    }

    @Override
    public int getNewsflash_allowed() {
        // Incidents have no newsflash setting; fixed at -1.
        return -1;
    }

    /**
     * Counts active, non-logged incidents created by user id in the jobsite. jobsiteId is bound
     * inside the join condition and id in the where clause. The LinkedHashSet drops entries it
     * treats as equal before counting.
     */
    public static int getMyIncidentsCountByJobsite(int id, Long jobsiteId) {
        List<IncidentNew> incidents = new Select().from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                .where("(IncidentNew.is_created IS NULL OR IncidentNew.is_created <> 2) AND IncidentNew.creator_id = ? AND IncidentNew.is_active = 1 ", id).execute();
        return new LinkedHashSet<>(incidents).size();
    }

    /**
     * Same count without the creator filter, limited to rows updated since the start of today. Any
     * exception is swallowed and leaves the count at 0.
     */
    public static int getRecentIncidentsCountByJobsite(Long jobsiteId) {
        int items = 0;
        try {


            List<IncidentNew> incidents = new Select().from(IncidentNew.class)
                    .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                    .where("(IncidentNew.is_created IS NULL OR IncidentNew.is_created <> 2) AND" +
                            " IncidentNew.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "')" +
                            " AND IncidentNew.is_active = 1 ").execute();
            items = new LinkedHashSet<>(incidents).size();
        } catch (Exception e) {
        }
        return items;
    }

    @Override
    public void close() {
        // Writes status 2 to the stored row with this server id; this object's incident_status_id
        // field keeps its old value.
        new Update(IncidentNew.class).set("incident_status_id= 2")
                .where("id = ?", _id)
                .execute();

    }

    /**
     * Changes only the stored creator_id; the in-memory creator_id is not touched.
     */
    @Override
    public void assign(long userId) {
        new Update(IncidentNew.class).set("creator_id = ?", userId)
                .where("id = ?", _id)
                .execute();
    }

    /**
     * Builds the filter and order through generateFilterAndOrder, optionally adds a text match on
     * additional_information, then restricts to active, non-logged rows in the jobsite. Duplicates
     * are dropped in query order. Any exception returns null instead of a list, so callers must
     * handle null as well as empty.
     */
    public static List<IncidentNew> getAllIncidentsByJobsite(int sortBy, int filterBy,
                                                             int filterIncomplete,
                                                             int filterClosed,
                                                             int orderBy,
                                                             String name,
                                                             Long jobsiteId) {
        List<IncidentNew> incidents = null;
        try {
            String[] filterAndOrder = generateFilterAndOrder(new Integer[]{sortBy, filterBy,
                    filterIncomplete, filterClosed, orderBy});
            String where = filterAndOrder[0];
            String orderByVar = filterAndOrder[1];
            Object[] whereArgs = new Object[0];
            // A null or empty name adds no text filter. Otherwise the name is bound as "%name%",
            // so "crane" matches any text containing it.
            if (name != null && !name.equals("")) {
                where += " AND IncidentNew.additional_information LIKE ?";
                whereArgs = new Object[]{"%" + name + "%"};
            }
            incidents = new Select().from(IncidentNew.class)
                    .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                    .where(where + " AND IncidentNew.is_active = 1 AND (IncidentNew.is_created IS NULL OR IncidentNew.is_created <> 2)", whereArgs)
                    .orderBy(orderByVar).execute();
            LinkedHashSet<IncidentNew> hs = new LinkedHashSet<IncidentNew>();
            hs.addAll(incidents);
            incidents = new ArrayList<IncidentNew>(hs);
        } catch (Exception e) {
            return null;
        }
        return incidents;

    }

    public static List<IncidentNew> getAllIncidentsFailed() {
        return new Select().all().from(IncidentNew.class)
                .where("IncidentNew.is_created = 2")
                .execute();
    }
    /**
     * Expects five values in order: sortBy, filterBy, filterIncomplete, filterClosed, orderBy.
     * Example: (0, 7, 1, 1, 2) gives the where "IncidentNew.creator_id = 7 AND
     * IncidentNew.incident_status_id IN(4,5)" and the order "IncidentNew.incident_status_id ASC".
     */
    public static String[] generateFilterAndOrder(Integer... filters) {
        List<String> whereStatuses = new ArrayList<>();
        String where = "";
        // SortBy
        switch (filters[0]) {
            // sortBy 0 splices filters[1] into the SQL as the creator id, and 1 keeps rows updated
            // today; any other value adds no prefix.
            case 0: {
                where += "IncidentNew.creator_id = " + filters[1] + " AND ";
            }
            break;
            case 1: {
                where += "IncidentNew.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "')" + " AND ";
                Log.i("WHERE", "DATE");
            }

            break;
        }

        where += " IncidentNew.incident_status_id IN(";

        // With neither flag set to 1 the list stays empty, giving IN(), which SQLite accepts and
        // which matches no row.
        if (filters[2] == 1) {
            whereStatuses.add("4");
        }
        if (filters[3] == 1) {
            whereStatuses.add("5");
        }

        // Comma goes before every entry but the first, so two statuses give 4,5.
        for (int i = 0; i < whereStatuses.size(); i++) {
            if (i != 0) {
                where += ",";
            }
            where += whereStatuses.get(i);
        }

        where += ")";

        String orderBy = "";
        // 0 and 1 both sort by building name and 2 by status; any other value leaves the order as
        // the empty string.
        switch (filters[4]) {
            case 0:
            case 1: {
                orderBy = "Building.name ASC";
            }
            break;

            case 2: {
                orderBy = "IncidentNew.incident_status_id ASC";
            }

            break;
        }


        // Return the resulting where statement
        return new String[]{where, orderBy};
    }

    public static int getAllIncidentsCountLikeByJobsite(String name, Long jobsiteId) {
        // Counts active, non-logged incidents in the jobsite whose additional_information contains
        // name. A null name is bound as "%null%".
        List<IncidentNew> incidents = new Select().from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                .where("(IncidentNew.is_created IS NULL OR IncidentNew.is_created <> 2) AND IncidentNew.additional_information LIKE ? AND IncidentNew.is_active = 1", "%" + name + "%").execute();
        return new LinkedHashSet<>(incidents).size();
    }

    public static int getMyIncidentsCountLikeByJobsite(int id, String name, Long jobsiteId) {
        // Same count as getAllIncidentsCountLikeByJobsite, also restricted to incidents created by
        // user id.
        List<IncidentNew> incidents = new Select().from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                .where("(IncidentNew.is_created IS NULL OR IncidentNew.is_created <> 2) AND IncidentNew.creator_id = ? AND IncidentNew.additional_information LIKE ? AND IncidentNew.is_active = 1", id, "%" + name + "%").execute();

        return new LinkedHashSet<>(incidents).size();
    }

    public static int getRecentIncidentsCountLikeByJobsite(String name, Long jobsiteId) {
        // Text-match count limited to rows updated since the start of today; unlike
        // getRecentIncidentsCountByJobsite, exceptions are not caught here.
        List<IncidentNew> incidents = new Select().from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                .where("(IncidentNew.is_created IS NULL OR IncidentNew.is_created <> 2) AND IncidentNew.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "')" + " AND" +
                        " IncidentNew.additional_information LIKE ? AND IncidentNew.is_active = 1", "%" + name + "%").execute();
        return new LinkedHashSet<>(incidents).size();
    }

    public static int getAllIncidentsCountByJobsite(Long jobsiteId) {
        // Counts all active, non-logged incidents whose building belongs to the jobsite.
        List<IncidentNew> incidents = new Select().from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                .where("(IncidentNew.is_created IS NULL OR IncidentNew.is_created <> 2) AND IncidentNew.is_active = 1").execute();
        return new LinkedHashSet<>(incidents).size();
    }

    public static IncidentNew getById(long id) {
        // Looks up by server id; returns null when no row matches.
        return new Select().from(IncidentNew.class).where("id = ? ", id).executeSingle();
    }

    public static IncidentNew getBy_Id(long localIncidentId)
    {
        // Looks up by the library's local key rather than the server id.
        return new Select().from(IncidentNew.class).where("_id = ?",localIncidentId).executeSingle();
    }
    public static long getLastId() {

        // Sorts by server id descending and takes the first row, so this is the highest server id,
        // or 0 when the table is empty.
        IncidentNew lastIncident = new Select()
                .from(IncidentNew.class)
                .orderBy("id DESC")
                .executeSingle();
        if (lastIncident != null) {
            return lastIncident.get_id();
        } else {
            return 0;
        }
    }

    /**
     * Rows created offline and not yet confirmed by the server.
     */
    public static List<IncidentNew> getCreatedOffline() {
        return new Select().from(IncidentNew.class)
                .where("is_created = 1").execute();
    }


    public static boolean issetUnsyncdata() {
        // Same query as getCreatedOffline; true only when at least one such row exists.
        List<IncidentNew>data=new Select().from(IncidentNew.class)
                .where("is_created = 1").execute();
        if(data.size()>0)
            return true;
        else
            return false;

    }

    /**
     * Static form of assign, for callers that hold only the server id.
     */
    public static void assignIssue(long _issue_id, long _user_id){
        new Update(IncidentNew.class).set("creator_id = ?", _user_id).where("id = ?", _issue_id).execute();
    }

    public static List<IncidentNew> getAllIncidentsByTitleByJobsite(String title, Long jobsiteId) {
        // Unlike the count queries, this neither leaves out logged rows nor drops duplicates.
        return new Select().from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                .where("IncidentNew.additional_information LIKE ? AND" +
                        " IncidentNew.is_active = 1", "%" + title + "%")
                .execute();
    }

    public static List<IncidentNew> getAllIncidentsByJobsite(Long jobsiteId) {
        // Active incidents in the jobsite sorted by building name, logged rows included.
        return new Select().all().from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                .where("IncidentNew.is_active = 1")
                .orderBy("Building.name ASC").execute();
    }
    public static List<IncidentNew> getIncidentsByJobsiteAndAFEmp(Long jobsiteId, Long empId) {
        return new Select().all().from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                .where("IncidentNew.is_active = 1 AND IncidentNew.affected_user_employee_number=?",empId)
                .orderBy("Building.name ASC").execute();
    }

    public static List<IncidentNew> getAllRecentIncidentsByJobsite(Long jobsiteId) {
        // Same as getAllIncidentsByJobsite, limited to rows updated since the start of today.
        return new Select().all().from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id=Building.id AND Building.jobsite_id=?", jobsiteId)
                .where("IncidentNew.updated >= date('"+DateFormatter.begginingOfCurrentDate()+"')"+
                " AND IncidentNew.is_active=1")

                .orderBy("Building.name ASC").execute();
    }

    public static List<IncidentNew> getinprogressRecentIncidentsByJobsite(Long jobsiteId) {
        // Today's active incidents with status 4; here the start-of-day value is bound as a
        // parameter rather than spliced into the SQL.
        return new Select().all()
                .from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id = Building.id AND Building.jobsite_id = ?", jobsiteId)
                .where("IncidentNew.updated >= date(?) AND IncidentNew.is_active = 1 AND IncidentNew.incident_status_id = 4", DateFormatter.begginingOfCurrentDate())
                .orderBy("Building.name ASC")
                .execute();

    }

    /**
     * Same as the previous query without the date limit.
     */
    public static List<IncidentNew> getinprogressIncidentsByJobsite(Long jobsiteId) {
        return new Select().all()
                .from(IncidentNew.class)
                .innerJoin(Building.class).on("IncidentNew.building_id = Building.id AND Building.jobsite_id = ?", jobsiteId)
                .where("IncidentNew.is_active = 1 AND IncidentNew.incident_status_id = 4")
                .orderBy("Building.name ASC")
                .execute();
    }

    /**
     * Orders by building name, ignoring case. Each comparison runs two database lookups, and a
     * missing building on either side throws.
     */
    @Override
    public int compareTo(Issue iss) {
        String compareBuildingName = iss.getBuildingName();
        //ascending order
        return this.getBuildingName().compareToIgnoreCase(compareBuildingName);
    }

    /**
     * Reads created from the stored row rather than this object's field. A row with this server id
     * must exist, or this throws.
     */
    @Override
    public String getCreatedTime() {
        IncidentNew incident = IncidentNew.getById(get_id());
        return incident.created;
    }

    /**
     * Marks every row sharing this app_case_id as logged. That drops them from the count queries
     * and makes getAllIncidentsFailed return them.
     */
    @Override
    public void moveToLog() {
        new Update(IncidentNew.class).set("is_created = 2")
                .where("app_case_id = ?", app_case_id)
                .execute();

    }

    @Override
    public int getIsCreate() {
        return is_created;
    }

    /**
     * Replaces the stored server id and app_case_id with the server's value and clears the offline
     * flag, matching on the current server id. Only the stored row changes, so this object still
     * holds the old _id, and close or assign called on it afterwards will match nothing.
     */
    @Override
    public void setAppCaseIdFromServer(long _app_case_id) {
        new Update(IncidentNew.class).set("id = ?,app_case_id = ?,is_created = 0", _app_case_id, _app_case_id)
                .where("id = ?", _id)
                .execute();
    }

    /**
     * Returns a fixed label with no field values.
     */
    @Override
    public String toString() {
        return "IncidentNew";
    }
}
