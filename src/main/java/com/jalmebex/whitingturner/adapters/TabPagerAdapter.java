package com.jalmebex.whitingturner.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalmebex.whitingturner.IRefreshCallback;
import com.jalmebex.whitingturner.views.TabHome;
import com.jalmebex.whitingturner.views.TabIncidents;
import com.jalmebex.whitingturner.views.TabObservations;
import com.jalmebex.whitingturner.views.TabRecognitions;
import com.jalmebex.whitingturner.views.TabViolations;

/**
 * Holds the five issue tabs of Observations: the home list of all types at position 0, then
 * observations, recognitions, incidents and violations. Only the home tab takes the refresh
 * callback.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    IRefreshCallback _callback;
    TabHome tabHome;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the callback for a home tab made later and hands it at once to the home tab that
     * already exists, so it may be called before or after the pages are built.
     */
    public void SetRefreshCallback(IRefreshCallback callback) {
        _callback = callback;
        if (tabHome != null) {
            tabHome.SetRefreshCallback(callback);
        }
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0 :
                return TabHome.newInstance();
            case 1 :
                return TabObservations.newInstance();
            case 2 :
                return TabRecognitions.newInstance();
            case 3 :
                return TabIncidents.newInstance();
            case 4 :
                return TabViolations.newInstance();

            default:
                // getCount fixes the number of pages at 5, so this branch is never reached by the
                // pager.
                return null;

        }
    }

    /**
     * getItem runs only for pages the fragment manager does not hold yet; a home tab restored by
     * the manager comes through here as well, so both kinds get the callback.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof TabHome) {
            tabHome = (TabHome) item;
            if (_callback != null) {
                tabHome.SetRefreshCallback(_callback);
            }
        }
        return item;
    }

    @Override
    public int getCount() {
        // This must stay in step with the cases in getItem and getPageTitle.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Home";
            case 1:
                return "Observations";
            case 2:
                return "Recognitions";
            case 3:
                return "Incidents";
            case 4:
                return "Violations";

        }
        return null;
    }
}
