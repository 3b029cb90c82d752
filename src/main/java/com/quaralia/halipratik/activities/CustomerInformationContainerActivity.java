/*
 * Customer detail screen with two tabs, filled by TabsCustomerAdapter from the customer JSON in
 * the "customer" extra. A missing, empty or "null" extra closes the screen at once. The old-order
 * fragment on the second tab is refreshed the first time the user moves to that tab, and
 * isFirstOldOrder keeps this from happening again.
 */
package com.quaralia.halipratik.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.fragment.CustomerOldOrderFragment;
import com.quaralia.halipratik.fragment.TabsCustomerAdapter;
import com.quaralia.halipratik.interfaces.ChangePageListener;
import com.quaralia.halipratik.models.Customer;
import com.google.android.material.tabs.TabLayout;

public class CustomerInformationContainerActivity extends AppCompatActivity {
    /*
     * Müşteri detay sayfası
     */
    private CustomerInformationContainerActivity activity;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Customer customer;
    private FragmentPagerAdapter tabsCustomerAdapter;
    /**
     * Turns false only after the old-order fragment exists and has been refreshed. If the fragment
     * is not created yet, the next visit to page 1 tries again.
     */
    private boolean isFirstOldOrder=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_information_container);

        getSupportActionBar().setTitle(this.getResources().getString(R.string.customer_information_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            onBackPressed();
            return;
        }
        String customerStr = bundle.getString("customer");
        if (customerStr == null || customerStr.equals("") || customerStr.equals("null")) {
            onBackPressed();
            return;
        }
        customer = Common.gson.fromJson(customerStr, Customer.class);
        activity = this;
        tabLayout = findViewById(R.id.main_tabs);
        viewPager = findViewById(R.id.main_tabs_pager);

        tabsCustomerAdapter = new TabsCustomerAdapter(getSupportFragmentManager(), customer);
        viewPager.setAdapter(tabsCustomerAdapter);

        // With autoRefresh false, the tabs are built once from the adapter and are not rebuilt
        // when its data set changes.
        tabLayout.setupWithViewPager(viewPager, false);

        // Icons are set only when both tabs exist, since getTabAt(1) would give no tab otherwise.
        if(tabLayout.getTabCount()>1) {
            tabLayout.getTabAt(0).setIcon(R.drawable.customer_tab_40px);
            tabLayout.getTabAt(1).setIcon(R.drawable.old_order_white_40px);
        }
        //ViewPager page change
        viewPager.setOnPageChangeListener(new ChangePageListener() {
            @Override
            public void onChangedPagePosition(int position) {

                // Page index 1 is the old-order tab, which is refreshed only on the first visit
                // that finds its fragment.
                if (position == 1 && isFirstOldOrder) {
                    CustomerOldOrderFragment fragment = ((TabsCustomerAdapter) tabsCustomerAdapter).getOldOrderFragment();

                    if (fragment != null) {
                        isFirstOldOrder = false;
                        fragment.refreshFragment();
                    }
                }


            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
