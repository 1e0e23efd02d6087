/*
 * Maps rows of the ActiveAndroid table injury_type and the matching JSON fields, keeping the name
 * Base64-encoded and decoding it only when read. Static queries return the active rows sorted by
 * the stored encoded text, or a single row by server id. A lazily created shared instance with id
 * 0 serves as an empty placeholder.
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
 *  Model of the injury types; the name is stored Base64-encoded
 *
 */


@Table(name = "injury_type", id = "_id")
public class InjuryType extends Model {

    private static InjuryType empty_injury_type;
    /**
     * Server id, separate from the local row key column _id; saving a row whose id is already
     * stored replaces the old row instead of failing.
     */
    @Column(name = "id", unique = true,
            onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public long _id;
    @Column(name = "injury_type")
    @SerializedName("injury_type")
    public String injury_type;
    @Column(name = "updated")
    @SerializedName("updated")
    public String updated;
    /**
     * Only the value 1 counts as active, since getAll filters on exactly that.
     */
    @Column(name = "is_active")
    @SerializedName("is_active")
    public int is_active;

    public InjuryType() {
    }


    public InjuryType(int id, String injury_type, String updated, int is_active) {
        this._id = id;
        this.injury_type = injury_type;
        this.updated = updated;
        this.is_active = is_active;
    }


    /**
     *  Return the active InjuryType objects from the database, ordered by name
     * @return active injury types
     */
    public static List<InjuryType> getAll() {
        return new Select()
                .all()
                .from(InjuryType.class)
                .where("is_active = 1")
                .orderBy("injury_type ASC")
                .execute();
    }

    public Long get_id() {
        return _id;
    }


    public String getInjury_type() {
        // Decodes the stored Base64 text and builds the string with the platform default charset.
        byte[] decoded = Base64.decode(injury_type, Base64.DEFAULT);
        return new String(decoded);
    }


    public String getUpdated() {
        return this.updated;
    }

    public int getIs_active() {
        return this.is_active;
    }

    /**return the InjuryType which has a given id
     * @param id to be searched
     * @return InjuryType with the id
     */
    public static InjuryType getById(Long id) {
        // Matches the server id column, not the local row key, and yields null when no row
        // matches.
        return new Select()
                .from(InjuryType.class)
                .where("id = ? ", id)
                .executeSingle();
    }

    @Override
    public String toString() {
        // String conversion shows the decoded name rather than the stored Base64 text.
        return getInjury_type();
    }

    public static InjuryType getEmptyInjuryType (){
        // Created on the first call and kept afterwards, so every caller receives the same
        // instance.
        if (empty_injury_type==null){
            empty_injury_type  = new InjuryType(0, "","",0);
        }
        return empty_injury_type;
    }
}
