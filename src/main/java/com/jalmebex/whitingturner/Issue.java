package com.jalmebex.whitingturner;

import java.io.Serializable;
import java.util.Date;

/**
 * A case of any type (Violation, Recognition, Observation, Incident, IncidentNew), as the lists,
 * the detail screens, the sync and the upload see it. toString() returns the implementing type's
 * name ("Violation", "Recognition", …), which callers use as the type tag.
 */
public interface Issue extends Serializable, Comparable<Issue> {

    long get_id();

    long getBuildingId();

    String getBuildingName();

    long getJobsiteId(long buildingId);

    String getJobsiteName();

    String getSubJobSiteName();

    String getFloorName();

    int getTradeId();

    String getTradeName();

    long getForeman();

    String getForemanName();

    int getContractorId();

    String getAffectedEmployee();

    String getAffectedEmpNumber();

    int getSfCodeId();

    String getSfCode();

    String getGroup();

    String getAdditionalInformation();

    int getAppCaseType();

    int getAppCaseStatusId();

    int getAppCasePriorityId();

    int getIsActive();

    int getIsCreate();

    int getNewsflash_allowed();

    boolean getIsRecent();

    String getCreatedBy();

    String getCreated();

    String getCreatedTime();

    Date GetCreatedDate();

    String getUpdated();

    String getCorrectionDate();

    String getCoachingProvider();

    String getTimezone();

    String getPlatform();

    void setAppCaseIdFromServer(long appCaseId);

    void close();

    void assign(long userId);

    void moveToLog();
}
