package com.jalmebex.whitingturner.helpers;

import com.jalmebex.whitingturner.Issue;

import java.util.Comparator;

/**
 * Sorts Issues by Issue number.
 */

public class IssueNumberComparator implements Comparator<Issue> {

    @Override
    public int compare(Issue std1, Issue std2) {
        // An id of zero on either side makes the pair equal. The ids are compared as numbers,
        // highest first, so 10 sorts before 9.
        if (std2.get_id() != 0 && std1.get_id() != 0)
            return Long.compare(std2.get_id(), std1.get_id());
        else
            return 0;
    }
}
