/*
 * Maps body-part lookup rows with Base64-encoded names, keyed by a unique server id column. Static
 * queries give the active parts sorted, one part by server id, or one random row. getEmptyBodyPart
 * shares a single placeholder instance.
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
 * This is the model to manage the Body Parts on the database and do operations on it.
 */
@Table(name = "body_part",id="_id")
public class BodyPart extends Model {
    /**
     * REPLACE on conflict means a second save with the same server id overwrites the stored row.
     */
    @Column(name = "id",onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("id")
    public long _id;

    @Column(name = "body_part")
    @SerializedName("body_part")
    public String bodypart;

    @Column(name = "is_active")
    @SerializedName("is_active")
    public int is_active;
    @Column(name = "updated")
    @SerializedName("updated")
    public String updated;


    private static BodyPart empty_body_part;

    public BodyPart() {
        super();
    }
    public static BodyPart getRandom(){
        // ORDER BY RANDOM() picks any row, active or not; an empty table yields null.
        return new Select()
                .from(BodyPart.class)
                .orderBy("RANDOM()")
                .executeSingle();
    }

    public BodyPart(long id, String bodypart, int is_active, String updated) {
        super();
        this.bodypart = bodypart;
        this._id = id;
        this.is_active = is_active;
        this.updated = updated;
    }
    public static List<BodyPart> getAll() {
        // Sorting runs on the stored Base64 text, so the order need not match the alphabetical
        // order of the decoded names.
        return new Select().all().from(BodyPart.class).where("is_active = 1")
                .orderBy("body_part ASC")
                .execute();
    }

    public String getUpdated() {
        return updated;
    }

    public int getIs_active() {
        return is_active;
    }

    public Long get_id() {
        return _id;
    }

    public String getBodypart() {
        // Decodes the stored Base64 text into a String using the platform default charset.
        byte[] decodedBytes = Base64.decode(bodypart, Base64.DEFAULT);
        return new String(decodedBytes);
    }

    public static BodyPart getById(Long id) {
        return new Select()
                .from(BodyPart.class)
                .where("id = ?", id )
                .executeSingle();
    }

    /**
     * Created once with id 0 and inactive; the same object is returned on every call.
     */
    public static BodyPart getEmptyBodyPart(){
        if (empty_body_part == null)
            empty_body_part = new BodyPart(0,"",0,"");
        return empty_body_part;
    }

    @Override
    public String toString() {
        byte[] decodedBytes = Base64.decode(bodypart, Base64.DEFAULT);
        return new String(decodedBytes);
    }
}
