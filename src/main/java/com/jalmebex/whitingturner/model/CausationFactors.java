/*
 * Maps causation factor lookup rows with Base64-encoded text, unique by server id. Queries give
 * the active factors, one factor by server id, or only its decoded text. getEmptyCausation shares
 * one placeholder.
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
 * This is the model to manage the Causation Factors on the database and do operations on it.
 */
@Table(name = "causationfactors",id="_id")
public class CausationFactors extends Model {

    /**
     * Unique with REPLACE, so a repeated server id overwrites the earlier row on save.
     */
    @Column(name = "id",onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("id")
    public int _id;

    @Column(name = "causation_factor")
    @SerializedName("causation_factor")
    public String causation_factor;

    @Column(name = "is_active")
    @SerializedName("is_active")
    public int is_active;

    @Column(name = "updated")
    @SerializedName("updated")
    public String updated;

    private static CausationFactors empty_causation;

    public CausationFactors() {
        super();
    }

    public CausationFactors(int id, String causation_factor, int is_active, String updated) {
        super();
        this._id = id;
        this.causation_factor = causation_factor;
        this.is_active = is_active;
        this.updated = updated;
    }

    public static List<CausationFactors> getAll() {
        // Orders by the local row key _id from the table declaration, not by the server id column
        // or the text.
        return new Select().all().from(CausationFactors.class).where("is_active = 1")
                .orderBy("_id ASC").execute();
    }


    public int getIs_active() {
        return is_active;
    }

    public String getUpdated() {
        return updated;
    }

    public int get_id() {
        return _id;
    }

    public String getCausation_factor() {
        // Decodes the Base64 text; the bytes become a String in the platform default charset.
        byte[] decodedBytes = Base64.decode(causation_factor, Base64.DEFAULT);
        return new String(decodedBytes);
    }

    public static CausationFactors getById(int id) {
        return new Select().from(CausationFactors.class).where("id = ? ", id).executeSingle();
    }

    /**
     * An id of -1 returns an empty string without querying, and the Long is unboxed for this test.
     * An id with no matching row also gives an empty string.
     */
    public static String getCausationName(Long id){
        if (id == -1)
            return "";
        CausationFactors temp = new Select().from(CausationFactors.class).where("id = ? ", id).executeSingle();
        if(temp != null)
            return temp.getCausation_factor();
        return "";

    }

    /**
     * Created on first call with id 0 and inactive; later calls return that same instance.
     */
    public static CausationFactors getEmptyCausation(){
        if (empty_causation == null)
            empty_causation = new CausationFactors(0,"",0,"");
        return empty_causation;
    }

    @Override
    public String toString() {
        byte[] decodedBytes = Base64.decode(causation_factor, Base64.DEFAULT);
        return new String(decodedBytes);
    }
}
