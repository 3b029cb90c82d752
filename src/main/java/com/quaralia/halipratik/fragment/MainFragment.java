/*
 * Shows the home menu inside MenuActivity. When its view is built it clears a stored order-list
 * position, sets the action bar title, hides the host's menus, routes eight tiles to one click
 * handler and fills a footer with the app and Android versions. Each tap is mapped by view id to a
 * new fragment instance. changeFragment then empties "all_order_status" before asking the host to
 * swap that fragment in.
 */
package com.quaralia.halipratik.fragment;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.SessionManager;

public class MainFragment extends Fragment implements View.OnClickListener {
	/**
	 * Menu tiles, each registered in onCreateView with this fragment as click listener; onClick
	 * tells them apart only by view id.
	 */
	private LinearLayout callHistory ,allOrder ,ratedProcess ,customers  , dailyReport , deliveryCheck , orderSorting;
	private MenuActivity activity;
	private View rootView;
	private Resources resources;
	private TextView version;
	private SessionManager sessionManager;

    private LinearLayout updateOrderPictures;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_fragment, container, false);
		// The host must be a MenuActivity: the cast fails otherwise, and hideMenus and
		// changeFragment are called on it.
		activity = (MenuActivity) getActivity();
		sessionManager = new SessionManager(activity);
		resources = activity.getResources();
		// Cleared every time the menu view is built, so the stored position is empty whenever a
		// destination is opened from here.
		sessionManager.SetValue("all_order_bar_position", "");
		activity.getSupportActionBar().setTitle(resources.getString(R.string.main));
		activity.getSupportActionBar().setSubtitle("");
		activity.hideMenus();
		allOrder = rootView.findViewById(R.id.allOrder); 
		allOrder.setOnClickListener(this);	
		ratedProcess = rootView.findViewById(R.id.ratedProcess); 
		ratedProcess.setOnClickListener(this);	
		customers = rootView.findViewById(R.id.customers); 
		customers.setOnClickListener(this);
        callHistory = rootView.findViewById(R.id.callHistory); 
        callHistory.setOnClickListener(this);	
        dailyReport = rootView.findViewById(R.id.dailyReport); 
        dailyReport.setOnClickListener(this);
        deliveryCheck = rootView.findViewById(R.id.deliveryCheck); 
        deliveryCheck.setOnClickListener(this);
		orderSorting = rootView.findViewById(R.id.orderSorting);
		orderSorting.setOnClickListener(this);

		updateOrderPictures = rootView.findViewById(R.id.updateOrderPictures);
		updateOrderPictures.setOnClickListener(this);

        version = rootView.findViewById(R.id.version);
        String androidVersion = Build.VERSION.RELEASE;
        // Stays empty if the package lookup throws, which selects the plain Android-only footer
        // below.
        String appVer = "";
       	try {                    
        	appVer = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0 ).versionName;
           	sessionManager.SetValue("appVersion",appVer);
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }
        // Without an app version the label and release are joined with no space. Otherwise the
        // text is parsed as HTML so the bold tag from parseVersion renders: "1.4.2" on Android 12
        // shows as 1.4.<b>2</b> | followed by the Android label and 12.
        if(appVer.equals(""))
        	version.setText(resources.getString(R.string.android_version)+androidVersion);
        else
        	version.setText(Html.fromHtml(resources.getString(R.string.app_version)+" " + parseVersion(appVer) +  "  |  " + resources.getString(R.string.android_version) + " " + androidVersion));
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
		return rootView;
	}
	
	 /**
	  * Wraps the last dot-separated segment in bold tags, so "2.10.7" becomes "2.10.<b>7</b>". A
	  * string without a dot, such as "7", is returned unchanged, so nothing is bold.
	  */
	 private String parseVersion(String verStr){
	    	if(verStr.contains(".")) {
	    		String[] ver = verStr.split("\\.");
	    		StringBuilder item = new StringBuilder();
	    		for(int j=0; j<ver.length;j++){
		    		if(j != ver.length-1) {
		    			item.append(ver[j]);
		    			item.append(".");
		    		} else {
		    			item.append("<b>");
		    			item.append(ver[j]);
		    			item.append("</b>");
		    		}
	    		}
	    		verStr = item.toString();
	    	}
	    	return verStr;
	    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.allOrder) {
			changeFragment(new AllOrdersFragment());
		} else if(id == R.id.ratedProcess) {
			changeFragment(new RatedProcessFragment());
		} else if(id == R.id.customers) {
			changeFragment(new CustomerSearchFragment());
		} else if(id == R.id.callHistory) {
			changeFragment(new CallHistoryFragment());
		} else if(id == R.id.dailyReport) {
			changeFragment(new DailyReportFragment());
		} else if(id == R.id.deliveryCheck) {
			changeFragment(new CheckForDeliveryFragment());
		} else if(id == R.id.orderSorting){
			changeFragment(new OrderSortFragment());
		} else if(id == R.id.updateOrderPictures){
			changeFragment(new OrdersCarpetsPicturesUpdateFragmentI());
		}
	}

	/**
	 * Every tile goes through here, so "all_order_status" is emptied before the host swaps
	 * fragments.
	 */
	private void changeFragment(Fragment fragment){
		sessionManager.SetValue("all_order_status", "");
		activity.changeFragment(fragment);
	}

}
