/*
 * Maps the locally stored user profile row, filled from JSON by Gson. Getters expose the person's
 * identity and contact fields, and a role check decides access to newsflash items. getById finds a
 * row by server id, and getOne returns whichever single row the query yields first.
 */
package com.jalmebex.whitingturner.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

@Table(name = "profile", id = "_id")
public class Profile extends Model {

	@Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	@SerializedName("id")
	public long _id;

	@Column(name = "user_name")
	@SerializedName("user_name")
	public String _userName;

	@Column(name = "first_name")
	@SerializedName("first_name")
	public String _firstName;

	@Column(name = "last_name")
	@SerializedName("last_name")
	public String _lastName;

	@Column(name = "company_name")
	@SerializedName("company_name")
	public String _companyName;

	@Column(name = "email")
	@SerializedName("email")
	public String _email;

	@Column(name = "phone")
	@SerializedName("phone")
	public String _phone;

	@Column(name = "division")
	@SerializedName("division")
	public String _division;

	@Column(name = "employee_number")
	@SerializedName("employee_number")
	public String _employeeNumber;

	@Column(name = "role")
	@SerializedName("role")
	public String role;
	
	/**
	 * Has no setter in this class, so its value comes only from the database row or from Gson.
	 */
	@Column(name = "mobile_incremental_id")
	@SerializedName("mobile_incremental_id")
	private long mobile_incremental_id;
	
	public long getMobile_incremental_id() {
		return mobile_incremental_id;
	}

	public Profile() {
	}

	/**
	 * Copies each argument into its field. profile_id goes into the server id field, not into
	 * Model's row key.
	 */
	public Profile(long profile_id, String userName, String firstName, String lastName, String companyName,
			String email, String phone, String division, String employeeNumber, String role) {
		_id = profile_id;
		_userName = userName;
		_firstName = firstName;
		_lastName = lastName;
		_companyName = companyName;
		_email = email;
		_phone = phone;
		_division = division;
		_employeeNumber = employeeNumber;
		this.role = role;
		this.mobile_incremental_id = mobile_incremental_id;
	}

	public static Profile getById(int id) {
		return new Select().from(Profile.class).where("id = ? ", id).executeSingle();
	}

	/**
	 * Uses no ORDER BY, so when several profiles are stored, SQLite picks which one comes back. An
	 * empty table gives null.
	 */
	public static Profile getOne() {
		return new Select().from(Profile.class).limit(1).executeSingle();
	}

	public long get_id() {
		return _id;
	}

	public String get_userName() {
		return _userName;
	}

	public String get_firstName() {
		return _firstName;
	}

	public String get_lastName() {
		return _lastName;
	}

	public String get_companyName() {
		return _companyName;
	}

	public String get_email() {
		return _email;
	}

	public String get_phone() {
		return _phone;
	}

	public String get_division() {
		return _division;
	}

	public String get_employeeNumber() {
		return _employeeNumber;
	}

	public String getRole() {
		return role;
	}
	
	/**
	 * Exactly four role strings return true. Any other role, including an empty string, returns
	 * false. getRole is called once for each comparison.
	 */
	public boolean canViewNewsflash_allowed(){
		
		// The role match is exact and case-sensitive. A null role matches none of them.
		return ("admin".equals(getRole()) || "wt safety personnel".equals(getRole()) || "wt executive manager".equals(getRole()) || "system admin".equals(getRole()));
	}
}
