/*
 * Maps the area table through ActiveAndroid and Gson, keeping the server id in a unique id column
 * and the name Base64-encoded; getArea and toString decode it. Static queries return active areas,
 * either all of them or those on one floor, and look one up by server id. getEmptyArea hands out
 * one shared placeholder.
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
 * This is the model to manage the Areas on the database and do operations on it.
 */
@Table(name = "area",id="_id")
public class Area extends Model {
    /**
     * Unique with REPLACE, so saving an area whose server id is already stored replaces that row
     * instead of adding another.
     */
    @Column(name = "id",onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("id")
    public long _id;

    @Column(name = "area")
    @SerializedName("area")
    public String area;

    @Column(name = "is_active")
    @SerializedName("is_active")
    private int is_active;

    @Column(name = "updated")
    @SerializedName("updated")
    private String updated;

    @Column(name = "floor_id")
    @SerializedName("floor_id")
    public int floor_id;

    private static Area empty_area;

    public Area() {
        super();
    }

    public Area(long id, String name, int is_active, String updated, int floor_id) {
        super();
        this._id = id;
        this.area = name;
        this.is_active = is_active;
        this.updated = updated;
        this.floor_id = floor_id;
    }

    /**
     * Only rows with is_active = 1; no ordering is set.
     */
    public static List<Area> getAll() {
        return new Select().all().from(Area.class).where("is_active = 1")
                .execute();
    }

    public Long get_id() {
        return _id;
    }

    public String getArea() {
        // Stored text is Base64; the decoded bytes become a String in the platform default
        // charset.
        byte[] decodedBytes = Base64.decode(area, Base64.DEFAULT);
        return new String(decodedBytes);
    }

    public int getIsActive() {
        return is_active;
    }

    public int getIs_active() {
        return is_active;
    }

    public int getFloor_id() {
        return floor_id;
    }

    public String getUpdated() {
        return updated;
    }

    public int getFloorId() {
        return floor_id;
    }

    /**
     * Matches the server id column, not the local _id key; executeSingle gives the first match, or
     * null when none.
     */
    public static Area getById(Long id) {
        return new Select().from(Area.class).where("id = ? ", id).executeSingle();
    }

    public static List<Area> getAreaForFloor(long floorId){
        return new Select().from(Area.class).where("floor_id = ? AND is_active = 1", floorId).execute();
    }

    @Override
    public String toString(){
        byte[] decodedBytes = Base64.decode(area, Base64.DEFAULT);
        return new String(decodedBytes);
    }

    /**
     * Built lazily with id 0 and inactive; every call returns that same instance, so changes to
     * its public fields reach all callers.
     */
    public static Area getEmptyArea(){
        if (empty_area == null)
            empty_area = new Area(0,"",0,"",0);
        return empty_area;
    }
}
