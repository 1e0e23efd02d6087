/*
 * Compares building name strings with String.compareTo, which is case-sensitive, so uppercase
 * letters sort before lowercase ones.
 */
package com.jalmebex.whitingturner.helpers;

import com.jalmebex.whitingturner.Issue;

import java.util.Comparator;

/**
 * Sorts Issues by building name.
 */

public class IssueBuildingComparator implements Comparator<Issue> {

    @Override
    public int compare(Issue first, Issue second) {
        return first.getBuildingName().compareTo(second.getBuildingName());
    }
}
