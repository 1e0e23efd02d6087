/*
 * Orders issues by the created value's own compareTo, with the arguments swapped so larger values
 * come first.
 */
package com.jalmebex.whitingturner.helpers;

import com.jalmebex.whitingturner.Issue;

import java.util.Comparator;

/**
 * Sorts Issues by created date, newest first.
 */

public class IssueLastUpdatedComparator implements Comparator<Issue> {

    @Override
    public int compare(Issue first, Issue second) {
        // A missing date on either side counts as a tie.
        if (second.GetCreatedDate()!= null && first.GetCreatedDate()!= null)
            return second.GetCreatedDate().compareTo(first.GetCreatedDate());
        else
            return 0;
    }
}
