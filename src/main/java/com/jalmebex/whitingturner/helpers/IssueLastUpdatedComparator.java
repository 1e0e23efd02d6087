package com.jalmebex.whitingturner.helpers;

import com.jalmebex.whitingturner.Issue;

import java.util.Comparator;

/**
 * Sorts Issues by created date, newest first.
 */

public class IssueLastUpdatedComparator implements Comparator<Issue> {

    @Override
    public int compare(Issue std1, Issue std2) {
        // If either created date is null the pair counts as equal, so issues without a date keep
        // no defined place in the sort.
        if (std2.GetCreatedDate()!= null && std1.GetCreatedDate()!= null)
            return std2.GetCreatedDate().compareTo(std1.GetCreatedDate());
        else
            return 0;
    }
}
