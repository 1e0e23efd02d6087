/*
 * Stores users in the user table via ActiveAndroid, filled from JSON by Gson under matching names.
 * First and last names are held Base64-encoded. getFirstName and getLastName return them as
 * stored, while getFirst_name, getLast_name, getName, getAFName and toString decode them. Static
 * queries find users by server id or employee number, list active users and foremen, and reach
 * jobsite membership by joining user_jobsite on User.id. Display strings come from toString, which
 * also drives compareTo.
 */
package com.jalmebex.whitingturner.model;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * User Model
 *
 */

@Table(name = "user", id = "_id")
public class User extends Model implements Comparable<User> {

    /**
     * Server id, not ActiveAndroid's _id key. The unique REPLACE rule makes a re-saved user
     * overwrite the row with the same id.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    private long _id;

    @Column(name = "is_active")
    @SerializedName("is_active")
    private int is_active;

    @Column(name = "updated")
    @SerializedName("updated")
    private String updated;

    @Column(name = "role_id")
    @SerializedName("role_id")
    private int role_id;

    @Column(name = "user_name")
    @SerializedName("user_name")
    private String user_name;

    @Column(name = "first_name")
    @SerializedName("first_name")
    private String first_name;

    @Column(name = "last_name")
    @SerializedName("last_name")
    private String last_name;

    @Column(name = "email")
    @SerializedName("email")
    private String email;

    @Column(name = "phone")
    @SerializedName("phone")
    private String phone;

    @Column(name = "division")
    @SerializedName("division")
    private String division;

    @Column(name = "employee_number")
    @SerializedName("employee_number")
    private String employee_number;

    @Column(name = "contractor_id")
    @SerializedName("contractor_id")
    private int contractor_id;

    /**
     * Set to 1 for foremen; every foreman query filters on it.
     */
    @Column(name = "is_foreman")
    @SerializedName("is_foreman")
    private int is_foreman;


    public long get_id() {
        return _id;
    }

    public int getIsActive() {
        return is_active;
    }

    public String getUpdated() {
        return updated;
    }

    public int getRoleId() {
        return role_id;
    }

    public String getUserName() {
        return user_name;
    }

    /**
     * Returns the stored Base64 text unchanged; getFirst_name gives the readable name.
     */
    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getDivision() {
        return division;
    }

    public String getEmployeeNumber() {
        return employee_number;
    }

    public int getContractorId() {
        return contractor_id;
    }

    /**
     * Decodes both names and joins them as first name, then last name, separated by one space.
     */
    public String getName()
    {
        byte[] data = Base64.decode(last_name, Base64.DEFAULT);
        String last = new String(data);
        data = Base64.decode(first_name, Base64.DEFAULT);
        String first = new String(data);
        return first + " " + last;
    }

    /**
     * Gives the employee number followed by the decoded names; for example, number 102 with names
     * First and Last gives 102 - First Last.
     */
    public String getAFName(){
        byte[] data = Base64.decode(last_name, Base64.DEFAULT);
        String last = new String(data);
        data = Base64.decode(first_name, Base64.DEFAULT);
        String first = new String(data);

        return getEmployee_number() + " - " + first + " " + last;
    }


    public User() {

    }

    public User(long _id, int is_active, String updated, int role_id, String user_name, String first_name, String last_name, String email, String phone, String division, String employee_number, int contractor_id, int is_foreman) {
        this._id = _id;
        this.is_active = is_active;
        this.updated = updated;
        this.role_id = role_id;
        this.user_name = user_name;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.phone = phone;
        this.division = division;
        this.employee_number = employee_number;
        this.contractor_id = contractor_id;
        this.is_foreman = is_foreman;
    }

    public int getIs_active() {
        return is_active;
    }

