/*
 * Lists the call history of Common.user, fetched through Common.restService, and lets each row
 * open either a new-customer screen or a new-order screen. When IsAramaKaydi is 0, onCreateView
 * shows a permission message and hides the list and the refresh button; otherwise it starts the
 * loading indicator and calls getCallHistory, which is also what refresh does. getCallHistory
 * stores the response's arm list and updateList rebuilds the rows from it; each path through these
 * two methods ends by calling Common.stopLoading. setScale is the IViewScale hook that resizes row
 * text and saves the scale.
 */
package com.quaralia.halipratik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.CreateCustomerActivity;
import com.quaralia.halipratik.activities.CreateOrderActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.interfaces.IViewScale;
import com.quaralia.halipratik.models.CallerHistory;
import com.quaralia.halipratik.models.CallerHistoryReponse;
import com.quaralia.halipratik.models.Customer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallHistoryFragment extends Fragment implements IViewScale {
	private View rootView;
	private MenuActivity activity;
	private SessionManager sessionManager;
	private LinearLayout callHistoryList,permissionMessageContain;
	private FloatingActionButton refreshBtn;
	/**
	 * The list from the latest response that had a body; it is replaced whole on each such
	 * response and may be null.
	 */
	private List<CallerHistory> callerHistoryList;


	private ScrollView callerHistoryContain;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.call_history_fragment, container, false);
		activity = (MenuActivity) getActivity();
		sessionManager = new SessionManager(activity);
		activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.callhistory));
		activity.getSupportActionBar().setSubtitle("");
		activity.hideMenus();
		callHistoryList = rootView.findViewById(R.id.callHistoryList);
		refreshBtn = rootView.findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The loading indicator started here is stopped on every path of getCallHistory.
				Common.startLoading(getFragmentManager());
				getCallHistory();
			}
		});

		callerHistoryContain = rootView.findViewById(R.id.callerHistoryContain);
		permissionMessageContain = rootView.findViewById(R.id.permissionMessageContain);
		//arama kaydı aktifminin kontürolü
		if (Common.setting.IsAramaKaydi==0){

			// Hiding refresh as well leaves no way to fetch while call recording is off.
			refreshBtn.setVisibility(View.GONE);
			permissionMessageContain.setVisibility(View.VISIBLE);
			callerHistoryContain.setVisibility(View.GONE);


		}
		else {
			//aktif ise yükleme yapıyoruz
			Common.startLoading(getFragmentManager());
			getCallHistory();


		}


		// A stored value of 0 is treated as no stored scale and replaced by 1.
		float scale = sessionManager.GetFloat("textScale");
		if (scale == 0) {
			scale = 1;
		}
		activity.setViewScale(this, scale);
		setRetainInstance(true);
		return rootView;
	}
	private void getCallHistory(){

		// Nothing is fetched without a user with a non-empty id; the loading is stopped then.
		if(Common.user !=null && !Common.user.userid.equals("")) {
			Call<CallerHistoryReponse> call = Common.restService.callerHistory(Common.user.userid);
			call.enqueue(new Callback<CallerHistoryReponse>() {
				public void onResponse(Call<CallerHistoryReponse> call, Response<CallerHistoryReponse> response) {
					// A response without a body only stops the loading, with no message, and
					// leaves the rows already shown untouched.
					if (response.body() != null) {
						CallHistoryFragment.this.callerHistoryList = response.body().arm;
						updateList();
					} else {
						Common.stopLoading();
					}

				}

				@Override
				public void onFailure(Call<CallerHistoryReponse> call, Throwable t) {
					Common.stopLoading();
					// The error is shown only when the exception carries a message.
					if (t.getMessage() != null) {
						Functions.showErrorMessage(activity, t.getMessage());
					}
				}
			});
		} else {
			// The loading the caller started shows only once its transaction has run, so it is
			// stopped after that.
			rootView.post(Common::stopLoading);
		}
	}
	private void updateList() {
		// Old rows are removed first so a refresh does not append duplicates; they are gone even
		// if the new list turns out empty.
		if (callHistoryList != null && callHistoryList.getChildCount()>0) {
			callHistoryList.removeAllViews();
		}

		// A null or empty list stops the loading and shows the empty-list toast instead of rows.
		if(callerHistoryList != null && !callerHistoryList.isEmpty()) {

			Toast.makeText(activity, Common.resources.getString(R.string.callhistory) + " " + Common.resources.getString(R.string.listSuccess), Toast.LENGTH_SHORT).show();
			int size = callerHistoryList.size();
			Common.stopLoading();
			for (int i = 0; i < size; i++) {
				// Final so each row's click listener keeps its own entry.
				final CallerHistory history = callerHistoryList.get(i);
				CallerHistoryListItem historyItem = new CallerHistoryListItem(activity, history);
				historyItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// An entry named exactly "Kayıt yok" is treated as an unknown caller: its
						// number goes under "phone" to CreateCustomerActivity. Any other entry is
						// turned into a Customer from custid, isim and tel and passed as JSON
						// under "customer" to CreateOrderActivity.
						if (history.isim.equals("Kayıt yok")){

							Intent customerIntent = new Intent(activity, CreateCustomerActivity.class);
							customerIntent.putExtra("phone", history.tel);
							activity.startActivity(customerIntent);

						}

						else {
							Customer customer = new Customer();
							customer.customerid = history.custid;
							customer.musadi = history.isim;
							customer.telno = history.tel;


							Intent orderIntent = new Intent(activity, CreateOrderActivity.class);
							orderIntent.putExtra("customer", Common.gson.toJson(customer));
							activity.startActivity(orderIntent);
						}
					}
				});

				callHistoryList.addView(historyItem);
			}

		}else{
			Common.stopLoading();
			Toast.makeText(activity, Common.resources.getString(R.string.callhistory) + " " + Common.resources.getString(R.string.listEmtpy), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void setScale(float scale) {
		// The scale is applied and saved only when rows exist; with an empty list the stored
		// "textScale" stays unchanged.
		if (callHistoryList != null && callHistoryList.getChildCount() > 0) {
			int count = callHistoryList.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = callHistoryList.getChildAt(i);
				if (v != null) {
					// Only CallerHistoryListItem children are resized; any other child view is
					// skipped.
					if (v instanceof CallerHistoryListItem) {
						((CallerHistoryListItem) v).setScale(scale);
					}
				}
			}

			if (sessionManager != null) {
				sessionManager.SetValue("textScale", scale);
			}
		}
	}
}
