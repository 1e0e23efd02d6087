/*
 * Stores report topics in the report_topic table through ActiveAndroid, with fields filled from
 * JSON by Gson under the same names. Topic text is kept Base64-encoded and is decoded on each read
 * by getReport_topic and toString. The static queries return the active rows or one row by server
 * id, and getEmptyReportTopic hands out one shared placeholder with id 0.
 */
package com.jalmebex.whitingturner.model;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "report_topic", id = "_id")
public class ReportTopic extends Model
{

    /**
     * Server id, kept apart from ActiveAndroid's own _id key. The unique REPLACE rule makes saving
     * a row with a known id overwrite the old row.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public int _id;

    @Column(name = "report_topic")
    @SerializedName("report_topic")
    public String report_topic;

    @Column(name = "is_active")
    @SerializedName("is_active")
    public int is_active;

    @Column(name = "updated")
    @SerializedName("updated")
    public String updated;

    private static ReportTopic empty_report_topic;

    public ReportTopic()
    {

    }

    public ReportTopic(int _id, String report_topic, int is_active, String updated)
    {
        this._id = _id;
        this.report_topic = report_topic;
        this.is_active = is_active;
        this.updated = updated;
    }

    public static List<ReportTopic> getAll()
    {
        // Sorting is done on the stored Base64 text, not on the decoded topic names.
        return new Select().all().from(ReportTopic.class)
                .where("is_active = 1").orderBy("report_topic ASC").execute();
    }

    public int getIs_active()
    {
        return is_active;
    }

    public String getUpdated()
    {
        return updated;
    }

    public int get_id()
    {
        return _id;
    }

    public String getReport_topic()
    {
        byte[] data = Base64.decode(report_topic, Base64.DEFAULT);
        return new String(data);
    }

    public static ReportTopic getById(int _id)
    {
        return new Select().from(ReportTopic.class).where("id = ? ",
                _id).executeSingle();
    }

    @Override
    public String toString()
    {
        byte[] data = Base64.decode(report_topic, Base64.DEFAULT);
        return new String(data);
    }

    public static ReportTopic getEmptyReportTopic(){
        // Created on first use and then reused, so every caller shares one instance and its public
        // fields.
        if (empty_report_topic == null)
            empty_report_topic = new ReportTopic(0,"",0,"");
        return empty_report_topic;
    }
}
