/*
 * Shows the settings screen as a tab strip over a ViewPager whose pages come from
 * TabsSettingAdapter, after setting the toolbar title, clearing the subtitle and hiding the
 * activity's menus.
 */
package com.quaralia.halipratik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.google.android.material.tabs.TabLayout;

public class SettingFragment extends Fragment {

    private View rootView;
    private MenuActivity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter tabsSettingAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting_fragment, container, false);

        activity = (MenuActivity) getActivity();
        activity.hideMenus();
        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.setting));
        activity.getSupportActionBar().setSubtitle("");

        tabLayout = rootView.findViewById(R.id.main_tabs);
        viewPager = rootView.findViewById(R.id.main_tabs_pager);
        // The child fragment manager ties the tab pages to this fragment's lifecycle, not to the
        // activity's.
        tabsSettingAdapter = new TabsSettingAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabsSettingAdapter);
        // setupWithViewPager creates the tabs from the adapter's pages, so icons can be set only
        // after this call.
        tabLayout.setupWithViewPager(viewPager);

        // getTabAt returns null past the last tab, so both icons are set only when at least two
        // tabs exist.
        if (tabLayout.getTabCount() > 1) {
            tabLayout.getTabAt(0).setIcon(R.drawable.app_setting_40px);
            tabLayout.getTabAt(1).setIcon(R.drawable.printer_40px);
        }
        return rootView;
    }
}
