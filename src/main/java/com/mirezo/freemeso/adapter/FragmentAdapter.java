/*
 * Supplies a ViewPager with pages taken from a list of fragments, creating and storing an empty
 * Fragment for any null entry. Because getItemPosition always answers POSITION_NONE, each
 * notifyDataSetChanged, such as the one in setData, makes the pager rebuild its pages from the
 * current list.
 */
package com.mirezo.freemeso.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment切换
*/
public class FragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> list = new ArrayList<>();

    public FragmentAdapter(@NonNull FragmentManager fm, List<Fragment> list) {
        super(fm);
        // The list is kept as given, not copied, so getItem's replacement of null entries writes
        // into the caller's list.
        this.list = list;
    }

    /**
     * 设置fragment列表
     *
     * @param list
     */
    public void setData(List<Fragment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (list == null) {
            return null;
        }
        Fragment fragment = null;
        if (list.size() > position) {
            fragment = list.get(position);
            if (fragment != null) {
                return fragment;
            }
        }
        // A null entry gets an empty page, stored so the pager is handed the same one again.
        fragment = new Fragment();
        list.set(position, fragment);

        return fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
