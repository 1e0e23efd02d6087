package com.jalmebex.whitingturner.helpers;

import com.jalmebex.whitingturner.Issue;

import java.util.Comparator;

/**
 * Sorts Issues by Issue number.
 */

public class IssueNumberComparator implements Comparator<Issue> {

    @Override
    public int compare(Issue first, Issue second) {
        // An id of zero on either side makes the pair equal. The ids are compared as numbers,
        // highest first, so 10 sorts before 9.
        if (second.get_id() != 0 && first.get_id() != 0)
            return Long.compare(second.get_id(), first.get_id());
        else
            return 0;
    }
}
