package com.jalmebex.whitingturner;

/**
 * One of the four case types offered by the new-report form; the spinner shows its name.
 */
public class ReportCategory {

    private int id;
    private String name;

    public ReportCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
