package com.jalmebex.whitingturner.helpers;

import com.jalmebex.whitingturner.Issue;

import java.util.Comparator;

/**
 * Sorts Issues by building name.
 */

public class IssueBuildingComparator implements Comparator<Issue> {

    @Override
    public int compare(Issue std1, Issue std2) {
        // Compares the raw building names with String.compareTo, so ordering is case-sensitive and
        // a null name on the first issue throws.
        return std1.getBuildingName().compareTo(std2.getBuildingName());
    }
}
