/*
 * Combines several issue comparators into one ordering. It tries each comparator in the order
 * given and returns the first non-zero result, so later comparators only break ties left by
 * earlier ones.
 */
package com.jalmebex.whitingturner.helpers;

import com.jalmebex.whitingturner.Issue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Compares multiple issues in using different sort functions.
 */
public class IssueComparator implements Comparator<Issue> {

    private List<Comparator<Issue>> listComparators;

    @SafeVarargs
    public IssueComparator(Comparator<Issue>... comparators) {
        this.listComparators = Arrays.asList(comparators);
    }

    @Override
    public int compare(Issue o1, Issue o2) {
        for (Comparator<Issue> comparator : listComparators) {
            int result = comparator.compare(o1,o2);
            if (result != 0) {
                return result;
            }
        }
        // Every comparator tied, or none were given.
        return 0;
    }
}
