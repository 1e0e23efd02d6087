/*
 * Supplies a two-page tab pager: page 0 shows employees and page 1 shows contractors. Each
 * fragment is built with the refresh callback passed to the constructor. getItem and getPageTitle
 * use the same positions, and getCount fixes the page count at two, so the pager never requests
 * the default branches.
 */
package com.jalmebex.whitingturner.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalmebex.whitingturner.IRefreshCallback;
import com.jalmebex.whitingturner.views.TabContractors;
import com.jalmebex.whitingturner.views.TabEmployee;

import java.util.ArrayList;

public class TabPagerEmployeerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments = new ArrayList<>();
    IRefreshCallback _callback;
    public TabPagerEmployeerAdapter(FragmentManager fm, IRefreshCallback callback) {
        super(fm);
        _callback = callback;
    }

    public void addFragment(Fragment f){
        fragments.add(f);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0 :
                return TabEmployee.newInstance(_callback);
            case 1 :
                return TabContractors.newInstance(_callback);

            default:
                return null;

        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Employees";
            case 1:
                return "Contractors";

        }
        return null;
    }
}
