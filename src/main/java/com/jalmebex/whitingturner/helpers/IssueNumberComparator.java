package com.jalmebex.whitingturner.helpers;

import com.jalmebex.whitingturner.Issue;

import java.util.Comparator;

/**
 * Sorts Issues by Issue number.
 */

public class IssueNumberComparator implements Comparator<Issue> {

    @Override
    public int compare(Issue std1, Issue std2) {
        // An id of zero on either side makes the pair equal. The ids are compared as text, newest
        // first, so 9 sorts before 10 because "9" is greater than "10".
        if (std2.get_id() != 0 && std1.get_id() != 0)
            return ( ""+std2.get_id()).compareTo( ""+std1.get_id());
        else
            return 0;
    }
}
