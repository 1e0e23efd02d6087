/*
 * Stores files attached to draft cases in the draft_attachment table through ActiveAndroid, with
 * one row per file path keyed by app_case_id. saveDraft splits a comma-separated path list into
 * rows using raw SQL inserts. getAttachmentFromIssue reads those rows back for one case, and
 * checkImageExist lets callers test whether a stored path still exists on disk.
 */
package com.jalmebex.whitingturner.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@Table(name = "draft_attachment")

public class DraftAttachment extends Model {
    @Column(name = "_id")
    private long id;

    @Column(name = "app_case_id")
    private long app_case_id;

    @Column(name = "file")
    private String file;

    public DraftAttachment(){
        super();
    }

    public DraftAttachment(long id, long app_case_id, String file)
    {
        this.id = id;
        this.app_case_id = app_case_id;
        this.file = file;
    }

    /**
     * @return the file
     */
    public String getFile() {
        return file;
    }

    /**
     * @return the app_case_id
     */
    public long getApp_case_id() {
        return app_case_id;
    }
    /**
     * Returns every attachment row, with no filter by case.
     */
    public static List<DraftAttachment> getAllDraftCases()
    {
        return new Select().from(DraftAttachment.class).execute();
    }
    public static boolean checkImageExist(String path)
    {
        if( new File(path).exists() )
        {
            return true;
        }
        return false;
    }
    public static void saveDraft(long app_case_id,String files)
    {
        // Each comma-separated piece becomes its own row, so "a.jpg,b.jpg" gives two inserts with
        // the same app_case_id. String.split drops trailing empty pieces, and a null files string
        // throws.
        List<String> items = Arrays.asList(files.split(","));
        for ( String itm: items ) {
            SQLiteUtils.execSql("INSERT INTO draft_attachment(app_case_id, file) VALUES(?, ?)", new Object[]{app_case_id, itm});

        }
    }

    public static List<DraftAttachment> getAttachmentFromIssue(long app_case_id) {
        return new Select().from(DraftAttachment.class).where("app_case_id = ?",app_case_id).execute();
    }
}