    public int getRole_id() {
        return role_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getFirst_name() {
        byte[] data = Base64.decode(first_name, Base64.DEFAULT);
        return new String(data);
    }

    public String getLast_name() {
        byte[] data = Base64.decode(last_name, Base64.DEFAULT);
        return new String(data);
    }

    public String getEmployee_number() {
        return employee_number;
    }

    public int getContractor_id() {
        return contractor_id;
    }

    public int getIs_foreman() {
        return is_foreman;
    }

    public static User getById(long _id) {
        return new Select().from(User.class).where("id = ?", _id).executeSingle();
    }

    public static User getByEmployeeNumber(String num) {
        return new Select().from(User.class).where("employee_number = ?", num).executeSingle();
    }

    public static List<User> getAll() {
        return new Select().all().from(User.class)
                .where("User.is_active = 1").execute();
    }

    /**
     * Builds the toString names in the order of the query, which sorts on the encoded first_name
     * column.
     */
    public static List<String> getAllEmployees() {

        List<String> employees = new ArrayList<>();

        List<User> users =new Select().from(User.class)
                .where("User.is_active = 1").orderBy("first_name ASC").execute();

        for (int i = 0; i < users.size(); i ++){
            employees.add(users.get(i).toString());
        }
        Collections.sort(users);

        return employees;
    }

    /**
     * Lists active users linked to the jobsite through user_jobsite, each shown as name plus
     * employee number in parentheses, sorted case-insensitively by SortIgnoreCase. A user linked
     * twice to the same jobsite appears twice.
     */
    public static List<String> getAllEmployeesByJobsiteWithBadges(Long jobsiteId){
        List<String > employees = new ArrayList<>();

        List<User> userList =  new Select().from(User.class)
                .innerJoin(UserJobsite.class).on("User.id = user_jobsite.user")
                .where("User.is_active = 1 and user_jobsite.jobsite = ?",jobsiteId)
                .execute();

        for (User user : userList){
            employees.add(user.toString() + " (" + user.employee_number + ")");
        }

        Collections.sort(employees,new SortIgnoreCase());
        return employees;
    }

    /**
     * Orders by toString ignoring case. Users whose stored first name is empty give empty text and
     * sort first.
     */
    @Override
    public int compareTo(User user)
    {
        String s = user.toString();
        return this.toString().compareToIgnoreCase(s);
    }

    @Override
    public String toString()
    {
        byte[] data = Base64.decode(last_name, Base64.DEFAULT);
        String last = new String(data);
        data = Base64.decode(first_name, Base64.DEFAULT);
        String first = new String(data);

        // Tests the stored encoded field, not the decoded text. An empty stored first name gives
        // an empty display string whatever the last name is.
        if ("".equals(first_name)){
            return "";
        }else
            return first + " " + last;
    }

    /**
     * When no row has the id, a fixed error message is returned instead of a name.
     */
    public static String getUserByIdName(long _id) {
        User temp = new Select().from(User.class).where("id = ?", _id).executeSingle();


        return temp != null ?temp.toString(): "Error in accessing user";
    }

    /**
     * Returns 0 when no user has this employee number.
     */
    public static long getIdFromEmployeeNumber(String employee_number) {
        User temp = new Select().from(User.class).where("employee_number = ?", employee_number).executeSingle();
        if (temp == null)
            return 0;
        else
            return temp.get_id();
    }

    /**
     * Binds the number as a long against the employee_number column; gives null when no row
     * matches.
     */
    public static User getuserFromEmployeeNumber(long employee_number) {
        User temp = new Select().from(User.class).where("employee_number = ?", employee_number).executeSingle();
        if (temp == null)
            return null;
        else
            return temp;
    }

    /**
     * Active foremen across all jobsites, in no requested order.
     */
    public static List<User> getAllForeman() {
        return new Select().all().from(User.class)
                .where("is_foreman = 1 AND User.is_active = 1").execute();
    }

    /**
     * Returns null unless the user exists, is a foreman and is active.
     */
    public static User getForemanById(long id) {
        return new Select()
                .from(User.class)
                .where("is_foreman = 1 AND User.is_active = 1 AND id = ?", id)
                .executeSingle();
    }

    /**
     * With no row for the id, executeSingle yields null, and calling getEmployee_number on it
     * throws the declared NullPointerException.
     */
    public static String getEmployeeNumberFromId(long _id) throws NullPointerException{
        return ((User) new Select()
                .from(User.class)
                .where("id = ?", _id)
                .executeSingle())
                .getEmployee_number();
    }

    /**
     * Does not filter on is_active, so inactive users of the contractor are returned too.
     */
    public static List<User> getByContractorId(int contractorId)
    {
        return new Select().from(User.class)
                .where("contractor_id = ?", contractorId)
                .execute();
    }

    /**
     * Checks for a user_jobsite link keyed by this user's server id, not by ActiveAndroid's getId.
     */
    public boolean hasJobsite(Long jobId)
    {
        UserJobsite tmp =  new Select().from(UserJobsite.class)
                .where("user = ? and jobsite = ?", this._id, jobId)
                .executeSingle();
        return (tmp != null);
    }

    public static List<User> getAllForemanWithJobsite(Long jobsiteId) {

        return new Select().all().from(User.class)
                .innerJoin(UserJobsite.class).on("User.id = user_jobsite.user")
                .where("User.is_foreman = 1 AND User.is_active = 1 and user_jobsite.jobsite = ?",jobsiteId).execute();
    }

    /**
     * Compares the argument with the contractor id written as decimal text, ignoring case. Null
     * gives false, and 12 matches the id 12 while 012 or a padded 12 does not.
     */
    public boolean hasContractorMatch(String contractor_id){

        if(contractor_id != null){
            return contractor_id.equalsIgnoreCase(String.valueOf(this.contractor_id));
        }

        return false;
    }

    public boolean isWTPersonnel(){

        return true;

    }

    /**
     * The contractor must be non-null; its get_id value is bound as text against
     * User.contractor_id.
     */
    public static List<User> getAllForemanWithJobsiteAndContractotID(Long jobsiteId, Contractor contractor) {

        String contractorID = String.valueOf(contractor.get_id());

        return new Select().all().from(User.class)
                .innerJoin(UserJobsite.class).on("User.id = user_jobsite.user")
                .where("User.is_foreman = 1 AND User.is_active = 1 and user_jobsite.jobsite = ? and User.contractor_id = ?",jobsiteId,contractorID).execute();
    }

    /**
     * Uses the same join as the foreman query but without the is_foreman filter, so all active
     * linked users of that contractor are returned.
     */
    public static List<User> getAllAffectedEmployeesByJobsiteAndContractorID(Long jobsiteId, Contractor contractor) {

        String contractorID = String.valueOf(contractor.get_id());

        return new Select().from(User.class)
                .innerJoin(UserJobsite.class).on("User.id = user_jobsite.user")
                .where("User.is_active = 1 and user_jobsite.jobsite = ? and User.contractor_id = ?",jobsiteId,contractorID).execute();
    }

    /**
     * Casts both arguments to String, so it suits only string lists; both sides are lower-cased
     * before comparing.
     */
    public static class SortIgnoreCase implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }
    }

    /**
     * Returns the row for the id whatever its is_active value, so callers must check getIs_active
     * themselves.
     */
    public static User getIsUserActive(long _id) {
        return new Select().from(User.class).where("id = ?", _id).executeSingle();
    }
}
