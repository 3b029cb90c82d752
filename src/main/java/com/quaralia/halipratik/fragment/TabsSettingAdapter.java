package com.quaralia.halipratik.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;

/**
 * Two settings pages: application settings and printer settings. SettingFragment sets the tab
 * icons by these positions.
 */
public class TabsSettingAdapter extends FragmentPagerAdapter {

    public TabsSettingAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ApplicationSettingFragment();
            case 1:
                return new PrinterSettingFragment();
        }
        // Only positions 0 and 1 exist, and getCount keeps the pager within them.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return Common.resources.getString(R.string.app_setting);
            case 1:
                return Common.resources.getString(R.string.printer_setting);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
