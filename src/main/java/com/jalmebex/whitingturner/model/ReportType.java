/*
 * Keeps report types in the report_type table via ActiveAndroid, loaded from JSON by Gson under
 * matching names. The type name is stored Base64-encoded, and getReport_type and toString decode
 * it with the platform default charset on every call. Static helpers fetch the active types or a
 * single row by server id, and getEmptyReportType returns a shared placeholder with id 0.
 */
package com.jalmebex.whitingturner.model;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "report_type", id = "_id")
public class ReportType extends Model{

    /**
     * Holds the server id, separate from the _id primary key. With REPLACE on conflict, re-saving
     * a downloaded type overwrites its row.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public int _id;

    @Column(name = "report_type")
    @SerializedName("report_type")
    public String report_type;

    @Column(name = "updated")
    @SerializedName("updated")
    public String updated;

    @Column(name = "is_active")
    @SerializedName("is_active")
    public int is_active;

    private static ReportType empty_report_type;

    public ReportType() {

    }

    public ReportType(int _id, String report_type, String updated, int is_active) {
        this._id = _id;
        this.report_type = report_type;
        this.updated = updated;
        this.is_active = is_active;
    }

    public static List<ReportType> getAll()
    {
        // Only rows with is_active = 1 are returned, ordered by the encoded text.
        return new Select().all().from(ReportType.class)
                .where("is_active = 1").orderBy("report_type ASC").execute();
    }

    public String getUpdated() { return updated;  }

    public int getIs_active()
    {
        return is_active;
    }

    public int get_id()
    {
        return _id;
    }

    public String getReport_type()
    {
        byte[] data = Base64.decode(report_type, Base64.DEFAULT);
        return new String(data);
    }

    public static ReportType getById(int _id)
    {
        // ActiveAndroid's executeSingle gives null when no row has this id.
        return new Select().from(ReportType.class).where("id = ? ",
                _id).executeSingle();
    }

    @Override
    public String toString()
    {
        byte[] data = Base64.decode(report_type, Base64.DEFAULT);
        return new String(data);
    }

    public static ReportType getEmptyReportType(){
        if (empty_report_type == null)
            empty_report_type = new ReportType(0,"","",0);
        return empty_report_type;
    }
}
