/*
 * Link rows in user_jobsite that pair a user's server id with a jobsite id; User's join queries
 * and hasJobsite read them, and no uniqueness is declared.
 */
package com.jalmebex.whitingturner.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "user_jobsite")
public class UserJobsite extends Model
{

	@Column(name = "user")
	public long user_id;

	@Column(name = "jobsite")
	public long jobsite_id;

	public UserJobsite()
	{
		super();
	}

	public UserJobsite(long user_id, long jobsite_id)
	{
		this.user_id = user_id;
		this.jobsite_id = jobsite_id;
	}

}
