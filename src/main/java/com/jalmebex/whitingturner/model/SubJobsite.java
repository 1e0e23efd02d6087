/*
 * Stores sub-jobsite rows in the subjobsite table via ActiveAndroid, each tied to a jobsite
 * through jobsite_id. Unlike the Base64 lookup models, name is kept as plain text and toString
 * returns it unchanged. Queries return every active row or the active rows of one jobsite, and
 * getEmptySubJobsite supplies a shared placeholder with id 0 and an empty name.
 */
package com.jalmebex.whitingturner.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "subjobsite", id = "_id")
public class SubJobsite extends Model
{

    public SubJobsite() {

    }

    /**
     * Server id as a long. It is unique with REPLACE, so re-saving a known id overwrites its row
     * instead of adding another.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public long _id;

    @Column(name = "is_active")
    @SerializedName("is_active")
    private int is_active;

    @Column(name = "updated")
    @SerializedName("updated")
    private String updated;

    @Column(name = "name")
    @SerializedName("name")
    private String name;

    @Column(name = "jobsite_id")
    @SerializedName("jobsite_id")
    public long jobsite_id;

    private static SubJobsite empty_subjobsite;

    public SubJobsite(long _id, int is_active, String updated, String name, long jobsite_id)
    {
        this._id = _id;
        this.is_active = is_active;
        this.updated = updated;
        this.name = name;
        this.jobsite_id = jobsite_id;
    }

    public static List<SubJobsite> getAll()
    {
        // No ordering is requested, so rows come back in whatever order SQLite returns them.
        return new Select().all().from(SubJobsite.class)
                .where("is_active = 1").execute();
    }

    public static List<SubJobsite> getAllByJobsite(Long jobsiteId)
    {
        return new Select().all().from(SubJobsite.class)
                .where("is_active = 1 AND jobsite_id = ?",jobsiteId).execute();
    }

    /**
     * Boxes the stored long into a Long, matching the Long parameters of getById and
     * getAllByJobsite.
     */
    public Long get_id()
    {
        return _id;
    }

    public int getIs_active()
    {
        return is_active;
    }

    public String getUpdated()
    {
        return updated;
    }

    public String getName()
    {
        return name;
    }

    public long getJobsite_id()
    {
        return jobsite_id;
    }

    public static SubJobsite getById(Long _id)
    {
        return new Select().from(SubJobsite.class).where("id = ? ",
                _id).executeSingle();
    }

    @Override
    public String toString()
    {
        return name;
    }

    public static SubJobsite getEmptySubJobsite(){

        // Lazily created once and then shared by every caller.
        if (empty_subjobsite == null)
            empty_subjobsite = new SubJobsite(0,0,"","",0);
        
        return empty_subjobsite;
    }
}
