/*
 * Keeps queued case actions in the draft_cases table, each row holding a case id, a case type and
 * an update kind. Rows are added with raw SQL in saveDraft and read back all at once or by update
 * kind. ActiveAndroid's row id, mapped to the _id column, identifies a row for getLastId and both
 * delete methods.
 */
package com.jalmebex.whitingturner.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import java.util.List;

@Table(id = "_id", name = "draft_cases")
public class DraftCase extends Model {
	
	/**
	 * The TYPE_ constants come in two groups that reuse the values 1 to 3, so a number alone does
	 * not tell which group it belongs to.
	 */
	public static final int TYPE_VIOLATION = 1;
	public static final int TYPE_RECOGNITION = 2;
	public static final int TYPE_INCIDENT = 3;
    public static final int TYPE_OBSERVATION = 4;

	public static final int TYPE_REASSIGN= 1;
	public static final int TYPE_CLOSE= 2;
	public static final int TYPE_ATTACHMENT= 3;
	
	private int _id;
	
	@Column(name = "app_case_id")
	private long app_case_id;
	
	@Column(name = "app_case_type")
	private int app_case_type;
	
	@Column(name = "app_case_update")
	private int app_case_update;
	
	public DraftCase(long app_case_id, int app_case_type, int app_case_update) {
		super();
		this.app_case_id = app_case_id;
		this.app_case_type = app_case_type;
		this.app_case_update = app_case_update;
	}

	public DraftCase()
	{
		super();
	}
	
	/**
	 * Takes the row with the highest _id, so it returns 0 when the table is empty and otherwise
	 * the newest row id narrowed to int.
	 */
	public static int getLastId() {
		DraftCase lastDraft = new Select().from(DraftCase.class).orderBy("_id DESC").executeSingle();
		if(lastDraft != null)
		{
			return lastDraft.getId().intValue();
		}
		return 0;
	}

	/**
	 * @return the _id
	 */
	public int get_id() {
		return _id;
	}

	/**
	 * @return the app_case_id
	 */
	public long getApp_case_id() {
		return app_case_id;
	}

	/**
	 * @return the app_case_type
	 */
	public int getApp_case_type() {
		return app_case_type;
	}

	/**
	 * @return the app_case_update
	 */
	public int getApp_case_update() {
		return app_case_update;
	}
	
	public static List<DraftCase> getAllDraftCases()
	{
		return new Select().from(DraftCase.class).execute();
	}
	
	public static List<DraftCase> getAllDraftCasesWithUpdateId(int updateId)
	{
		return new Select().from(DraftCase.class)
				.where("app_case_update = ?", updateId)
				.execute();
	}

    public static void saveDraft(long app_case_id,int app_case_type,int app_case_update)
    {
        // All three values are numbers, so the concatenated statement holds only digits and
        // commas; the row is written without going through Model.save.
        SQLiteUtils.execSql("INSERT INTO draft_cases(app_case_id,app_case_type,app_case_update) VALUES("+app_case_id+","+app_case_type+","+app_case_update+")");
    }

    public static void deleteDraft(long app_case_id)
    {
        // Matches on the row id column _id, not on the app_case_id column.
        new Delete().from(DraftCase.class).where("_id = ?",app_case_id).execute();
    }

    /**
     * Counts rows whose app_case_update is 4, a value that none of the update constants above
     * holds.
     */
    public static int getCountOfLogCases(){
        List<DraftCase> items = new Select().from(DraftCase.class)
                .where("app_case_update = 4")
                .execute();

        return items.size();
    }

    public void deleteCaseFromDraft(){
        new Delete().from(DraftCase.class).where("_id = ?",getId()).execute();
    }
}
