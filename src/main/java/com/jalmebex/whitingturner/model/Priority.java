/*
 * Maps rows of the priority table, also filled from JSON by Gson, where the display name is stored
 * as Base64 text and decoded whenever it is read. Static queries find a row by server id or list
 * the active rows in sort order. A single placeholder instance, built on first request, stands in
 * where no priority applies.
 */
package com.jalmebex.whitingturner.model;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "priority", id = "_id")
public class Priority extends Model {

	/**
	 * Built on the first call to getEmptyPriority and handed to every later caller as the same
	 * object.
	 */
	private static Priority empty_priority;

	@Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	@SerializedName("id")
	public int _id;

	@Column(name = "priority")
	@SerializedName("priority")
	public String priority;

	@Column(name = "is_active")
	@SerializedName("is_active")
	public int is_active;

	@Column(name = "updated")
	@SerializedName("updated")
	public String updated;

	@Column(name = "created")
	@SerializedName("created")
	public String created;

	@Column(name = "sortorder")
	@SerializedName("sortorder")
	public int sortorder;

	public Priority() {
	}

	public Priority(int priority_id, String _priority, int is_active, String _updated, String _created, int sortorder) {
		_id = priority_id;
		priority = _priority;
		this.is_active = is_active;
		updated = _updated;
		created = _created;
		this.sortorder = sortorder;
	}

	public static List<Priority> getAll() {

		// Keeps only rows with is_active exactly 1, lowest sortorder first.
		return new Select().all().from(Priority.class).where("is_active = 1").orderBy("sortorder ASC").execute();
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

	public String getPriority() {
		// The column holds Base64 text. Decoding gives the bytes of the readable name, which are
		// turned into a String with the platform default charset.
		final byte[] data = Base64.decode(priority, Base64.DEFAULT);
		return new String(data);
	}
	
	public static Priority getById(int id){
		return new Select().from(Priority.class).where("id = ? ",id ).executeSingle();
	}
	
	public static String getPriorityName(Long priority_id){
		// -1 means no priority and returns an empty name without querying. An id with no matching
		// row also gives an empty name.
		if(priority_id == -1){
			return "";
		}
		
		Priority priority = new Select().from(Priority.class).where("id = ? ",priority_id ).executeSingle(); 
		
		if (priority != null)
			return priority.getPriority();
		else {
			return "";
		}
	}
	@Override
	public String toString() {
		final byte[] data = Base64.decode(priority, Base64.DEFAULT);
		return new String(data);
	}

	public static Priority getEmptyPriority(){
		if (empty_priority == null){
			empty_priority = new Priority(0,"",0,"","",0);
		}
		
		return empty_priority;
	}
}
