/*
 * Stores files attached to an issue, linking each to its case through app_case_id and keeping the
 * server id in the _id column. getFile turns relative server paths into full URLs. setLocalPath
 * and getLocalPath record and read where a copy sits on the device.
 */
package com.jalmebex.whitingturner.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents a file attached to an Issue.
 */

@Table(name = "attachments")
public class Attachment extends Model {

    /**
     * Server id, held in a column named _id; this table declares no id= name and this column has
     * no unique constraint.
     */
    @Column(name = "_id")
    @SerializedName("id")
    private long id;

    @Column(name = "created")
    @SerializedName("created")
    private String created;

    @Column(name = "file")
    @SerializedName("file_url")
    private String file;

    /**
     * app_case_id and local_url have no SerializedName, so Gson leaves them for local code to set.
     */
    @Column(name = "app_case_id")
    private long app_case_id;

    @Column(name = "user_id")
    @SerializedName("uploader_id")
    private long user_id;

    @Column(name = "local_url")
    private String local_url;

    public Attachment(){
        super();
    }

    public Attachment(long id, String created, String file, long case_id, long user_id, String local_url) {
        this.id = id;
        this.created = created;
        this.file = file;
        this.app_case_id = case_id;
        this.user_id = user_id;
        this.local_url = local_url;
    }

    public long getUser_id() {
        return user_id;
    }

    public long get_Id() {
            return id;
    }

    public String getCreated() {
            return created;
    }

    public String getFile() {
        // A path starting with "files" gets the base from the ws.files.uri system property, or a
        // built-in default, put straight in front with no separator added. For example,
        // "files/a.jpg" becomes base + "files/a.jpg". Other paths are returned as they are.
        if (file.startsWith("files")) {
            return System.getProperty("ws.files.uri", "https://app.example/") + file;
        }
        else
            return file;
    }

    public String getFilePath() {return file;}
    public long getApp_case_id() {
            return app_case_id;
    }

    public void setApp_case_id(long app_case_id) {
        this.app_case_id = app_case_id;
    }

    public static Attachment getAttachmentById(long id) {
        return new Select().from(Attachment.class)
                    .where("_id = ?", id)
                    .executeSingle();
    }

    public static List<Attachment> getAttachmentFromIssue(long appcaseId) {
        return new Select().from(Attachment.class)
                .where("app_case_id = ?", appcaseId)
                .execute();
    }

    public String getLocal_url() { return this.local_url; }

    public void setLocalPath(String path) {
        // Writes straight to the database, matching on server id; the local_url field of this
        // object is not changed.
        new Update(Attachment.class).set("local_url = ?", path).where("_id = ?", this.id).execute();
    }

    public static String getLocalPath(long id) {
        // Expects a row with this id to exist, and reads the local_url of the first match.
        Attachment a = new Select().from(Attachment.class).where("_id = ?", id).executeSingle();
        return a.getLocal_url();
    }
}
