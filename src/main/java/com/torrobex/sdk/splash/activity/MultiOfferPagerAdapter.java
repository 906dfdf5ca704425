/*
 * Supplies a pager with one MultiOfferFragment per ad profile, pairing each profile with the
 * placement string at the same index. getItem builds fragments on demand and caches them by
 * position, and setProfiles copies the list and replaces that cache. getItemPosition marks every
 * page as gone, so a data-set change rebuilds all pages.
 */
package com.torrobex.sdk.splash.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.playback.PageCallback;
import com.torrobex.sdk.util.SoftCache;

import java.util.ArrayList;

public class MultiOfferPagerAdapter extends FragmentStatePagerAdapter {
    private ADProfile currentProfile = null;
    private ArrayList<ADProfile> profiles = null;
    private String[] placements = null;

    private SoftCache<Integer, Fragment> fragmentCache = new SoftCache<>();

    public int position = 0;

    public MultiOfferPagerAdapter(FragmentManager fm, PageCallback pageController,
                                  ArrayList<ADProfile> _profiles, String[] placements) {
        super(fm);
        setProfiles(_profiles);
        this.placements = placements;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        if (fragmentCache.get(position) != null) {
            f = fragmentCache.get(position);
        } else {
            // placements must hold an entry for each position below getCount(), or the array
            // lookup throws.
            currentProfile = profiles.get(position);

            MultiOfferFragment c = new MultiOfferFragment();
            f = c;
            c.putArguments(currentProfile, placements[position], position);

            fragmentCache.put(position, f);
        }
        return f;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    public void setProfiles(ArrayList<ADProfile> _profiles) {
        if (_profiles != null) {
            // A shallow copy, so later edits to the caller's list do not change the page count.
            profiles = (ArrayList<ADProfile>) _profiles.clone();
        } else {
            profiles = new ArrayList<ADProfile>();
        }

        // Cached fragments were built from the old list, so the cache is replaced.
        fragmentCache = new SoftCache<Integer, Fragment>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        Fragment fragment = (Fragment) object;
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.remove(fragment);
        // Allows the removal even after the fragment manager has saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
