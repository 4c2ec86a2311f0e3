package app.gallery;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p;

import java.util.ArrayList;

/**
 *  Pager adapter that pages through a fixed list of fragments.
 */



public class FragmentListPagerAdapter extends p {

    /**
     * Held by reference, so the caller's later edits to the list show through here.
     */
    ArrayList<Fragment> fragments;
     public FragmentListPagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;

    }



    /**
     * Position must be in 0..size-1; ArrayList.get throws IndexOutOfBoundsException otherwise.
     */
    @Override
    public Fragment t(int position) {
        return fragments.get(position);


    }



    @Override
    public int d() {
        return fragments.size();
    }
}
