/*
 * Shows one help page by inflating the layout resource id handed to newInstance and passing the
 * inflated view tree through Util.robotizeCondensed. The id lives only in mResource, so
 * onSaveInstanceState stores it under KEY_RESOURCE and onCreate reads it back when the fragment is
 * recreated.
 */
package com.evbeto.android.cinema.help;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbeto.android.cinema.Util;

public final class HelpFragment extends Fragment {

    public static final String KEY_RESOURCE = "resource";

    public static HelpFragment newInstance(int resource) {
        HelpFragment fragment = new HelpFragment();
        // The id goes straight into the field, not into fragment arguments. On recreation, only
        // the saved-state bundle restores it, and without that bundle mResource stays at its
        // default 0.
        fragment.mResource = resource;
        return fragment;
    }

    private int mResource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_RESOURCE)) {
                mResource = savedInstanceState.getInt(KEY_RESOURCE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(
                mResource,
                null);
        Util.robotizeCondensed(getActivity(), layout);
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RESOURCE, mResource);
    }
}
