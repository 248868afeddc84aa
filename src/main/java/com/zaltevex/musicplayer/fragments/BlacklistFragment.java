/*
 * Lists every blacklist entry stored in the host SettingsActivity's DAO session in a vertical
 * RecyclerView and sets the screen title on each resume. The adapter receives the empty-state text
 * view along with the list, and opening the screen is logged through the activity.
 */
package com.zaltevex.musicplayer.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.SettingsActivity;
import com.zaltevex.musicplayer.adapters.BlacklistAdapter;
import com.zaltevex.musicplayer.models.BlacklistEntry;

import java.util.List;

/**
 * Settings fragment showing the blacklist
 */
public final class BlacklistFragment extends Fragment {

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_blacklist, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        TextView emptyView = (TextView) rootView.findViewById(R.id.emptyStateText);
        // A new DefaultItemAnimator is set so that the add and remove durations below apply to it.
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(getResources()
                .getInteger(android.R.integer.config_shortAnimTime));
        recyclerView.getItemAnimator().setRemoveDuration(getResources()
                .getInteger(android.R.integer.config_shortAnimTime));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The host must be a SettingsActivity, or this cast throws.
        SettingsActivity activity = (SettingsActivity) getActivity();
        // All entries load synchronously while the view is created, so the list is complete before
        // the adapter is attached.
        List<BlacklistEntry> list = activity.getDaoSession().blacklistDao.loadAll();
        recyclerView.setAdapter(new BlacklistAdapter(activity, list, emptyView));
        activity.logSelectContent("blacklist_opened", "settings_item");
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.blacklist));
    }
}
