/*
 * Read-only holder for one recognition record: the constructor sets every field once and the
 * getters return them, with no setters. All values except id and contractorId are kept as strings.
 * Only getCorrectionDate changes what it returns, cutting the stored timestamp down to its date
 * part.
 */
package com.jalmebex.whitingturner.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecognitionDetail
{

	private long id;
	private String title;
	private String correctionDate;
	private String jobsite;
	private String building;
	private String employee;
	private String foreman;
	private String trade;
	private String osga;
	private String additionalInfo;
	private String createdBy;
	private String subjobsite;
	private String timezone;
	private String floor;
	private String priority;
	private String created;
	private String updated;
	private int contractorId;
	private String platform;

	/**
	 * Argument order is not field order: floor comes right after building. Seventeen of the
	 * nineteen parameters are Strings, so swapped arguments still compile and end up in the wrong
	 * field.
	 */
	public RecognitionDetail(long id, String title, String correctionDate, String jobsite, String building,
							 String floor, String employee, String foreman, String trade, String osga, String additionalInfo,
							 String createdBy, String subjobsite, String timezone, String priority, String created,
							 String updated, int contractorId, String platform)
	{
		this.id = id;
		this.title = title;
		this.correctionDate = correctionDate;
		this.jobsite = jobsite;
		this.building = building;
		this.employee = employee;
		this.foreman = foreman;
		this.trade = trade;
		this.osga = osga;
		this.additionalInfo = additionalInfo;
		this.createdBy = createdBy;
		this.subjobsite = subjobsite;
		this.timezone = timezone;
		this.floor = floor;
		this.priority = priority;
		this.created = created;
		this.updated = updated;
		this.contractorId = contractorId;
		this.platform = platform;
	}

	public long getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Parses the stored value as a date plus a time to the second, then formats only the
	 * year-month-day part. A value without the time part fails to parse and gives an empty string
	 * instead of an exception.
	 */
	public String getCorrectionDate()
	{
		String mTime = "";
		try
		{
			// Both formatters are created on each call, so no SimpleDateFormat instance is shared
			// between threads.
			DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = f.parse(correctionDate);
			mTime = new SimpleDateFormat("yyyy-MM-dd").format(d);
		}
		catch (ParseException e)
		{}

		return String.format("%s", mTime);
	}

	public String getJobsite()
	{
		return jobsite;
	}

	public String getBuilding()
	{
		return building;
	}

	public String getEmployee()
	{
		return employee;
	}

	public String getForeman()
	{
		return foreman;
	}

	public String getTrade()
	{
		return trade;
	}

	public String getOsga()
	{
		return osga;
	}

	public String getAdditionalInfo()
	{
		return additionalInfo;
	}

	public String getCreatedBy()
	{
		return createdBy;
	}

	public String getSubjobsite()
	{
		return subjobsite;
	}

	public String getFloor()
	{
		return floor;
	}

	public String getPriority()
	{
		return priority;
	}

	public String getCreated()
	{
		return created;
	}

	public String getUpdated()
	{
		return updated;
	}

	public int getContractorId()
	{
		return contractorId;
	}

	public String getPlatform()
	{
		return platform;
	}
}
