/*
 * Holds the display strings for one violation's detail view; they are set once through the
 * constructor and read back through getters, with no setters. Only getCorrectionDate reshapes its
 * value, cutting a date-time down to its date.
 */
package com.jalmebex.whitingturner.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViolationDetail {
    private long id;
    private String title;
    private String correctionDate;
    private String jobsite;
    private String building;
    private String floor;
    private String employee;
    private String foreman;
    private String trade;
    private String osga;
    private String additionalInfo;
    private String createdBy;
    private String subjobsite;
    private String priority;
    private String timezone;
    private String created;
    private String updated;
    private int contractorId;
    private String platform;

    /**
     * The parameters take timezone before priority, and because both are Strings a swapped call
     * still compiles, so arguments must follow this order.
     */
    public ViolationDetail(long id, String title, String correctionDate, String jobsite, String building, String floor, String employee,
                           String foreman, String trade, String osga, String additionalInfo, String createdBy, String subjobsite,String timezone, String priority, String created, String updated, int contractorId, String platform) {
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


    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" text and keeps only the "yyyy-MM-dd" part, so a value with a
     * time of day comes back as its date alone; text that fails to parse leaves "".
     */
    public String getCorrectionDate() {

        String correction_date = "";
        try {
            Date setDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(correctionDate);
            correction_date = new SimpleDateFormat("yyyy-MM-dd").format(setDate);
        } catch (ParseException e) {

        }

        // Formatting with "%s" returns the same text, so the result is either the reformatted date
        // or "".
        return String.format("%s", correction_date);
    }

    public String getJobsite() {
        return jobsite;
    }

    public String getBuilding() {
        return building;
    }

    public String getEmployee() {
        return employee;
    }

    public String getForeman() {
        return foreman;
    }

    public String getTrade() {
        return trade;
    }

    public String getOsga() { return osga; }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getSubjobsite() {
        return subjobsite;
    }

    public String getFloor() {
        return floor;
    }

    public String getPriority() {
        return priority;
    }

    public String getCreated() { return created; }

    public String getUpdated() {
        return updated;
    }

    public int getContractorId() {
        return contractorId;
    }

    public String getPlatform() {
        return platform;
    }
}
