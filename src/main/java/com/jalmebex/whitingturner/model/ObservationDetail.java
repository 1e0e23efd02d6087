/*
 * ObservationDetail holds the display strings for one observation together with its id and
 * contractor id. All values are set once in the constructor and read through getters. Only
 * getCorrectionDate reshapes its value; every other getter returns the stored field as given.
 */
package com.jalmebex.whitingturner.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ObservationDetail {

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
    private String coachingProvider;
    private String subjobsite;
    private String timezone;
    private String floor;
    private String priority;
    private String created;
    private String updated;
    private int contractorId;
    private String platform;

    /**
     * The parameter order puts floor right after building and employee after floor, which differs
     * from the field declaration order. Callers must follow the parameters.
     */
    public ObservationDetail(long id, String title, String correctionDate, String jobsite, String building, String floor, String employee, String foreman, String trade, String osga,
                             String additionalInfo, String createdBy, String coachingProvider, String subjobsite,
                             String timezone, String priority, String created, String updated, int contractorId, String platform) {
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
        this.coachingProvider = coachingProvider;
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
     * Parses the stored value as "yyyy-MM-dd HH:mm:ss" and returns only the "yyyy-MM-dd" part, so
     * the time of day is dropped. Text that does not fit that pattern makes parse throw
     * ParseException, which is caught, and the method then returns an empty string. New
     * SimpleDateFormat objects are built on each call, so no formatter is shared between calls.
     */
    public String getCorrectionDate() {
      String dateString = "";
        String formatedDate = "";
        try {
            SimpleDateFormat formatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatInput.parse(correctionDate);
            formatedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            //Error parsing correction date
        }
        dateString = String.format("%s", formatedDate);
        return dateString;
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

    public String getOsga() {
        return osga;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }


    public String getCreatedBy() {
        return createdBy;
    }

    public String getCoachingProvider() {
        return coachingProvider;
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

    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }

    public int getContractorId(){
        return contractorId;
    }

    public String getPlatform(){
        return platform;
    }
}
