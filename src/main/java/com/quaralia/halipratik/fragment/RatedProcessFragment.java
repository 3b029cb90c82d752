/*
 * Fetches the logged-in user's order list from the REST service and shows each order as a
 * clickable row, with a count, money total and carpet total. There are two kinds of fetch: one
 * with no date, and one for a day picked in a dialog. onCreateView wires the views, starts the
 * loading indicator and runs the undated fetch. Both fetch callbacks store the returned list in
 * orderDetails and call updateList, which rebuilds the rows, fills the totals and stops the
 * indicator. Once a day has been picked, selectedDate stays set, so later refreshes and resumes
 * use the dated request. The static isChanged flag lets other screens ask for a re-fetch on the
 * next resume.
 */
package com.quaralia.halipratik.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.OrderDetailActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.OrderManager;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.interfaces.IViewScale;
import com.quaralia.halipratik.models.OrderDetail;
import com.quaralia.halipratik.models.OrderList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatedProcessFragment extends Fragment implements IViewScale {

    /**
     * Static, so it is shared by every instance and can be set without a reference to this
     * fragment; onResume re-fetches when it is true and then clears it.
     */
    public static boolean isChanged;

    private View rootView;
    private MenuActivity activity;
    private LinearLayout orderList;
    private TextView orderCounterView;
    private FloatingActionButton refreshBtn, dateSelectButton;
    private LinearLayout ratedOrderDetailLayout;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * Starts as today and is overwritten by each pick, so the dialog reopens on the last chosen
     * day; month is zero-based, as in Calendar.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    /**
     * Null until the first pick; while it is non-null, the refresh button and onResume use the
     * dated request instead of the undated one.
     */
    private String selectedDate;
    private TextView orderSum;
    private TextView orderCarpetCount;
    private TextView orderCount;
    private SessionManager sessionManager;
    private OrderManager orderManager;
    /**
     * The last list received from the service; null before any response, and updateList treats
     * null and empty the same way.
     */
    private List<OrderDetail> orderDetails;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rated_process_fragment, container, false);

        activity = (MenuActivity) getActivity();
        sessionManager = new SessionManager(activity);
        orderManager = new OrderManager(activity);

        // Stopped later by updateList, or by the null-body and failure branches of the fetch
        // callbacks.
        Common.startLoading(activity.getSupportFragmentManager());

        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.rated_process));
        activity.getSupportActionBar().setSubtitle("");
        activity.hideMenus();
        orderList = rootView.findViewById(R.id.orderList);
        orderCounterView = rootView.findViewById(R.id.orderCounterView);
        refreshBtn = rootView.findViewById(R.id.refreshBtn);
        dateSelectButton = rootView.findViewById(R.id.dateSelectButton);
        ratedOrderDetailLayout = rootView.findViewById(R.id.ratedOrderDetailLayout);
        orderSum = rootView.findViewById(R.id.orderSum);
        orderCarpetCount = rootView.findViewById(R.id.orderCarpetCount);
        orderCount = rootView.findViewById(R.id.orderCount);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        dateSelectButton.setOnClickListener(v -> {
            datePickerDialog = new DatePickerDialog(activity,
                    (view, year, monthOfYear, dayOfMonth) -> {
                        // The lambda's parameters hide the fields of the same names, so the fields
                        // must be written through RatedProcessFragment.this.
                        RatedProcessFragment.this.year = year;
                        RatedProcessFragment.this.month = monthOfYear;
                        RatedProcessFragment.this.dayOfMonth = dayOfMonth;

                        // A local Calendar keeps the current time of day, which the formatter
                        // drops because the pattern has only day, month and year.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(RatedProcessFragment.this.year, RatedProcessFragment.this.month, RatedProcessFragment.this.dayOfMonth);
                        selectedDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(calendar.getTime());
                        Common.startLoading(activity.getSupportFragmentManager());
                        getOrderListDate();

                    }, year, month, dayOfMonth);

            // Only the last six days can be picked
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 518400000L);
            // Both bounds are read from the clock each time the button is clicked, so the allowed
            // window moves with the current time, not with the time the view was built.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

            datePickerDialog.show();
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.startLoading(activity.getSupportFragmentManager());
                // The request kind depends only on whether a day has ever been picked in this
                // view.
                if (selectedDate != null) {
                    getOrderListDate();
                } else {
                    getOrderListNoDate();
                }
            }
        });

        // Cleared because the undated fetch below already loads fresh data.
        isChanged = false;
        // A stored value of 0 is treated as unset and replaced by 1.0, the unscaled size;
        // onDestroy later passes 1.0 to the activity again.
        float scale = sessionManager.GetFloat("textScale");
        if (scale == 0f) {
            scale = 1.0f;
        }
        activity.setViewScale(this, scale);
        getOrderListNoDate();
        return rootView;
    }

    @Override
    public void onResume() {
        // A fetch started here is asynchronous; updateList(false) below first redraws the rows
        // from the current list without a toast, so each row's orderManager flag is read again
        // even when no fetch runs.
        if (isChanged) {
            if (selectedDate != null) {
                getOrderListDate();
            } else {
                getOrderListNoDate();
            }
            isChanged = false;
        }
        updateList(false);
        super.onResume();
    }

    private void getOrderListNoDate() {
        // userid must be non-empty and not the text "null", and postId must be non-empty;
        // otherwise no request is sent and errorGoLogin is called.
        if (Common.user != null && !Common.user.userid.equals("") && !Common.user.userid.equals("null") && !Common.user.postId.equals("")) {
            Common.restService.orderListNoDate(Common.user.userid, 4, Common.user.postId).enqueue(new Callback<OrderList>() {
                @Override
                public void onResponse(Call<OrderList> call, Response<OrderList> response) {

                    // Retrofit leaves the body null for unsuccessful HTTP statuses; then only the
                    // loading indicator stops, and the rows already on screen stay.
                    if (response.body() != null) {
                        orderDetails = response.body().lst;
                        updateList(true);
                    } else {
                        Common.stopLoading();
                    }
                }

                @Override
                public void onFailure(Call<OrderList> call, Throwable t) {
                    // A failure with no message stops the indicator without showing an error.
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(activity, t.getMessage());
                    }
                    Common.stopLoading();
                }
            });
        } else {
            Functions.errorGoLogin(activity);
        }
    }

    /**
     * Same guard and callbacks as the undated fetch, with selectedDate sent in dd.MM.yyyy form as
     * the first argument.
     */
    private void getOrderListDate() {
        if (Common.user != null && !Common.user.userid.equals("") && !Common.user.userid.equals("null") && !Common.user.postId.equals("")) {
            Common.restService.orderListDate(selectedDate, Common.user.userid, 4, Common.user.postId).enqueue(new Callback<OrderList>() {
                @Override
                public void onResponse(Call<OrderList> call, Response<OrderList> response) {

                    if (response.body() != null) {
                        orderDetails = response.body().lst;
                        updateList(true);
                    } else {
                        Common.stopLoading();
                    }
                }

                @Override
                public void onFailure(Call<OrderList> call, Throwable t) {
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(activity, t.getMessage());
                    }
                    Common.stopLoading();
                }
            });
        } else {
            Functions.errorGoLogin(activity);
        }
    }

    /**
     * showMessage is true only when called from a fetch callback, so a toast appears after a
     * network result but not on resume.
     */
    private void updateList(final boolean showMessage) {

        // Old rows are removed first so that repeated calls do not stack duplicate rows.
        if (orderList != null && orderList.getChildCount() > 0) {
            orderList.removeAllViews();
        }

        if (orderDetails != null && !orderDetails.isEmpty()) {
            orderCounterView.setText("Sipariş Sayısı: " + orderDetails.size());
            orderCounterView.setVisibility(View.VISIBLE);
            ratedOrderDetailLayout.setVisibility(View.VISIBLE);
            if (showMessage) {
                Toast.makeText(activity, Common.resources.getString(R.string.rated_process) + " " + Common.resources.getString(R.string.listSuccess), Toast.LENGTH_SHORT).show();
            }

            int size = orderDetails.size();
            if (size > 0) {

                for (int i = 0; i < size; i++) {
                    final OrderDetail detail = orderDetails.get(i);
                    // The row's flag is true only when orderManager stores the text "1" for this
                    // orderid.
                    OrderListItem item = new OrderListItem(activity, detail, orderManager.getValue(detail.orderid).equals("1"));
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each listener captures its own final detail, so a click opens the
                            // order of that row.
                            openDetail(detail);
                        }
                    });
                    orderList.addView(item);
                }
            }

            // For example, two orders with tutar 12.5 and 7.5 and adet 3 and 2 give sum 20.0,
            // carpetSum 5 and count 2; count always equals orderDetails.size().
            double sum = 0;
            int carpetSum = 0;
            int count = 0;
            for (OrderDetail order : orderDetails)
            {
                sum += order.tutar;
                carpetSum += order.adet;
                count++;
            }
            // A callback can arrive after the fragment is detached, and getResources then throws
            // IllegalStateException, so the totals are skipped in that case.
            if (isAdded()) {
                orderSum.setText(String.format(getResources().getString(R.string.order_sum), sum));
                orderCarpetCount.setText(String.format(getResources().getString(R.string.order_carpet_count), carpetSum));
                orderCount.setText(String.format(getResources().getString(R.string.order_count), count));
            }

            Common.stopLoading();
        } else {
            orderCounterView.setVisibility(View.GONE);
            ratedOrderDetailLayout.setVisibility(View.GONE);
            if (showMessage) {
                Toast.makeText(activity, Common.resources.getString(R.string.rated_process) + " " + Common.resources.getString(R.string.listEmtpy), Toast.LENGTH_LONG).show();
            }
            Common.stopLoading();
        }
    }

    private void openDetail(OrderDetail detail) {
        // The order is passed to the detail screen as Gson JSON under the "detail" extra.
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("detail", Common.gson.toJson(detail));
        activity.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // activity is null if onCreateView never ran.
        if (activity != null) {
            activity.setViewScale(this, 1.0f);
        }
        super.onDestroy();
    }

    @Override
    public void setScale(float scale) {
        // The scale is applied and saved only when rows exist, so with an empty list a new scale
        // is neither shown nor stored.
        if (orderList != null && orderList.getChildCount() > 0) {
            int count = orderList.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = orderList.getChildAt(i);
                if (view != null && view instanceof OrderListItem) {
                    ((OrderListItem) view).setScale(scale);
                }
            }
            if (sessionManager !=null) {
                sessionManager.SetValue("textScale", scale);
            }
        }
    }
}
