/*
 * Shows the stored user profile as read-only text and hides the options menu's observations group
 * while this fragment is shown. The data comes from Profile.getOne() when the view is created.
 * When no profile exists, the fields keep their layout values. A non-empty stored "msal_token"
 * hides the change-password button.
 */
package com.jalmebex.whitingturner.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.Profile;

public class ProfileDetail extends Fragment {

	private View rootView;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required so onCreateOptionsMenu is called and can hide the observations group.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setUpViews();
		rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		// Must be read before LoadData, which checks the msal_token value.
		prefs = rootView.getContext().getSharedPreferences("WhitingTurnerPreferences", android.content.Context.MODE_PRIVATE);
		LoadData();

		return rootView;
	}

	private void setUpViews() {
	}

	private void LoadData() {
		Profile profileOne = Profile.getOne();

		// Without a profile, nothing is filled in and the button stays visible.
		if (profileOne != null) {
			((TextView) this.rootView.findViewById(R.id.profileEmployee)).setText(String.valueOf(profileOne._employeeNumber));
			((TextView) this.rootView.findViewById(R.id.profileName)).setText(profileOne._firstName + " " + profileOne._lastName);
			((TextView) this.rootView.findViewById(R.id.profileUsername)).setText(String.valueOf(profileOne.get_userName()));
			((TextView) this.rootView.findViewById(R.id.profileEmail)).setText(String.valueOf(profileOne._email));
			((TextView) this.rootView.findViewById(R.id.profilePhone)).setText(String.valueOf(profileOne._phone));
			((TextView) this.rootView.findViewById(R.id.profileRole)).setText(String.valueOf(profileOne.getRole()));
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			if(!prefs.getString("msal_token","").isEmpty()) {
				((Button) this.rootView.findViewById(R.id.change_password_button)).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Hides the observations group for as long as this fragment takes part in the menu.
		menu.setGroupVisible(R.id.observationsmenu, false);
	}
}
