package com.jalmebex.whitingturner;

/**
 * A row of ListIssueTypeAdapter: the header group it falls under and its status
 * ("open", "closed" or "overdue").
 */
public class IssueOLD {

    private String group;
    private String status;

    public IssueOLD(String group, String status) {
        this.group = group;
        this.status = status;
    }

    public String getGroup() {
        return group;
    }

    public String getStatus() {
        return status;
    }
}
