package com.jalmebex.whitingturner.model;

/**
 * A read-only set of display strings for one incident, filled once by the constructor.
 */
public class IncidentDetail {

    private long id;
    private String title;
    private String type_incident;
    private String jobsite;
    private String status;
    private String building;
    private String osga;
    private String trade;
    private String incidentDate;
    private String reported_date;
    private String is_affected_party_in_tz;
    private String affected_person_name;
    private String affected_company_name;
    private String is_person_responsible_damage;
    private String responsible_contractor_name_damage;
    private String responsible_person_name_damage;
    private String created;
    private String createdBy;
    private String platform;
    private String additionalInfo;
    private long appCaseId;

    public IncidentDetail(long id, String title, String type_incident, String jobsite, String status, String building,
                          String osga, String trade, String incidentDate, String reported_date,
                          String is_affected_party_in_tz, String affected_person_name, String affected_company_name,
                          String is_person_responsible_damage, String responsible_contractor_name_damage,
                          String responsible_person_name_damage, String created, String createdBy, String platform,
                          String additionalInfo, long appCaseId) {
        this.id = id;
        this.title = title;
        this.type_incident = type_incident;
        this.jobsite = jobsite;
        this.status = status;
        this.building = building;
        this.osga = osga;
        this.trade = trade;
        this.incidentDate = incidentDate;
        this.reported_date = reported_date;
        this.is_affected_party_in_tz = is_affected_party_in_tz;
        this.affected_person_name = affected_person_name;
        this.affected_company_name = affected_company_name;
        this.is_person_responsible_damage = is_person_responsible_damage;
        this.responsible_contractor_name_damage = responsible_contractor_name_damage;
        this.responsible_person_name_damage = responsible_person_name_damage;
        this.created = created;
        this.createdBy = createdBy;
        this.platform = platform;
        this.additionalInfo = additionalInfo;
        this.appCaseId = appCaseId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType_incident() {
        return type_incident;
    }

    public String getJobsite() {
        return jobsite;
    }

    public String getStatus() {
        return status;
    }

    public String getBuilding() {
        return building;
    }

    public String getOsga() {
        return osga;
    }

    public String getTrade() {
        return trade;
    }

    public String getIncidentDate() {
        return incidentDate;
    }

    public String getReported_date() {
        return reported_date;
    }

    public String getIs_affected_party_in_tz() {
        return is_affected_party_in_tz;
    }

    public String getaffected_person_name() {
        return affected_person_name;
    }

    public String getaffected_company_name() {
        return affected_company_name;
    }

    public String getIs_person_responsible_damage() {
        return is_person_responsible_damage;
    }

    public String getresponsible_contractor_name_damage() {
        return responsible_contractor_name_damage;
    }

    public String getresponsible_person_name_damage() {
        return responsible_person_name_damage;
    }

    public String getCreated() {
        return created;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public long getAppCaseId() {
        return appCaseId;
    }
}
