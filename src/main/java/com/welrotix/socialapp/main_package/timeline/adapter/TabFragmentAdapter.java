/*
 * Gives a ViewPager its fragments and tab titles, in the order they were added. addFragment
 * appends to two parallel lists, so title i belongs to fragment i. Pages added after the adapter
 * is attached need notifyDataSetChanged before the pager sees them.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

    public class TabFragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        /**
         * Parallel to fragments, and read by getPageTitle at the same index.
         */
        private final List<String> titles = new ArrayList<>();

        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Both lists grow together, which keeps their indexes lined up.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
