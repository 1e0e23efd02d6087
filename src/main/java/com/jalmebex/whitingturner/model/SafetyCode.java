/*
 * Persists safety codes in the sfCode table through ActiveAndroid. Each row has a Base64-encoded
 * code and description, which getCode and getDescription decode on read. Rows form a tree through
 * parent_id: getParents returns the active top-level rows, and getChildrenForId returns the active
 * rows under one parent. toString joins the decoded code and description for display, compareTo
 * orders by that text ignoring case, and getEmptySafetyCode supplies a shared Select placeholder
 * with id -1.
 */
package com.jalmebex.whitingturner.model;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "sfCode", id = "_id")
public class SafetyCode extends Model implements Comparable<SafetyCode> {

    /**
     * Server id, distinct from ActiveAndroid's _id key. It is unique with REPLACE, so a re-saved
     * code replaces its row.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    private int _id;

    @Column(name = "is_active")
    @SerializedName("is_active")
    private int is_active;

    @Column(name = "updated")
    @SerializedName("updated")
    private String updated;

    @Column(name = "industry_id")
    @SerializedName("industry_id")
    private int industry_id;

    @Column(name = "code")
    @SerializedName("code")
    private String code;

    @Column(name = "description")
    @SerializedName("description")
    private String description;

    /**
     * Id of the parent code; 0 marks a top-level row for getParents.
     */
    @Column(name = "parent_id")
    @SerializedName("parent_id")
    private int parent_id;

    private static SafetyCode empty_safety_code;

    public SafetyCode() {

    }

    public SafetyCode(int _id, int is_active, String updated, int industry_id, String code, String description, int parent_id) {
        this._id = _id;
        this.is_active = is_active;
        this.updated = updated;
        this.industry_id = industry_id;
        this.code = code;
        this.description = description;
        this.parent_id = parent_id;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public int getIndustry_id() {
        return industry_id;
    }

    public void setIndustry_id(int industry_id) {
        this.industry_id = industry_id;
    }

    public String getCode() {
        byte[]data = Base64.decode(code, Base64.DEFAULT);
        return new String(data);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        byte[]data = Base64.decode(description, Base64.DEFAULT);
        return new String(data);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public static List<SafetyCode> getAll()
    {
        // Ordering uses the encoded code column, so it can differ from the order compareTo gives.
        return new Select().from(SafetyCode.class)
                .where("is_active = 1").orderBy("code ASC").execute();
    }

    public static SafetyCode getById(int id)
    {
        return new Select().from(SafetyCode.class).where("id = ?", id).executeSingle();
    }

    /**
     * Matches parent_id against the given id and keeps only active children; no order is applied.
     */
    public static List<SafetyCode> getChildrenForId(Long id)
    {
        return new Select().from(SafetyCode.class).where("parent_id = ? AND is_active = 1",id).execute();
    }

    public static List<SafetyCode> getParents()
    {
        return new Select().from(SafetyCode.class).where("parent_id = 0 AND is_active = 1").execute();
    }

    /**
     * The id must exist, because the executeSingle result is used directly to build the text
     * through toString.
     */
    public static String getSfCodeNameById(int id){
       return new Select().from(SafetyCode.class).where("id = ?", id).executeSingle().toString();
    }

    /**
     * Looks up the row whose own id equals childId, the same row getById returns; its parent's id
     * is in getParent_id.
     */
    public static SafetyCode getParentFromId(int childId){
        return new Select().from(SafetyCode.class).where("id = " + childId).executeSingle();
    }

    @Override
    public int compareTo(SafetyCode safetyCode) {
        String s = safetyCode.toString();
        return this.toString().compareToIgnoreCase(s);
    }

    @Override
    public String toString()
    {
        // The placeholder's code decodes to Select and is shown alone. Any other row shows as code
        // - description; for example, code A1 with description Ladders gives A1 - Ladders.
        if (getCode().equals("Select"))
        {
            return getCode();
        }
        else
        {
            return getCode() + " - " + getDescription();
        }
    }

    public static SafetyCode getEmptySafetyCode(){
        // Code and description are stored encoded, so the decoding getters and toString read back
        // Select just as they would for a downloaded row.
        if (empty_safety_code == null)
            empty_safety_code = new SafetyCode(-1,0,"",0, Base64.encodeToString("Select".getBytes(), Base64.DEFAULT),Base64.encodeToString("Select".getBytes(), Base64.DEFAULT),0);
        return empty_safety_code;
    }
}
