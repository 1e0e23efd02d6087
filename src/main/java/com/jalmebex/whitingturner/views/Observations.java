/*
 * Hosts the tabbed lists: a ViewPager backed by TabPagerAdapter, with a PagerSlidingTabStrip as
 * its tab bar. Each time a page is selected, the matching tab list reloads for the job site stored
 * in preferences, filtered by HomeActivity.filterMenuWith when that is set. A refresh callback may
 * be given before or after the view is built and reaches the pager adapter either way. viewchange
 * and mainpage swap the tab strip for two progress texts and back.
 */
package com.jalmebex.whitingturner.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.jalmebex.whitingturner.IRefreshCallback;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.adapters.ListCustomAdapter;
import com.jalmebex.whitingturner.adapters.TabPagerAdapter;

public class Observations extends Fragment {

	private SharedPreferences pref;
	private Context mContext;
	public PagerSlidingTabStrip tabs;
	private InputMethodManager imm;
	private ViewGroup viewContainer;
	private View rootView;
	private HomeActivity parentActivity;
	private ListView lstOpciones;
	private ListCustomAdapter mAdapter;
	ViewPager pager = null;
	public TextView progressText;
	public TextView noteText;
	private IRefreshCallback _callback;
	TabPagerAdapter pagerAdapter;

	/**
	 * Keeps the callback for onCreateView to pass to a later adapter and forwards it at once if
	 * the adapter already exists, so calling this before or after onCreateView both work.
	 */
	public void SetRefreshCallback(IRefreshCallback callback)
	{
		_callback = callback;
		if(pagerAdapter != null)
		{
			pagerAdapter.SetRefreshCallback(callback);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_observations,
				container, false);
		// The context comes from the container, and the cast below requires it to be a
		// HomeActivity.
		this.mContext = container.getContext();
		this.viewContainer = container;
		this.imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		this.pref = mContext.getSharedPreferences(
				"WhitingTurnerPreferences",
				Context.MODE_PRIVATE);
		// Throws ClassCastException when the container's context is not a HomeActivity.
		this.parentActivity = (HomeActivity) this.mContext;

		ViewPager categoriesPager = (ViewPager) rootView.findViewById(R.id.pager);
		// Keeps two pages on each side alive, so neighbouring tabs are not rebuilt on every swipe.
		categoriesPager.setOffscreenPageLimit(2);

		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

		pagerAdapter.notifyDataSetChanged();
		categoriesPager.setAdapter(pagerAdapter);

		if(_callback != null)
			pagerAdapter.SetRefreshCallback(_callback);

		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		// The strip takes its tabs from the pager's adapter, so the adapter must be set first.
		tabs.setViewPager(categoriesPager);

		progressText = (TextView) rootView.findViewById(R.id.progresstext);
		noteText = (TextView) rootView.findViewById(R.id.notetext);
		// Both texts start hidden; viewchange is what shows them.
		progressText.setVisibility(View.GONE);
		noteText.setVisibility(View.GONE);

		// Set on the tab strip, which relays the pager's page changes to this listener.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// Read on every selection, so a job-site change takes effect on the next tab
				// switch; 0 when none is stored.
				Long jobSiteId = pref.getLong("jobsite",0L);

				Log.i("PAGE",String.valueOf(position));
				// Positions 0 and 1 both refresh TabObservations; 2, 3 and 4 refresh recognitions,
				// incidents and violations; any other position does nothing.
				switch(position){
					case 0:
						if(HomeActivity.filterMenuWith != "") {
							TabObservations.filterListWith(HomeActivity.filterMenuWith, jobSiteId);
						}else{
							TabObservations.updateList(jobSiteId);
						}
						break;
					case 1:
						if(HomeActivity.filterMenuWith != "") {
							TabObservations.filterListWith(HomeActivity.filterMenuWith, jobSiteId);
						}else{
							TabObservations.updateList(jobSiteId);
						}
						break;
					case 2:
						if(HomeActivity.filterMenuWith != "") {
							TabRecognitions.filterListWith(HomeActivity.filterMenuWith, jobSiteId);
						}else{
							TabRecognitions.updateList(jobSiteId);
						}
						break;
					case 3:
						if(HomeActivity.filterMenuWith != "") {
							TabIncidents.filterListWith(HomeActivity.filterMenuWith, jobSiteId);
						}else{
							TabIncidents.updateList(jobSiteId);
						}
						break;
					case 4:
						if(HomeActivity.filterMenuWith != "") {
							TabViolations.filterListWith(HomeActivity.filterMenuWith, jobSiteId);
						}else{
							TabViolations.updateList(jobSiteId);
						}
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		Log.i("Ingreso","Observartions");
		super.onCreate(savedInstanceState);
		return this.rootView;
	}

	/**
	 * Hides the tabs and shows the progress and note texts, and mainpage reverses this. Both
	 * methods need onCreateView to have run first, because the views are null before then.
	 */
	public void viewchange() {
		tabs.setVisibility(View.GONE);
		progressText.setVisibility(View.VISIBLE);
		noteText.setVisibility(View.VISIBLE);
	}

	public void mainpage() {
		tabs.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.GONE);
		noteText.setVisibility(View.GONE);
	}
}
