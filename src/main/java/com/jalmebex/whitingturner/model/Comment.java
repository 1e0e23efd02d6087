/*
 * Stores case comments locally, keyed by a unique server id, with the text kept Base64-encoded and
 * decoded by getComment. saveInLocal writes a row with raw SQL. When is_created is 1,
 * getUnsyncComments lists that row until deleteCaseFromDraft clears the flag. Other queries list
 * the active comments for a case, all comments, or the highest id.
 */
package com.jalmebex.whitingturner.model;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This is the model to manage the Comments on the database and do operations on it.
 */
@Table(name = "comments",id="_id")
public class Comment extends Model {
    /**
     * Unique with REPLACE, so a row saved with an id already present overwrites the old one.
     */
    @Column(name = "id",onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("id")
    private long _id;

    @Column(name = "created")
    @SerializedName("created")
    private String created;

    @Column(name = "updated")
    @SerializedName("updated")
    private String updated;

    @Column(name = "report_type_id")
    @SerializedName("report_type_id")
    private int report_type_id;

    @Column(name = "user_id")
    @SerializedName("user_id")
    private long user_id;

    @Column(name = "comment")
    @SerializedName("comment")
    private String comment;

    @Column(name = "app_case_id")
    @SerializedName("app_case_id")
    private long app_case_id;

    @Column(name = "is_active")
    @SerializedName("is_active")
    private int is_active;

    /**
     * Local-only flag with no SerializedName; 1 puts a comment in getUnsyncComments and 0 drops it
     * from that list.
     */
    @Column(name = "is_created")
    private int is_created;

    public Comment() {
        super();
    }

    /**
     * Takes an int id and an int app_case_id, widened into long fields; is_created stays 0.
     */
    public Comment(int id, String created, String updated, int report_type_id, long user_id, String comment, int app_case_id, int is_active) {
        _id = id;
        this.created = created;
        this.updated = updated;
        this.report_type_id = report_type_id;
        this.user_id = user_id;
        this.comment = comment;
        this.app_case_id = app_case_id;
        this.is_active = is_active;
    }

    /**
     * Numeric values are joined straight into the SQL; only the comment text is bound as a
     * parameter. 'NOW()' is stored as literal text, not as a time.
     */
    public static void saveInLocal(long guid, long userId, String actualComment,int reportTypeId, long caseId, int is_created) {
        // INSERT OR REPLACE on the unique id column means saving with an existing guid replaces
        // that comment. actualComment is stored as passed and getComment Base64-decodes it, so it
        // should already be encoded.
        SQLiteUtils.execSql("INSERT OR REPLACE INTO comments(id,is_active,updated,created,comment,app_case_id,report_type_id,user_id,is_created) values ("+ guid +",1,'NOW()', 'NOW()',?," + caseId +","+ reportTypeId + ", " + userId + "," + is_created + ")", new Object[]{actualComment});
    }

    public static List<Comment> getCommentsForCaseWithId(long caseId){
        // Only the active rows of the given case; no ordering is set.
        return new Select().from(Comment.class)
                .where("app_case_id = ? AND is_active = 1", caseId)
                .execute();
    }

    public long get_id() {
        return _id;
    }

    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }

    public int getReport_type_id() {
        return report_type_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public int getIs_active() {
        return is_active;
    }

    public String getComment() {
        // Base64 decode, then a String in the platform default charset.
        byte[] decodedBytes = Base64.decode(comment, Base64.DEFAULT);
        return new String(decodedBytes);
    }
    public long getApp_case_id() {
        return app_case_id;
    }

    public static List<Comment> getAll() {
        return new Select().all().from(Comment.class) .execute();
    }

    public static long getLastId()
    {
        // Highest server id first; expects the table to hold at least one comment.
        Comment last = new Select().from(Comment.class)
                .orderBy("id DESC").executeSingle();
        return last.get_id();
    }

    public static List<Comment> getUnsyncComments()
    {
        return new Select().from(Comment.class)
                .where("is_created = ?", 1)
                .execute();
    }

    public static void deleteCaseFromDraft(long commentId) {
        // Only clears is_created; the row stays, so getCommentsForCaseWithId still returns it.
        new Update(Comment.class).set("is_created = 0").where("id = ?", commentId).execute();

    }
}
