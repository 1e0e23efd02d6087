package com.jalmebex.whitingturner;

/**
 * A row of a type tab's menu: its label, a tag, and the number of records it stands for.
 */
public class ListIssueTab {

    private String category;
    private String tag;
    private int records;

    public ListIssueTab(String category, String tag, int records) {
        this.category = category;
        this.tag = tag;
        this.records = records;
    }

    public String getCategory() {
        return category;
    }

    public String getRecordsString() {
        return String.valueOf(records);
    }
}
