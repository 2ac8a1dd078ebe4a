/*
 * Reads the country string array and shows one label per entry in a plain ListView. A tap puts
 * that entry's name and code into the activity result and finishes the hosting activity.
 */
package com.meituan.passport.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meituan.passport.R;

/**
 * The list of countries and regions with their calling codes; picking one ends the screen with
 * the code (extra "country_code") and name (extra "country_name").
 */
public class NewSelectCountryCodeFragment extends Fragment {

    /**
     * Builds any fragment class through its public no-argument constructor. A class without one,
     * or an abstract class, throws IllegalArgumentException wrapping the cause.
     */
    public static Fragment newInstance(Class<? extends Fragment> fragmentClass) {
        try {
            return fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final String[] countries = getResources().getStringArray(R.array.passport_country_codes);
        String[] labels = new String[countries.length];
        for (int i = 0; i < countries.length; i++) {
            // Each entry must have the form "name|code". The label is the name, two spaces, a plus
            // and the code, so "Name|86" shows as "Name  +86".
            String[] parts = countries[i].split("\\|");
            labels[i] = parts[0] + "  +" + parts[1];
        }
        ListView list = new ListView(getContext());
        list.setId(R.id.passport_country_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position indexes countries directly, since the labels were built in the
            // same order. The entry is split again rather than kept from the first pass.
            String[] parts = countries[position].split("\\|");
            Intent result = new Intent().putExtra("country_name", parts[0]).putExtra("country_code", parts[1]);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        });
        return list;
    }
}
