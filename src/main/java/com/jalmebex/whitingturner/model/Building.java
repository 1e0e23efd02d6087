/*
 * Maps buildings with Base64-encoded names, each tied to a jobsite and keyed by a unique server
 * id. Queries return active buildings ordered by name, either all of them or those for one
 * jobsite. Static helpers look up the jobsite id or the decoded name of a building from its server
 * id.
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
 * This is the model to manage the Buildings on the database and do operations on it.
 */

@Table(name = "building",id="_id")
public class Building extends Model {

    /**
     * Server id stored as an int and unique with REPLACE; get_id widens it to long.
     */
    @Column(name = "id",onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("id")
    public int _id;

    @Column(name = "name")
    @SerializedName("name")
    public String name;

    @Column(name = "jobsite_id")
    @SerializedName("jobsite_id")
    public long jobsite_id;

    @Column(name = "is_active")
    @SerializedName("is_active")
    public int is_active;

    @Column(name = "updated")
    @SerializedName("updated")
    public String updated;

    private static Building empty_building;

    public Building() {
        super();
    }

    /**
     * The int jobsite_id is widened into the long field.
     */
    public Building(int id, String name, int jobsite_id, int is_active, String updated) {
        super();
        this._id = id;
        this.name = name;
        this.jobsite_id = jobsite_id;
        this.is_active = is_active;
        this.updated = updated;
    }

    public static List<Building> getAll() {
        // Ordering by name sorts the encoded text, not the decoded names.
        return new Select().all().from(Building.class).where("Building.is_active = 1").orderBy("name ASC").execute();
    }

    public static List<Building> getBuildingsForJobsite(long jobsiteId){
        return new Select().all().from(Building.class).where("Building.is_active = 1 AND Building.jobsite_id = ?", jobsiteId).orderBy("name ASC").execute();
    }

    public static Building getById(int id) {
        return new Select().from(Building.class).where("id = ? ", id).executeSingle();
    }

    public long get_id() {
        return _id;
    }

    public String getName() {
        // Base64 decode, then bytes to String in the platform default charset.
        byte[] decodedBytes = Base64.decode(name, Base64.DEFAULT);

        return new String(decodedBytes);
    }

    public int getIs_active() {
        return is_active;
    }

    public String getUpdated() {
        return updated;
    }

    public long getJobsite_id() {
        return jobsite_id;
    }

    /**
     * Also returns 0 when no building has this server id.
     */
    public static long getJobsite_id(long id) {
        Building bld = new Select().all().from(Building.class).where("id = ?", id).executeSingle();
        if(bld != null)
            return bld.getJobsite_id();
        return 0;
    }

    /**
     * Returns the decoded name, or an empty string when no row matches the id.
     */
    public static String getBuildinNameById(Long id) {
        Building bld = new Select().all().from(Building.class).where("id = ?", id ).executeSingle();
        if(bld != null)
            return bld.getName();
        return "";
    }

    @Override
    public String toString() {
        byte[] decodedBytes = Base64.decode(name, Base64.DEFAULT);

        return new String(decodedBytes);
    }

    /**
     * Lazily built placeholder with id 0, jobsite 0 and inactive; each call returns the same
     * shared instance.
     */
    public static Building getEmptyBuilding(){
        if (empty_building == null)
            empty_building = new Building(0,"",0,0, "");
        return empty_building;
    }
}
