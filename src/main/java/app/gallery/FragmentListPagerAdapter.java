/*
 * Serves a caller-supplied list of fragments to a view pager, so page index i shows the fragment
 * at index i and the page count equals the list size.
 */
package app.gallery;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 *  Pager adapter that pages through a fixed list of fragments.
 */



public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so getCount and getItem reflect later changes to the caller's list; the
     * context argument is not kept.
     */
    ArrayList<Fragment> fragments;
     public FragmentListPagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;

    }



    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);


    }



    @Override
    public int getCount() {
        return fragments.size();
    }
}
