/*
 * Maps rows of the ActiveAndroid table jobsites and the matching JSON fields, keeping the name
 * Base64-encoded and decoding it only when read. Two ids coexist: the local row key inherited from
 * Model, and the server id stored in the id column, which every lookup here queries. Static
 * queries return the active jobsites sorted by stored name, one jobsite by server id, or whether a
 * jobsite permits images.
 */
package com.jalmebex.whitingturner.model;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *
 *  Model of the Jobsite; the name is stored Base64-encoded
 *
 */
@Table(name = "jobsites", id = "_id")
public class Jobsite extends Model {

    /**
     * Server id; saving a jobsite whose id is already stored replaces that row.
     */
    @Column(name = "id", unique = true,
            onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public long _id;
    @Column(name = "updated")
    @SerializedName("updated")
    public String updated;
    @Column(name = "is_active")
    @SerializedName("is_active")
    public int is_active;
    @Column(name = "name")
    @SerializedName("name")
    public String name;
    /**
     * Filled from the JSON field photo_allowed; only the value 1 counts as allowed in
     * isImageAllowed.
     */
    @Column(name = "img_allowed")
    @SerializedName("photo_allowed")
    public int img_allowed;
    @Column(name = "newsflash_allowed")
    @SerializedName("newsflash_allowed")
    public int newsflash_allowed;
    @Column(name = "timezone")
    @SerializedName("timezone")
    public String timezone;

    public Jobsite() {
    }

    public Jobsite(long id, String updated, int is_active, String name, int img_allowed, int newsflash_allowed, String timezone) {
        this._id = id;
        this.updated = updated;
        this.is_active = is_active;
        this.name = name;
        this.img_allowed = img_allowed;
        this.newsflash_allowed = newsflash_allowed;
        this.timezone = timezone;
    }

    /**
     *  Return the active Jobsite objects from the database, ordered by name
     * @return active jobsites
     */
    public static List<Jobsite> getAll() {
        return new Select()
                .all()
                .from(Jobsite.class)
                .where("is_active = 1")
                .orderBy("name ASC")
                .execute();
    }


    /**
     * Returns the local row key from Model, not the server id; getIdWS gives the value that
     * getById and isImageAllowed match.
     */
    public long get_id() {
        return getId();
    }

    public long getIdWS() {
        return _id;
    }

    public String getUpdated() {
        return this.updated;
    }

    public int getIs_active() {
        return this.is_active;
    }

    public int getNewsflash_allowed() {
        return newsflash_allowed;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getName() {
        // Decodes the stored Base64 name using the platform default charset.
        byte[] decoded = Base64.decode(name, Base64.DEFAULT);
        return new String(decoded);
    }

    /**return the jobsite with a given id
     * @param id to be searched
     * @return jobsite with the id
     */
    public static Jobsite getById(long id) {
        // Matches the server id column and yields null when no row has that id.
        return new Select()
                .from(Jobsite.class)
                .where("id = ? ", id)
                .executeSingle();
    }

    public static boolean isImageAllowed (long jobsite_id){
        // Same lookup as getById; a missing jobsite counts as not allowing images, and a stored
        // img_allowed of 0 or 2 also gives false, since only 1 passes.
        Jobsite jobsite_buffer = new Select()
                .all()
                .from(Jobsite.class)
                .where("id = ?", jobsite_id)
                .executeSingle();
        if (jobsite_buffer == null)
            return false;
        else
            return jobsite_buffer.img_allowed==1;
    }


    @Override
    public String toString() {
        // String conversion yields the decoded name rather than the stored Base64 text.
        return getName();
    }


}
