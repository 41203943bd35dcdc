/*
 * Supplies a `ViewPager` with fragments from a list given at construction. A null list is replaced
 * by an empty one, which makes the page count 0.
 */
package com.fenrivia.electrician.question.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenrivia.electrician.question.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        if (fragments == null)
            this.fragments = new ArrayList<BaseFragment>();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The stored instance itself is returned, so the same list entry is handed back for that
        // position.
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when their count matches the fragment count. Otherwise the
        // `PagerAdapter` default title is returned.
        if (titles != null && titles.size() == fragments.size()) return titles.get(position);
        return super.getPageTitle(position);
    }

}
