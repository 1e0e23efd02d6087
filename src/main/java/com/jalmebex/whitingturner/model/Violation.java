/*
 * Stores violation cases in the ActiveAndroid table "violation", maps them to and from JSON
 * through Gson keys, and answers the app's Issue interface for them. The table's own row key is
 * the column "_id", while the field _id holds the server id in the column "id", so getById and
 * getBy_Id look up different keys. Static queries limit rows to one jobsite by inner joining
 * Building on building_id and Building.jobsite_id, and count queries pass the rows through a
 * LinkedHashSet before counting. The column is_created tracks sync: 1 marks rows created offline,
 * 2 marks rows moved to the log, and setAppCaseIdFromServer resets it to 0 while swapping in the
 * server id. Instance lookups build display names by querying Floor, Building, Jobsite, Trade,
 * SubJobsite, User and SafetyCode rows.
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

@Table(name = "violation", id = "_id")
public class Violation extends Model implements Issue {

    /**
     * Server id, stored in column "id" rather than the table key "_id"; the column is unique and a
     * conflicting write replaces the row already holding that id, so two objects with the same
     * server id end up as one row.
     */
    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("id")
    private long _id;
    @SerializedName("building_id")
    @Column(name = "building_id")
    private long building_id;
    @SerializedName("floor_id")
    @Column(name = "floor_id")
    private long floor_id;
    @SerializedName("contractor_id")
    @Column(name = "contractor_id")
    private int contractor_id;
    @SerializedName("trade_id")
    @Column(name = "trade_id")
    private int trade_id;
    /**
     * The JSON key is foreman_id but the column is named "foreman", so SQL strings must use
     * "foreman".
     */
    @SerializedName("foreman_id")
    @Column(name = "foreman")
    private long foreman;
    @SerializedName("affected_user_id")
    @Column(name = "affected_user_id")
    private long affected_user_id;
    @SerializedName("app_case_type_id")
    @Column(name = "app_case_type_id")
    private int app_case_type_id;
    @SerializedName("app_case_priority_id")
    @Column(name = "app_case_priority_id")
    private int app_case_priority_id;
    @SerializedName("app_case_status_id")
    @Column(name = "app_case_status_id")
    private int app_case_status_id;
    @Column(name = "additional_information")
    @SerializedName("additional_information")
    private String additional_information;
    @SerializedName("correction_date")
    @Column(name = "correction_date")
    private String correction_date;
    @SerializedName("creator_id")
    @Column(name = "creator_id")
    private long creator_id;
    @SerializedName("is_active")
    @Column(name = "is_active")
    private int is_active;
    @SerializedName("app_case_id")
    @Column(name = "app_case_id")
    private long app_case_id;
    @SerializedName("app_case_sf_code_id")
    @Column(name = "app_case_sf_code_id")
    private int app_case_sf_code_id;
    @SerializedName("sub_jobsite_id")
    @Column(name = "sub_jobsite_id")
    private long sub_jobsite_id;
    @Column(name = "created")
    @SerializedName("created")
    private String created;
    @Column(name = "updated")
    @SerializedName("updated")
    private String updated;
    @Column(name = "newsflash_allowed")
    @SerializedName("newsflash_allowed")
    private int newsflash_allowed;
    @SerializedName("platform")
    @Column(name = "platform")
    private String platform;

    /**
     * Sync flag: 1 for a row created offline awaiting upload (issetUnsyncdata, getCreatedOffline),
     * 2 once moveToLog marks it, 0 after setAppCaseIdFromServer stores the server id.
     */
    @Column(name = "is_created")
    private int is_created;
    /**
     * Set to 1 by closeIssue; no other method here writes it.
     */
    @Column(name = "is_updated")
    private int is_updated;

    private String group;

    /**
     * ActiveAndroid creates instances through this no-argument constructor when it loads rows, so
     * it has to stay.
     */
    public Violation() {
        super();
    }

    /**
     * Copies each argument into its field; creator_id arrives as an int and widens into the long
     * field, and caseId becomes app_case_id. Nothing is written to the table until save() is
     * called on the object.
     */
    public Violation(long id, int is_active, String created, int creator_id, String updated, long affected_user_id, int contractor_id,
                     long building_id, long floor_id, int app_case_type_id, int app_case_status_id, int app_case_sf_code_id, int app_case_priority_id,
                     String additional_information, int trade_id, long caseId, long foreman, String correction_date, int is_created, int is_updated, int newsflash_allowed, long sub_jobsite_id, String platform) {
        super();
        this._id = id;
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
        this.app_case_id = caseId;
        this.foreman = foreman;
        this.correction_date = correction_date;
        this.is_created = is_created;
        this.is_updated = is_updated;
        this.newsflash_allowed = newsflash_allowed;
        this.sub_jobsite_id = sub_jobsite_id;
        this.platform = platform;
    }

    /**
     * Returns every row, including inactive ones and those with is_created = 2, with no ordering
     * applied.
     */
    public static List<Violation> getAll() {
        return new Select().all().from(Violation.class).execute();
    }

    //region getters
    @Override
    public long get_id() {
        return _id;
    }

    @Override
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

    @Override
    public int getContractorId() {
        return contractor_id;
    }

    @Override
    public String getPlatform() {
        return platform;
    }

    public long getFloor_id() {
        return floor_id;
    }

    /**
     * Takes an int and widens it into the long field; only the object changes, not the stored row.
     */
    public void setFloor_id(int floor_id) {
        this.floor_id = floor_id;
    }

    public long getBuildingId() {
        return building_id;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public String getAdditionalInformation() {
        return additional_information;
    }


    /**
     * Runs the Floor lookup twice, once for the null check and once to read the name; the result
     * is "" when no floor matches floor_id.
     */
    public String getFloorName() {
        return Floor.getById(floor_id) != null ? Floor.getById(floor_id).getFloor() : "";
    }

    public int getIsActive() {
        return is_active;
    }

    public int getAppCaseTypeId() {
        return app_case_type_id;
    }

    @Override
    public int getAppCaseStatusId() {
        return app_case_status_id;
    }

    public int getAppCaseSfCodeId() {
        return app_case_sf_code_id;
    }


    @Override
    public int getAppCasePriorityId() {
        return app_case_priority_id;
    }

    @Override
    public int getTradeId() {
        return trade_id;
    }

    public long getAppCaseId() {
        return app_case_id;
    }

    @Override
    public long getForeman() {
        return foreman;
    }

    @Override
    public int getNewsflash_allowed() {
        return newsflash_allowed;
    }

    /**
     * Matches SubJobsite.id against sub_jobsite_id; a zero or unmatched id gives "".
     */
    public String getSubJobSiteName() {
        SubJobsite subjobsite = new Select()
                .from(SubJobsite.class)
                .where("id = ?", sub_jobsite_id)
                .executeSingle();

        if (subjobsite == null) {
            return "";
        } else {
            return subjobsite.getName();
        }
    }

    /**
     * Resolves building, then jobsite id, then Jobsite, then its timezone; any exception along
     * that chain, such as from a missing row, leaves the default "UTC".
     */
    public String getTimezone() {
        String timezone = "UTC";
        try {
            timezone = Jobsite.getById(Building.getJobsite_id(this.getBuildingId())).getTimezone();
        } catch (Exception e) {

        }

        return timezone;
    }

    /**
     * Parsing of the stored created text is left to DateFormatter.getDate.
     */
    public Date GetCreatedDate() {
        return DateFormatter.getDate(this.created);

    } //endregion

    public long getSubjobsite_id() {
        return sub_jobsite_id;
    }

    /**
     * Returns "employeeNumber - name" for a positive foreman id and "" for zero or a negative id;
     * a NullPointerException during the user lookups returns the error text instead of
     * propagating.
     */
    public String getForemanName() {
        if (this.getForeman() > 0) {
            try {
                return User.getEmployeeNumberFromId(this.getForeman()) + " - " + User.getUserByIdName(this.getForeman());
            } catch (NullPointerException e) {
                return "** Error while getting User. **";
            }
        } else {
            return "";
        }
    }

    public String getCorrectionDate() {
        return correction_date;
    }

    /**
     * Same "number - name" format for the creator; a NullPointerException during either lookup
     * returns "Inactive user".
     */
    public String getCreatedBy() {
        try {
            return User.getEmployeeNumberFromId(this.getCreatorId()) + " - " + User.getById(this.getCreatorId()).getName();
        } catch (NullPointerException e) {
            return "Inactive user";
        }
    }

    //user detail methods
    public String getAffectedEmployee() {
        // Same format for the affected user, but a failed lookup gives the error text rather than
        // "Inactive user".
        try {
            return User.getEmployeeNumberFromId(this.getAffectedUserId()) + " - " + User.getById(this.getAffectedUserId()).getName();
        } catch (NullPointerException e) {
            return "** Error while getting User. **";
        }
    }

    public String getAffectedEmpNumber() {
        try {
            // Prefixing "" turns the employee number into a String whatever type the lookup
            // returns.
            return "" + User.getEmployeeNumberFromId(this.getAffectedUserId());
        } catch (NullPointerException e) {
            return "** Error while getting User. **";
        }
    }

    /**
     * The name comes from SafetyCode by app_case_sf_code_id; getSfCodeId returns the raw id.
     */
    public String getSfCode() {
        return SafetyCode.getSfCodeNameById(app_case_sf_code_id);
    }

    @Override
    public int getSfCodeId() {
        return app_case_sf_code_id;
    }

    /**
     * Sets status 2, in the row and in this object; unlike closeIssue it does not set is_updated,
     * so the change is not flagged for sync.
     */
    public void close() {
        new Update(Violation.class)
                .set("app_case_status_id = " + 2)
                .where("id = ?", this._id)
                .execute();
        // Updating the field as well lets getAppCaseStatusId report the new status without
        // reloading the object.
        app_case_status_id = 2;
    }

    /**
     * Writes creator_id only in the row whose server id matches; this object's creator_id field
     * keeps its old value until the object is reloaded.
     */
    public void assign(long creatorId) {
        new Update(Violation.class)
                .set("creator_id = ?", creatorId)
                .where("id = ?", this._id)
                .execute();
    }

    //jobsite specific
    public static int getMyViolationsCountByJobsite(int user_id, Long jobsite_id) {
        // Counts one creator's violations at a jobsite, active or not, leaving out rows with
        // is_created = 2. The IS NULL branch is needed because NULL <> 2 is not true in SQL, so
        // rows with no is_created value would otherwise drop out.
        List<Violation> list =
                new Select()
                        .from(Violation.class)
                        .innerJoin(Building.class)
                        .on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                        .where("(Violation.is_created IS NULL OR Violation.is_created <> 2) AND Violation.creator_id = ?", user_id)
                        .execute();

        // The LinkedHashSet drops entries that equals() treats as the same, keeping first-seen
        // order; the size of that set is the count returned.
        LinkedHashSet<Violation> unValue = new LinkedHashSet<>(list);

        return unValue.size();
    }

    public static int getMyViolationsCountLikeByJobsite(int user_id, String like, Long jobsite_id) {
        // Unlike getMyViolationsCountByJobsite this also requires is_active = 1 and a substring
        // match on additional_information; a like of "fire" becomes the pattern "%fire%".
        List<Violation> list =
                new Select()
                        .from(Violation.class)
                        .innerJoin(Building.class)
                        .on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                        .where("(Violation.is_created IS NULL OR Violation.is_created <> 2) AND Violation.creator_id = " + user_id + " AND Violation.additional_information LIKE ? AND Violation.is_active = 1", "%" + like + "%")
                        .execute();

        LinkedHashSet<Violation> unValue = new LinkedHashSet<>(list);

        return unValue.size();
    }

    public static int getRecentViolationsCountByJobsite(Long jobsite_id) {
        // Counts active, non-logged rows whose updated text is on or after the start of today.
        // SQLite date() turns the DateFormatter value into "YYYY-MM-DD" text and the comparison is
        // textual, so it holds for updated values stored year first; if date() cannot parse its
        // input it yields NULL and no row matches.
        List<Violation> list =
                new Select()
                        .from(Violation.class)
                        .innerJoin(Building.class)
                        .on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                        .where("(Violation.is_created IS NULL OR Violation.is_created <> 2) AND Violation.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "') AND Violation.is_active = 1")
                        .execute();

        LinkedHashSet<Violation> unValue = new LinkedHashSet<>(list);

        return unValue.size();
    }

    public static int getRecentViolationsCountLikeByJobsite(String like, Long jobsite_id) {
        // The recent count narrowed further by the same "%like%" substring match on
        // additional_information.
        List<Violation> list =
                new Select()
                        .from(Violation.class)
                        .innerJoin(Building.class)
                        .on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                        .where("(Violation.is_created IS NULL OR Violation.is_created <> 2) AND Violation.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "') AND Violation.additional_information LIKE ? AND Violation.is_active = 1", "%" + like + "%")
                        .execute();

        LinkedHashSet<Violation> unValue = new LinkedHashSet<>(list);

        return unValue.size();
    }

    public static int getAllViolationsCountByJobsite(Long jobsite_id) {
        // Counts every active, non-logged violation at the jobsite.
        List<Violation> list =
                new Select()
                        .from(Violation.class)
                        .innerJoin(Building.class)
                        .on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                        .where("(Violation.is_created IS NULL OR Violation.is_created <> 2) AND Violation.is_active = 1")
                        .execute();

        LinkedHashSet<Violation> unValue = new LinkedHashSet<>(list);

        return unValue.size();
    }

    public static int getAllViolationsCountLikeByJobsite(String like, Long jobsite_id) {
        // The jobsite-wide count narrowed by the "%like%" substring match.
        List<Violation> list =
                new Select()
                        .from(Violation.class)
                        .innerJoin(Building.class)
                        .on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                        .where("(Violation.is_created IS NULL OR Violation.is_created <> 2) AND Violation.additional_information LIKE ? AND Violation.is_active = 1", "%" + like + "%")
                        .execute();

        LinkedHashSet<Violation> unValue = new LinkedHashSet<>(list);

        return unValue.size();
    }

    public static List<Violation> getAllViolationsByJobsite(Long jobsite_id) {
        // Unlike the count methods, this list keeps rows with is_created = 2 and is not
        // deduplicated; rows come sorted by building name.
        List<Violation> list =
                new Select()
                        .all()
                        .from(Violation.class)
                        .innerJoin(Building.class).on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                        .where("Violation.is_active = 1")
                        .orderBy("Building.name ASC")
                        .execute();

        return list;
    }

    public static List<Violation> getViolationsByJobsiteAndAFEmp(Long jobsite_id, Long afuser_id) {
        // Narrows the active jobsite list to violations whose affected user is afuser_id.
        List<Violation> list =
                new Select()
                        .all()
                        .from(Violation.class)
                        .innerJoin(Building.class).on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                        .where("Violation.is_active = 1 AND Violation.affected_user_id=?", afuser_id)
                        .orderBy("Building.name ASC")
                        .execute();

        return list;
    }

    public static List<Violation> getAllRecentViolationsByJobsite(Long jobsite_id) {
        // Active violations updated on or after the start of today, sorted by building name; rows
        // with is_created = 2 are kept.
        return new Select().all().from(Violation.class)
                .innerJoin(Building.class).on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                .where("Violation.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "') AND Violation.is_active=1")
                .orderBy("Building.name ASC").execute();
    }

    public static Violation getById(long id) {
        // Looks up by server id, the column "id".
        return new Select().from(Violation.class).where("id = ?", id).executeSingle();
    }

    public static Violation getBy_Id(long violationId) {
        // Looks up by ActiveAndroid's own row key, the column "_id", which setAppCaseIdFromServer
        // leaves unchanged.
        return new Select().from(Violation.class).where("_id = ?", violationId).executeSingle();
    }

    public static List<Violation> getAllViolationsByTitleByJobsite(String title, Long jobsite_id) {
        // The title is matched as a substring of additional_information, so "" matches every
        // active row at the jobsite.
        List<Violation> list =
                new Select()
                        .from(Violation.class)
                        .innerJoin(Building.class).on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                        .where("Violation.additional_information LIKE ? AND Violation.is_active = 1", "%" + title + "%")
                        .execute();

        return list;
    }


    //all
    public static List<Violation> getAllViolationsByJobsite(int filter, int creator_id, int show_overdue, int show_open, int show_closed, int sort, String search, Long jobsite_id) {
        // Takes the filter clause and order from generateFilterAndOrder; inactive rows and rows
        // with is_created = 2 are then dropped and duplicates removed as in the count methods.
        String[] values = generateFilterAndOrder(filter, creator_id, show_overdue, show_open, show_closed, sort);
        List<Object> args = new ArrayList<>();
        // The LIKE is appended only for a non-null, non-empty search, so args holds either nothing
        // or one pattern; jobsite_id is bound separately in the join.
        if (search != null && !search.equals("")) {
            values[0] += " AND Violation.additional_information LIKE ?";
            args.add("%" + search + "%");
        }

        List<Violation> list = new Select()
                .from(Violation.class)
                .innerJoin(Building.class).on("Violation.building_id=Building.id AND Building.jobsite_id=?", jobsite_id)
                .where(values[0] + " AND Violation.is_active = 1 AND (Violation.is_created IS NULL OR Violation.is_created <> 2)", args.toArray()).orderBy(values[1]).execute();

        LinkedHashSet<Violation> unValue = new LinkedHashSet<>(list);

        return new ArrayList<>(unValue);
    }

    //filtering and sorting list
    /**
     * Accepts Integers as final form parameters
     *
     * @return String[2] where 1st element is filter and 2nd element is order by
     */
    public static String[] generateFilterAndOrder(Integer... params) {

        // Expects at least six values in the order filter, creator id, show overdue, show open,
        // show closed, sort. For example (0, 7, 0, 1, 1, 2) yields the clause
        // "Violation.creator_id = 7 AND  Violation.app_case_status_id IN(1,2)" and the order
        // "Violation.app_case_status_id ASC".
        List<String> displayS = new ArrayList<String>();
        String where = "";

        //add time filter
        switch (params[0]) {
            // Filter 0 limits rows to params[1] as creator and filter 1 to rows updated since the
            // start of today, while any other value adds no condition; each case ends in "AND " so
            // the status clause appended next joins onto it.
            case 0://My Issues
                where = "Violation.creator_id = " + params[1] + " AND ";
                break;
            case 1://Recent Issues
                where += "Violation.updated >= date('" + DateFormatter.begginingOfCurrentDate() + "') AND ";
                Log.i("WHERE", "DATE");
                break;
            default:
                //do nothing
                break;
        }

        where += " Violation.app_case_status_id IN(";

        // Flags equal to 1 add statuses 3, 1 and 2 in that order; with no flag set the list stays
        // empty and the clause ends as "IN()".
        if (params[2] == 1)
            displayS.add("3");

        if (params[3] == 1)
            displayS.add("1");

        if (params[4] == 1)
            displayS.add("2");

        // A comma goes before every entry except the first, so open and closed give "1,2".
        for (int i = 0; i < displayS.size(); i++) {
            if (i != 0)
                where += ",";
            where += displayS.get(i);
        }

        where += ")";

        //add sort order
        String orderby = "";

        // Sorts 0 and 1 both order by building name and 2 orders by status; any other value leaves
        // orderby as "".
        switch (params[5]) {
            case 0:
            case 1:
                orderby = "Building.name ASC";
                break;
            case 2:
                orderby = "Violation.app_case_status_id ASC";
                break;
        }

        String[] values = {where, orderby};
        return values;
    }


    /**
     * Joins the Jobsites table through Building to any Violation on this building and takes the
     * first row; "" when nothing matches, for instance when no stored violation references the
     * building.
     */
    public String getJobsiteName() {
        Jobsite jobsite =
                new Select()
                        .all()
                        .from(Jobsite.class)
                        .innerJoin(Building.class)
                        .on("Jobsites.id = Building.jobsite_id")
                        .innerJoin(Violation.class)
                        .on("Violation.building_id=Building.id")
                        .where("Building.id = ?", getBuildingId())
                        .executeSingle();
        if (jobsite != null) {
            return jobsite.getName();
        } else {
            return "";
        }
    }

    /**
     * Uses the buildingId argument, not this object's building; a matching row is required, since
     * a null jobsite makes the getId call throw.
     */
    @Override
    public long getJobsiteId(long buildingId) {
        Jobsite jobsite =
                new Select()
                        .all()
                        .from(Jobsite.class)
                        .innerJoin(Building.class)
                        .on("Jobsites.id = Building.jobsite_id")
                        .innerJoin(Violation.class)
                        .on("Violation.building_id=Building.id")
                        .where("Building.id = ?", buildingId)
                        .executeSingle();
        return jobsite.getId();
    }

    /**
     * Because of the inner join with Violation, the building is found only while some stored
     * violation references it; otherwise the result is "".
     */
    public String getBuildingName() {
        Building building =
                new Select()
                        .all()
                        .from(Building.class)
                        .innerJoin(Violation.class)
                        .on("Building.id = Violation.building_id")
                        .where("Building.id = ?", building_id)
                        .executeSingle();

        if (building != null) {
            return building.getName();
        } else {
            return "";
        }
    }


    /**
     * Same join as getJobsiteName, but it returns the Jobsite itself, or null when nothing
     * matches.
     */
    public Jobsite getJobsite() {
        Jobsite jobsite =
                new Select()
                        .all()
                        .from(Jobsite.class)
                        .innerJoin(Building.class)
                        .on("Jobsites.id = Building.jobsite_id")
                        .innerJoin(Violation.class)
                        .on("Violation.building_id=Building.id")
                        .where("Building.id = ?", getBuildingId())
                        .executeSingle();

        return jobsite;
    }

    /**
     * Requires a Trade with this trade_id that a stored violation references; without one, trade
     * is null and getName throws a NullPointerException.
     */
    public String getTradeName() {
        Trade trade = new Select()
                .all()
                .from(Trade.class)
                .innerJoin(Violation.class).on("Trade.id = Violation.trade_id")
                .where("Trade.id = ?", trade_id)
                .executeSingle();
        return trade.getName();
    }

    /**
     * Takes the highest server id through "id DESC", or 0 when the table is empty.
     */
    public static long getLastId() {
        Violation item;

        item = new Select().from(Violation.class)
                .orderBy("id DESC")
                .executeSingle();

        long id = 0L;
        if (item != null) {
            id = item.get_id();
        }
        return id;
    }

    public boolean getIsRecent() {
        // Matches by server id, so it checks the stored updated value rather than the in-memory
        // field.
        List<Violation> issues =
                new Select()
                        .from(Violation.class)
                        .where("updated >= date('" + DateFormatter.begginingOfCurrentDate() + "') AND id = ?", _id)
                        .execute();
        // Returns true when the row was updated today.
        return issues.size() > 0 ? true : false;
    }

    /**
     * True when any row has is_created = 1, meaning created offline and not yet given its server
     * id by setAppCaseIdFromServer.
     */
    public static boolean issetUnsyncdata() {
        List<Violation> violations =
                new Select()
                        .from(Violation.class)
                        .where("is_created = 1")
                        .execute();

        return violations.size() > 0;
    }

    /**
     * The same is_created = 1 rows as issetUnsyncdata, returned as a list.
     */
    public static List<Violation> getCreatedOffline() {
        List<Violation> issues =
                new Select()
                        .from(Violation.class)
                        .where("is_created = 1")
                        .execute();
        return issues;
    }

    /**
     * Static counterpart of close that also sets is_updated = 1; only the row changes, so objects
     * already loaded keep their old status.
     */
    public static void closeIssue(long id) {
        new Update(Violation.class)
                .set("app_case_status_id = " + 2 + ",is_updated = 1")
                .where("id = ?", id)
                .execute();
    }

    /**
     * Static form of assign; matches on server id and touches no loaded object.
     */
    public static void assignIssue(long id, long creator_id) {
        new Update(Violation.class)
                .set("creator_id = ?", creator_id)
                .where("id = ?", id)
                .execute();
    }

    /**
     * Rows marked 2 by moveToLog, which the count queries and the filtered list leave out.
     */
    public static List<Violation> getAllViolationsFailed() {
        List<Violation> issues =
                new Select()
                        .from(Violation.class)
                        .where("Violation.is_created = 2")
                        .execute();

        return issues;
    }

    /**
     * Orders case-insensitively by building name; each comparison runs a building query for this
     * side and calls o.getBuildingName for the other.
     */
    @Override
    public int compareTo(Issue o) {
        String other = o.getBuildingName();
        return this.getBuildingName().compareToIgnoreCase(other);
    }

    public String getCreatedTime() {
        // Reloads the row by server id and returns its stored created value rather than this
        // object's field.
        Violation nv = Violation.getById(this.get_id());
        return nv.getCreated();
    }

    /**
     * Matches by app_case_id, so every row sharing this case id is marked, not only this object's
     * row.
     */
    public void moveToLog() {
        new Update(Violation.class)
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

    /**
     * Rewrites the row's id and app_case_id to case_id and sets is_created to 0, matching on the
     * old _id. This object's fields keep their old values, so instance methods that match id = _id
     * find no row until the object is reloaded.
     */
    @Override
    public void setAppCaseIdFromServer(long case_id) {
        new Update(Violation.class).set("id = ?,app_case_id = ?,is_created = 0", case_id, case_id).where("id = ?", _id).execute();
    }

    /**
     * Violations have no coaching provider, so this Issue method yields null.
     */
    @Override
    public String getCoachingProvider() {
        return null;
    }

    /**
     * Returns a fixed label, not row data.
     */
    @Override
    public String toString() {
        return "Violation";
    }
}
