/*
 * Supplies a two-page pager for one order: a detail page and a page of the customer's older
 * orders. It is built either from an OrderDetail or from separate customer and order strings; each
 * constructor leaves the other's fields null. getItem uses the OrderDetail whenever one is
 * present. The old-orders fragment is kept for getOldOrderFragment.
 */
package com.quaralia.halipratik.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quaralia.halipratik.models.OrderDetail;

public class TabsOrderDetailAdapter extends FragmentPagerAdapter {

    private OrderDetail detail;
    private CustomerOldOrderFragment oldOrderFragment = null;

    private String customerId;
    private String musteriAdi;
    private String orderId;
    private String telNo;

    /**
     * The string fields stay null here; getItem reads only detail in this case.
     */
    public TabsOrderDetailAdapter(FragmentManager fm, OrderDetail detail) {
        super(fm);
        this.detail = detail;
    }

    public TabsOrderDetailAdapter(FragmentManager fm, String customerId, String musteriAdi, String orderId, String telNo) {
        super(fm);
        this.customerId = customerId;
        this.musteriAdi = musteriAdi;
        this.orderId = orderId;
        this.telNo = telNo;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if(this.detail != null) {
                    // tip 1 gives a claims page with the map location, tip 2 gives a deliveries
                    // page without location, and any other tip gives a deliveries page with
                    // location and the flag true.
                    if (this.detail.tip == 1) {
                        return new ClaimsDetailFragment(this.detail.adsoyad, this.detail.orderid, this.detail.telefon, this.detail.maplocation);
                    } else if (this.detail.tip == 2) {
                        return new DeliveriesDetailFragment(this.detail.orderid, this.detail.adsoyad, this.detail.telefon);
                    } else {
                        return new DeliveriesDetailFragment(this.detail.orderid, this.detail.adsoyad, this.detail.telefon, this.detail.maplocation, true);
                    }
                }
                // Without an OrderDetail, page 0 is always a claims page, with a null map
                // location.
                return new ClaimsDetailFragment(this.musteriAdi, this.orderId, this.telNo, null);

            case 1:
                if(this.detail != null) {
                    // The customer's id, name and phone come from the detail's customerid, adsoyad
                    // and telefon.
                    oldOrderFragment = new CustomerOldOrderFragment(this.detail.customerid, this.detail.adsoyad, this.detail.telefon);
                }
                else
                {
                    oldOrderFragment = new CustomerOldOrderFragment(customerId, musteriAdi, telNo);
                }
                return oldOrderFragment;

        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "DETAY";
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
