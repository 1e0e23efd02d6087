/*
 * Drawer section About: shows the app's name and the versionName of the installed package, or an
 * empty version line when the package has none.
 */
package com.jalmebex.whitingturner.views;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalmebex.whitingturner.R;

public class About extends Fragment {

    public About() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so onCreateOptionsMenu is called and can hide the observations group.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        String version = "";
        try {
            version = rootView.getContext().getPackageManager()
                    .getPackageInfo(rootView.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (version == null) {
            version = "";
        }

        ((TextView) rootView.findViewById(R.id.aboutAppName)).setText(R.string.app_name);
        ((TextView) rootView.findViewById(R.id.aboutVersion)).setText(
                version.isEmpty() ? "" : getString(R.string.about_version, version));

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.id.observationsmenu, false);
    }
}
