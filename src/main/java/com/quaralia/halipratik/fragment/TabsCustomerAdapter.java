/*
 * Supplies a two-page pager for one customer: page 0 is the information fragment, and page 1 lists
 * older orders for the customer's id, name and phone. The fragment made for page 1 is kept so
 * callers can reach it through getOldOrderFragment.
 */
package com.quaralia.halipratik.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quaralia.halipratik.models.Customer;

public class TabsCustomerAdapter extends FragmentPagerAdapter {

    private Customer customer;
    /**
     * Null until getItem(1) runs, and replaced by a new instance each time that page is built
     * again.
     */
    private CustomerOldOrderFragment	oldOrderFragment	= null;

    public TabsCustomerAdapter(FragmentManager fm, Customer _customer) {
        super(fm);
        this.customer = _customer;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CustomerInformationFragment(customer);
            case 1:
                oldOrderFragment = new CustomerOldOrderFragment(customer.customerid, customer.musadi, customer.telno);
                return oldOrderFragment;

        }
        // getCount is 2, so the pager asks only for positions 0 and 1 and never reaches this line.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "BİLGİLER";
            case 1:
                return "ESKİ SİPARİŞLER";
        }
        return null;
    }

    public CustomerOldOrderFragment getOldOrderFragment() {
        return oldOrderFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
