/*
 * Shows the logged-in user's orders, filtered by one of four status tabs and optionally by one
 * chosen day, and sends orders to a Bluetooth printer. A tab press calls changeButtonBackground,
 * which also writes the action bar subtitle that getStatus reads back later. getOrderList then
 * picks either a day-filtered service call or a per-status cache that is reused for five minutes,
 * or always when offline. Both paths set orderDetails and selectedBtn before updateList rebuilds
 * the rows and restores the tab and scroll position saved in the session. Long-press queues order
 * ids, and printsOps prints the list, the queue or every order's invoice; each reload empties the
 * queue.
 */
package com.quaralia.halipratik.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.BluetoothActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.OrderDetailContainerActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.interfaces.IAllOrderRefresh;
import com.quaralia.halipratik.interfaces.IViewScale;
import com.quaralia.halipratik.models.InvoceModel;
import com.quaralia.halipratik.models.OrderDetail;
import com.quaralia.halipratik.models.OrderDetailPrinter;
import com.quaralia.halipratik.models.OrderList;
import com.quaralia.halipratik.models.OrderListPrinter;
import com.quaralia.halipratik.service.OrderDetailService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the tab, printer and refresh buttons, as the refresh target
 * stored in Common.orderRefresh, and as the scale target registered with the activity.
 */
public class AllOrdersFragment extends Fragment implements View.OnClickListener, IAllOrderRefresh, IViewScale {

    private Button         willbeBtn;
    private Button         deliveryBtn;
    private Button         tickBtn;
    private Button         allBtn;

    private ImageButton    printerBtn;
    private ImageButton    refreshBtn;

    private TextView       orderCounter;

    private TextView       dataTime;

    private LinearLayout   orderList;
    private ScrollView     orderListScrollView;

    /**
     * Orders of the current list, taken from the service body or the cached JSON; null when the
     * body carried no list, and updateList treats that as an empty result.
     */
    private List<OrderDetail> orderDetails;
    /**
     * Status code of the list now loaded; it starts at 0 so that the first press of any tab passes
     * the "already selected" check in onClick.
     */
    private int selectedBtn = 0;
    /**
     * Status codes 1, 2, 3 and 6 are sent to the service unchanged and form the suffix of the
     * session cache keys, for example "all_order_2" for the delivery tab.
     */
    private int willBe = 1;
    private int delivery = 2;
    private int tick = 3;
    private int all = 6;

    private MenuActivity activity;
    private Resources resources;
    private SessionManager sessionManager;

    private View rootView;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view fields below are filled before the first load, because the load and updateList
        // write to them.
        rootView = inflater.inflate(R.layout.all_orders_fragment, container, false);
        activity = (MenuActivity) getActivity();
        resources = activity.getResources();
        activity.getSupportActionBar().setTitle(resources.getString(R.string.all_order));

        activity.hideMenus();

        sessionManager = new SessionManager(activity);

        willbeBtn = rootView.findViewById(R.id.willbeBtn);
        willbeBtn.setOnClickListener(this);

        deliveryBtn = rootView.findViewById(R.id.deliveryBtn);
        deliveryBtn.setOnClickListener(this);

        tickBtn = rootView.findViewById(R.id.tickBtn);
        tickBtn.setOnClickListener(this);

        allBtn = rootView.findViewById(R.id.allBtn);
        allBtn.setOnClickListener(this);

        printerBtn = rootView.findViewById(R.id.printerBtn);
        printerBtn.setOnClickListener(this);

        refreshBtn = rootView.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(this);

        orderCounter = rootView.findViewById(R.id.orderCounter);
        dataTime = rootView.findViewById(R.id.dataTime);
        orderList = rootView.findViewById(R.id.orderList);
        orderListScrollView = rootView.findViewById(R.id.orderListScrollView);
        
        // A scale that was never stored reads as 0 and falls back to 1.0; setScale stores the
        // value only when rows are on screen.
        float textScale = sessionManager.GetFloat("textScale");
        if(textScale == 0) textScale = 1.0f;
        activity.setViewScale(this, textScale);

        // The status saved when a row was opened; reading it back here brings the user back to the
        // same tab after returning from the detail screen.
        String status = sessionManager.GetValue("all_order_status");
        int statusCode;
        // An empty value means no row has been opened yet, so the "will be" tab is the default.
        if (status.equals("")) {
            statusCode = willBe;
        } else {
            statusCode = Integer.parseInt(status);
        }

        // Must run before any getStatus call, because it sets the action bar subtitle that
        // getStatus maps back to a code.
        changeButtonBackground(statusCode);

        // selectedDate is still null on a first creation, so this first load goes through the
        // cached, no-date path.
        getOrderList(statusCode, true, true);

        // A retained instance keeps its fields, such as selectedDate and the queued ids, when the
        // activity is recreated.
        setRetainInstance(true);

        // Registers this fragment in a shared static so that code elsewhere can trigger
        // orderRefresh on it.
        Common.orderRefresh = this;


        // -- event --

        // Calendar
        dateSelectButton = rootView.findViewById(R.id.dateSelectButton);
        cardDateSelected = rootView.findViewById(R.id.cardDateSelected);
        tvDate = rootView.findViewById(R.id.tvDate);
        ivClose = rootView.findViewById(R.id.ivClose);

        // Calendar
        calendar = Calendar.getInstance();
        // Seeds the picker with today; after a pick these fields hold the chosen day so the dialog
        // reopens on it.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        dateSelectButton.setOnClickListener(view -> {
            // The listener parameters shadow the fields, so the fields are set through this.
            // explicitly.
            datePickerDialog = new DatePickerDialog(activity, (datePicker, year, month, dayOfMonth) -> {
                this.year = year;
                this.month = month;
                this.dayOfMonth = dayOfMonth;

                // Calendar seçilen değeri aldık -- initialize
                Calendar calUser = Calendar.getInstance();
                // month stays zero-based here, as DatePicker and Calendar both use it, so no
                // offset is applied.
                calUser.set(this.year, this.month, this.dayOfMonth);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                // Only the day is kept, as a day.month.four-digit-year string, which is the form
                // passed to orderListDate.
                selectedDate = dateFormat.format(calUser.getTime());
                tvDate.setText(selectedDate);

                // The status comes from the subtitle rather than selectedBtn, so the day filter
                // applies to the tab the user sees.
                getOrderListDateNoCache(getStatus(), true);
            }, year, month, dayOfMonth);

            // Limits the pick to a window from now to ten days ahead; earlier days cannot be
            // chosen.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
            // 24*60*60*1000 is computed as int and equals 86,400,000, which fits; the sum below is
            // long arithmetic and adds 864,000,000 ms for ten days.
            long oneDayInMillis = 24 * 60 * 60 * 1000;
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + oneDayInMillis * 10);
            datePickerDialog.show();

        });

        // Clearing the filter hides the date card, nulls selectedDate so getOrderList takes the
        // no-date path again, and reloads the current tab, using the cache if it is fresh.
        ivClose.setOnClickListener(view -> {
            cardDateSelected.setVisibility(View.GONE);
            selectedDate = null;

            getOrderListNoDateWithCache(getStatus(), true, true);
        });

        return rootView;
    }

    private int getStatus(){
        /*
            1 Willbe
            2 Delivery
            3 Tick
            6 All
         */
        int status = 1;
        // The subtitle is the only place the current tab is read from here; a subtitle matching
        // none of the four strings gives status 1.
        String subtitle = activity.getSupportActionBar().getSubtitle().toString();
        if (subtitle.equals(resources.getString(R.string.willbe))) {
            status = 1;
        } else if (subtitle.equals(resources.getString(R.string.delivery))) {
            status = 2;
        } else if (subtitle.equals(resources.getString(R.string.tick))) {
            status = 3;
        } else if (subtitle.equals(resources.getString(R.string.all))) {
            status = 6;
        }
        return status;
    }

    /**
     * A non-null selectedDate means the day filter is on; in that case useCache is ignored and the
     * service is always called.
     */
    private void getOrderList(int status, boolean useCache, boolean isMessage) {
        // The day filter takes priority over the status cache, since cached lists are stored per
        // status only and not per day.
        if (selectedDate != null) {
            // tarih açıksa tarihe göre getirilir..
            getOrderListDateNoCache(status, isMessage);

        } else {
            // tarih kapalıysa tarihe göre getirilmez..
            getOrderListNoDateWithCache(status, useCache, isMessage);
        }
    }

    // ayarlanan gün önceki günleri almıyor
    private FloatingActionButton dateSelectButton;
    /**
     * Views and state for the optional one-day filter.
     */
    private ImageView ivClose;
    private DatePickerDialog datePickerDialog;
    private Calendar calendar;
    /**
     * Last picked year, zero-based month and day of month.
     */
    private int year, month, dayOfMonth;
    private CardView cardDateSelected;
    private TextView tvDate;

    /**
     * Null means no day filter; otherwise it holds the formatted day sent to the service, and
     * getOrderList checks it to choose a path.
     */
    private String selectedDate;

    private void getOrderListNoDateWithCache(int status, boolean useCache, boolean isMessage) {
        Log.e("loge", "getOrderList NoDate WithCache status: " + status);

        // Every reload starts an empty print queue, so ids queued by long-press do not carry over
        // to another list.
        imList = new ArrayList<>();
        imListOrderId = new ArrayList<>();
        selectedBtn = status;

        // Three session keys are kept per status: the list JSON, the fetch time in epoch millis,
        // and the HH:mm text shown in dataTime.
        String orderListKey = "all_order_" + status;
        String orderDateTimeKey = "all_order_time_"+ status;

        String orderListStr = sessionManager.GetValue(orderListKey);

        String orderDateTimeStr = sessionManager.GetValue(orderDateTimeKey);
        // A missing timestamp counts as now, giving an age of 0, so a stored list without a time
        // is treated as fresh.
        long orderDateTime = orderDateTimeStr == null || orderDateTimeStr.equals("") ?
                System.currentTimeMillis() : Long.parseLong(orderDateTimeStr);
        long currentDateTime = System.currentTimeMillis();

        // cached list is used for five minutes
        if (activity.getInternetDisable()
                || (useCache && (currentDateTime - orderDateTime) <= 300000L
                && orderListStr != null && !orderListStr.equals(""))) {
            Log.e("loge", "getOrderList GET CACHE " + status);

            // When offline with nothing stored, Gson returns null for the empty string, which
            // leads to the else branch below.
            OrderList orderList = Common.gson.fromJson(orderListStr, OrderList.class);

            if (orderList != null) {
                orderCounter.setText(Integer.toString(orderList.toplam));
                orderDetails = orderList.lst;

                // data time
                String calenderKey = "all_order_calender_"+ status;
                String calender = sessionManager.GetValue(calenderKey);
                // Shows the time of the fetch that filled this cache, or hides the label if that
                // status was never fetched.
                if(calender.equals("")){ dataTime.setVisibility(View.GONE);} else {
                    dataTime.setText(calender);
                    dataTime.setVisibility(View.VISIBLE);
                }

                updateList(isMessage);
            } else {
                // Clears stale rows so the screen does not keep another tab's orders while showing
                // the no-connection toast.
                if (this.orderList != null && this.orderList.getChildCount() > 0)
                    this.orderList.removeAllViews();

                Toast.makeText(activity, "İnternet bağlantınız bulunmuyor", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("loge", "getOrderList GET SERVICE " + status);

            // The loading indicator stays up until updateList, stopLoading on a null body, or
            // onFailure closes it.
            Common.startLoading(activity.getSupportFragmentManager());

            // A blank or literal "null" user id, or a blank terminal id, sends the user to login
            // instead of calling the service.
            if (Common.user != null
                    && !Common.user.userid.equals("")
                    && !Common.user.userid.equals("null")
                    && !Common.user.postId.equals("")) {

                Common.restService.orderListNoDate(Common.user.userid, status, Common.user.postId).enqueue(new Callback<OrderList>() {
                    @Override
                    public void onResponse(Call<OrderList> call, Response<OrderList> response) {

                        OrderList orderList = response.body();

                        if (orderList != null) {
                            orderCounter.setText(Integer.toString(orderList.toplam));
                            orderDetails = orderList.lst;

                            // Only a non-null body refreshes the cache and its timestamp, so a
                            // failed or empty reply leaves the earlier cache in place.
                            sessionManager.SetValue(orderListKey, Common.gson.toJson(orderList));
                            sessionManager.SetValue(orderDateTimeKey, Long.toString(System.currentTimeMillis()));

                            // data time
                            StringBuilder timeText = new StringBuilder();
                            Calendar calendar = Calendar.getInstance();

                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);

                            // Pads single digits with a leading zero, so hour 9 and minute 5
                            // become "09:05".
                            String sHour = Integer.toString(hour).length() > 1 ?  Integer.toString(hour) : "0" + hour;
                            timeText.append(sHour).append(":");

                            String sMinute = Integer.toString(minute).length() > 1 ? Integer.toString(minute) : "0" + minute;
                            timeText.append(sMinute);

                            String calenderKey = "all_order_calender_"+ status;
                            sessionManager.SetValue(calenderKey, timeText.toString());
                            dataTime.setText(timeText);
                            dataTime.setVisibility(View.VISIBLE);

                            updateList(isMessage);
                        } else {
                            Common.stopLoading();
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderList> call, Throwable t) {
                        Common.stopLoading();
                        if (t.getMessage() != null) {
                            Functions.showErrorMessage(activity, t.getMessage());
                        }

                    }
                });
            } else {
                Functions.errorGoLogin(activity);
            }
        }
    }

    /**
     * Always calls the service for the day in selectedDate and never reads or writes the
     * per-status list cache.
     */
    private void getOrderListDateNoCache(int status, boolean isMessage) {
        Log.e("loge", "getOrderListDateNoCache status: " + status);

        imList = new ArrayList<>();
        imListOrderId = new ArrayList<>();
        selectedBtn = status;

        Common.startLoading(activity.getSupportFragmentManager());

        if (Common.user != null
                && !Common.user.userid.equals("")
                && !Common.user.userid.equals("null")
                && !Common.user.postId.equals("")) {

            // selectedDate must be set here; this is reached only from the picker or from
            // getOrderList when it is non-null.
            Common.restService.orderListDate(selectedDate, Common.user.userid, status, Common.user.postId).enqueue(new Callback<OrderList>() {
                @Override
                public void onResponse(Call<OrderList> call, Response<OrderList> response) {

                    OrderList orderList = response.body();

                    if (orderList != null) {
                        orderCounter.setText(Integer.toString(orderList.toplam));
                        orderDetails = orderList.lst;

                        Log.e("loge", "getOrderListDateNoCache SUCCESS: " + status);
                        if (orderDetails != null) {
                            for (OrderDetail orderDetail : orderDetails) {
                                Log.e("loge", "müşteri adı: " + orderDetail.adsoyad);
                                Log.e("loge", "müşteri adresi: " + orderDetail.adres);
                            }
                        }

                        // data time
                        StringBuilder timeText = new StringBuilder();
                        Calendar calendar = Calendar.getInstance();

                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar.get(Calendar.MINUTE);

                        String sHour = Integer.toString(hour).length() > 1 ?  Integer.toString(hour) : "0" + hour;
                        timeText.append(sHour).append(":");

                        String sMinute = Integer.toString(minute).length() > 1 ? Integer.toString(minute) : "0" + minute;
                        timeText.append(sMinute);

                        // This writes the same HH:mm key as the no-date path, so after the filter
                        // is cleared a cached list shows the time of this day fetch.
                        String calenderKey = "all_order_calender_"+ status;
                        sessionManager.SetValue(calenderKey, timeText.toString());
                        dataTime.setText(timeText);

                        dataTime.setVisibility(View.VISIBLE);
                        // The date card is shown only after a reply with a body, so a failed first
                        // day fetch leaves the card hidden while selectedDate is still set.
                        cardDateSelected.setVisibility(View.VISIBLE);

                        updateList(isMessage);
                    }
                    // Runs after updateList, which also stops loading; it covers the null-body
                    // case, where updateList is never reached.
                    Common.stopLoading();
                }

                @Override
                public void onFailure(Call<OrderList> call, Throwable t) {
                    Common.stopLoading();
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(activity, t.getMessage());
                    }

                }
            });
        } else {
            Functions.errorGoLogin(activity);
        }
    }

    /**
     * Invoices fetched for a multi-order print; filled on a worker thread and read on the UI
     * thread in allOrderPrint.
     */
    private List<InvoceModel> imList;
    /**
     * Order ids queued by long-press for the selected-orders print; emptied on every reload.
     */
    private List<String> imListOrderId;

    @Override
    public void onDestroy() {
        // Passing null takes this fragment off the activity as scale target, and 1 resets the
        // scale.
        if (activity != null) activity.setViewScale(null, 1);
        super.onDestroy();
    }

    private void updateList(boolean isMessage) {
        // Rows are always rebuilt from scratch, so each call mirrors orderDetails exactly.
        if (orderList != null && orderList.getChildCount() > 0) orderList.removeAllViews();

        // A null list with messages on shows an "empty" toast for the current tab and stops. With
        // messages off it falls through and ends with no rows. A non-null empty list counts as a
        // success, with no rows.
        if (orderDetails == null && isMessage) {
            Common.stopLoading();

            switch (selectedBtn) {
                case 1: {
                    Toast.makeText(activity, resources.getString(R.string.willbe) + " " + resources.getString(R.string.listEmtpy), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 2: {
                    Toast.makeText(activity, resources.getString(R.string.delivery) + " " + resources.getString(R.string.listEmtpy), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 3: {
                    Toast.makeText(activity, resources.getString(R.string.tick) + " " + resources.getString(R.string.listEmtpy), Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                    Toast.makeText(activity, resources.getString(R.string.all_order) + " " + resources.getString(R.string.listEmtpy), Toast.LENGTH_SHORT).show();
                    break;
                }
            }

            Common.stopLoading();
            return;
        }

        if(isMessage) {
            // Offline, the success toast is replaced by one saying that the last data received is
            // being shown.
            if(activity.getInternetDisable()){
                Toast.makeText(activity, "İnternet bağlantınız olmadığı için en son ulaştığımız verileri görüntülemektesiniz", Toast.LENGTH_SHORT).show();

            } else {
                switch (selectedBtn) {
                    case 1: {
                        Toast.makeText(activity, resources.getString(R.string.willbe) + " " + resources.getString(R.string.listSuccess), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2: {
                        Toast.makeText(activity, resources.getString(R.string.delivery) + " " + resources.getString(R.string.listSuccess), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 3: {
                        Toast.makeText(activity, resources.getString(R.string.tick) + " " + resources.getString(R.string.listSuccess), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        Toast.makeText(activity, resources.getString(R.string.all_order) + " " + resources.getString(R.string.listSuccess), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        }

        if (orderDetails != null && !orderDetails.isEmpty()) {
            int detailCount = orderDetails.size();
            if (detailCount > 0) {

                for (int i = 0; i < detailCount; i++) {
                    OrderDetail detail = orderDetails.get(i);
                    // Each row gets the status so that it can display according to the current
                    // tab.
                    OrderListItem item = new OrderListItem(activity, detail, selectedBtn);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saves the tab and scroll offset before leaving, so onCreateView and
                            // the scroll restore below can bring the user back to the same spot.
                            sessionManager.SetValue("all_order_status", Integer.toString(selectedBtn));
                            int position = orderListScrollView.getScrollY();
                            sessionManager.SetValue("all_order_bar_position", Integer.toString(position));

                            if (activity != null && !activity.isFinishing()) {
                                Intent intent = new Intent(activity, OrderDetailContainerActivity.class);
                                // The order goes to the detail screen as JSON in the "detail"
                                // extra.
                                intent.putExtra("detail", Common.gson.toJson(detail));
                                activity.startActivity(intent);
                            }
                        }
                    });

                    item.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            AlertDialog dialog = new AlertDialog.Builder(activity)
                                    .setMessage(detail.adsoyad + " Siparişi;")
                                    .setPositiveButton("Şimdi yazdır", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dataPrinting(detail.orderid);

                                            sessionManager.SetValue("all_order_status", Integer.toString(selectedBtn));
                                            int position = orderListScrollView.getScrollY();
                                            sessionManager.SetValue("all_order_bar_position", Integer.toString(position));

                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton((imListOrderId != null && imListOrderId.contains(detail.orderid))
                                            ? "Yazdırma sırasından çıkar" : "Yazdırma sırasına ekle", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            addOrderListItem(item, detail.orderid);
                                            dialog.dismiss();
                                        }
                                    }).setNeutralButton("Kapat", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();

                            // Shows the dialog only while the activity is alive; returning true
                            // below consumes the long press so no normal click follows.
                            if (dialog != null && activity != null && !activity.isFinishing()) {
                                dialog.show();
                            }

                            return true;
                        }
                    });

                    orderList.addView(item);
                }

                // Restores the saved offset; an empty value, written on every tab switch, starts
                // the new tab at the top (0).
                String barPosition = sessionManager.GetValue("all_order_bar_position");
                int position = 0;
                if(!barPosition.equals("")) position = Integer.parseInt(barPosition);
                orderListScrollView.setScrollY(position);
            }
        }

        Common.stopLoading();
    }

    /**
     * Does nothing until all four buttons and the activity exist, and for any status other than 1,
     * 2, 3 or 6, leaving both backgrounds and subtitle as they were.
     */
    private void changeButtonBackground(int status) {
        if(activity != null && !activity.isFinishing() && resources != null && willbeBtn != null && deliveryBtn != null
                && tickBtn != null && allBtn != null) {
            // The selected tab gets the green background and the rest blue, and the subtitle is
            // set to the tab's name for getStatus to read.
            Drawable greenButtonBackground = resources.getDrawable(R.drawable.green_button_background);
            Drawable blueButtonBackground = resources.getDrawable(R.drawable.blue_button_background);

            switch (status) {
                case 1: {
                    willbeBtn.setBackground(greenButtonBackground);
                    deliveryBtn.setBackground(blueButtonBackground);
                    tickBtn.setBackground(blueButtonBackground);
                    allBtn.setBackground(blueButtonBackground);
                    activity.getSupportActionBar().setSubtitle(resources.getString(R.string.willbe));
                    break;
                }
                case 2: {
                    willbeBtn.setBackground(blueButtonBackground);
                    deliveryBtn.setBackground(greenButtonBackground);
                    tickBtn.setBackground(blueButtonBackground);
                    allBtn.setBackground(blueButtonBackground);
                    activity.getSupportActionBar().setSubtitle(resources.getString(R.string.delivery));
                    break;
                }
                case 3: {
                    willbeBtn.setBackground(blueButtonBackground);
                    deliveryBtn.setBackground(blueButtonBackground);
                    tickBtn.setBackground(greenButtonBackground);
                    allBtn.setBackground(blueButtonBackground);
                    activity.getSupportActionBar().setSubtitle(resources.getString(R.string.tick));
                    break;
                }
                case 6: {
                    willbeBtn.setBackground(blueButtonBackground);
                    deliveryBtn.setBackground(blueButtonBackground);
                    tickBtn.setBackground(blueButtonBackground);
                    allBtn.setBackground(greenButtonBackground);
                    activity.getSupportActionBar().setSubtitle(resources.getString(R.string.all));
                    break;
                }
            }
        }
    }

    /**
     * Prints a one-line-per-order summary of the visible list with name, phone and address, rather
     * than full invoices; an empty or null list prints nothing.
     */
    private void printer() {
        if (orderDetails != null && orderDetails.size() > 0) {

            // mini_printer is 0 for this list print and 2 for the invoice prints in dataPrinting
            // and allOrderPrint.
            Common.printer = 0;
            Common.mini_printer = 0;

            OrderListPrinter listPrinter = new OrderListPrinter();
            listPrinter.terminalNo = Common.user.postId;
            // status carries the current tab's code, so the printout matches the list that was on
            // screen.
            listPrinter.patern = 1;
            listPrinter.status = selectedBtn;

            List<OrderDetailPrinter> printerLines = new ArrayList<>();
            int detailCount = orderDetails.size();

            for (int i = 0; i < detailCount; i++) {
                OrderDetail detail = orderDetails.get(i);
                OrderDetailPrinter lineItem = new OrderDetailPrinter();
                lineItem.name = detail.adsoyad;
                lineItem.tel_no = detail.telefon;
                lineItem.addres = detail.adres;

                printerLines.add(lineItem);
            }
            listPrinter.printerLines = printerLines;

            // With a stored address from an earlier successful print, BluetoothActivity is built
            // directly with it; otherwise the BluetoothActivity screen is started with the summary
            // as JSON in "orderList".
            String miniLastSuccessAddress = sessionManager.GetValue("mini_last_success_address");
            if(activity != null && !activity.isFinishing()) {
                if (miniLastSuccessAddress != null && !miniLastSuccessAddress.equals("")) {
                    new BluetoothActivity(miniLastSuccessAddress, listPrinter, activity);
                } else {
                    Intent intent = new Intent(activity, BluetoothActivity.class);
                    intent.putExtra("orderList", Common.gson.toJson(listPrinter));
                    activity.startActivity(intent);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Each tab press clears the saved scroll offset, repaints the buttons and loads that
        // status; pressing the tab already shown does nothing.
        if (view.getId() == R.id.willbeBtn && willBe != selectedBtn) {
            sessionManager.SetValue("all_order_bar_position", "");
            changeButtonBackground(willBe);

            getOrderList(willBe, true, true);
        } else if (view.getId() == R.id.deliveryBtn && delivery != selectedBtn) {
            sessionManager.SetValue("all_order_bar_position", "");
            changeButtonBackground(delivery);

            getOrderList(delivery, true, true);
        } else if (view.getId() == R.id.tickBtn && tick != selectedBtn) {
            sessionManager.SetValue("all_order_bar_position", "");
            changeButtonBackground(tick);

            getOrderList(tick, true, true);
        } else if (view.getId() == R.id.allBtn && all != selectedBtn) {
            sessionManager.SetValue("all_order_bar_position", "");
            changeButtonBackground(all);

            getOrderList(all, true, true);
        } else if (view.getId() == R.id.printerBtn) {
            // The print-choice dialog is handed this fragment.
            AllOrderPrintDialogFragment dialogFragment = new AllOrderPrintDialogFragment(this);
            dialogFragment.show(activity.getSupportFragmentManager(), "all_order_print");
        } else if (view.getId() == R.id.refreshBtn) {
            // Refresh passes useCache = false, so it always goes to the service. Offline it only
            // shows a toast.
            if (!activity.getInternetDisable()) {
                getOrderList(selectedBtn, false, true);
            } else {
                Toast.makeText(activity, "İnternet bağlantısı yok", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the full invoice of one order and sends it to the printer the same way printer()
     * does, but with invoice JSON in the "invoice" extra.
     */
    private void dataPrinting(String orderId) {
        if (!orderId.equals("")) {
            Call<InvoceModel> invoceCall = Common.restService.orderDetail(orderId);
            invoceCall.enqueue(new Callback<InvoceModel>() {
                @Override
                public void onResponse(Call<InvoceModel> call, Response<InvoceModel> response) {
                    InvoceModel invoceModel = response.body();

                    if (invoceModel != null) {

                        Common.printer = 0;
                        Common.mini_printer = 2;
                        // Resets the session's "backcount" value to "0" before printing starts.
                        sessionManager.SetValue("backcount", "0");

                        String miniLastSuccessAddress = sessionManager.GetValue("mini_last_success_address");
                        // This unbraced if governs the whole if/else below, so nothing is sent
                        // once the activity is finishing.
                        if(activity != null && !activity.isFinishing())
                        if (miniLastSuccessAddress != null && !miniLastSuccessAddress.equals("")) {
                            new BluetoothActivity(miniLastSuccessAddress, invoceModel, activity);
                        } else {
                            Intent intent = new Intent(activity, BluetoothActivity.class);
                            intent.putExtra("invoice", Common.gson.toJson(invoceModel));
                            activity.startActivity(intent);
                        }
                    } else {
                        Common.stopLoading();
                    }
                }

                @Override
                public void onFailure(Call<InvoceModel> call, Throwable t) {
                    Common.stopLoading();
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(activity, t.getMessage());
                    }

                }
            });
        } else {
            if(activity != null && !activity.isFinishing())
                Toast.makeText(activity, "İşlem sırasında bir hata oluştu lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles one id in the print queue and switches the row background between selected and
     * normal to match; item must be an OrderListItem for the cast.
     */
    private void addOrderListItem(LinearLayout item, String orderId){
        if(orderId != null && !orderId.equals("")) {
            if(!imListContain(orderId)){
                imListOrderId.add(orderId);
                ((OrderListItem)item).getMainLayout().setBackgroundResource(R.drawable.lines_selected_background);
            } else {
                imListOrderId.remove(orderId);
                ((OrderListItem)item).getMainLayout().setBackgroundResource(R.drawable.lines_selector_background);
            }
        }
    }

    /**
     * Creates the queue if it is null and answers false. A null id with a non-empty queue shows an
     * error toast and answers true.
     */
    private boolean imListContain(String orderId){
        if (imListOrderId == null){
            imListOrderId = new ArrayList<>();
            return false;
        } else {
            if(imListOrderId.isEmpty()){
                return false;
            } else {
                if(orderId == null){
                    Toast.makeText(activity, "İşlem sırasında bir sorun oluştu lütfen tekrar deneyin!", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return imListOrderId.contains(orderId);
            }
        }
    }

    /**
     * Fetches details for each queued id one after another on a worker thread, blocking on each,
     * then prints on the main thread. Failed or null results are skipped, so fewer orders than
     * queued may be printed.
     */
    private void getSelectedOrderDetail(){
        // A fresh list, so invoices from an earlier print are not sent again.
        imList = new ArrayList<>();

        new Thread(() -> {
            // Items are fetched one at a time, each .get() blocking the worker thread until its
            // request finishes; an exception skips that order silently.
            byte size = (byte) imListOrderId.size();
            for (byte i = 0; i< size; i++) {
                try {
                    InvoceModel invoceModel  = new OrderDetailService().execute(imListOrderId.get(i)).get();
                    if(invoceModel != null) imList.add(invoceModel);
                } catch (Exception e){}
            }

            // Printing touches views and starts activities, so it is posted back to the UI thread
            // once every fetch has ended.
            activity.runOnUiThread(() -> allOrderPrint(true));
        }).start();
    }

    /**
     * Fetches and prints the invoice of every order in the current list, in list order; with no
     * orders nothing happens and no toast is shown.
     */
    private void getAllOrderDetail(){
        if(orderDetails!= null && !orderDetails.isEmpty()){
            imList = new ArrayList<>();

            new Thread(() -> {
                int size = orderDetails.size();
                for (int i=0; i< size; i++) {
                    try {
                        InvoceModel invoceModel  = new OrderDetailService().execute(orderDetails.get(i).orderid).get();
                        if(invoceModel != null) imList.add(invoceModel);
                    } catch (Exception e){}
                }

                // As in the selected print, this waits for all fetches to end and then prints
                // whatever succeeded.
                activity.runOnUiThread(() -> allOrderPrint(true));
            }).start();
        }
    }

    /**
     * Any option other than 1, 2 or 3 does nothing.
     */
    public void printsOps(byte opt){
        // 1: all order details, 2: order list, 3: selected order details
        switch (opt) {
            case 1:
                getAllOrderDetail();
                break;
            case 2:
                printer();
                break;
            case 3:
                if(imListOrderId != null && !imListOrderId.isEmpty()) {
                    getSelectedOrderDetail();
                } else {
                    Toast.makeText(activity, "Seçilen sipariş yok", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Prints only when at least one invoice was fetched, so a run where every fetch failed ends
     * silently; state is passed on to BluetoothActivity when a stored address exists.
     */
    private void allOrderPrint(boolean state){
        if(imList != null && !imList.isEmpty() && activity != null) {
            Common.printer = 0;
            Common.mini_printer = 2;
            sessionManager.SetValue("backcount", "0");

            String miniLastSuccessAddress = sessionManager.GetValue("mini_last_success_address");

            if(activity != null && !activity.isFinishing()) {
                if (miniLastSuccessAddress != null && !miniLastSuccessAddress.equals("")) {
                    new BluetoothActivity(miniLastSuccessAddress, imList, state, activity);
                } else {
                    Intent intent = new Intent(activity, BluetoothActivity.class);
                    // Without a stored address the BluetoothActivity screen is opened with the
                    // whole list as JSON in "invoiceList".
                    intent.putExtra("invoiceList", Common.gson.toJson(imList));
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Called from outside this screen. Messages are off so a background reload shows no toasts,
     * and useCache is true so a fresh cache may be served.
     */
    @Override
    public void orderRefresh(int status, boolean refresh) {
        // Repaints the tabs and subtitle first, so a later getStatus call sees the refreshed
        // status.
        changeButtonBackground(status);
        getOrderList(status, true, false);
    }

    @Override
    public void setScale(float scale) {
        // Applies the scale to each OrderListItem row; with no rows nothing is applied and the
        // scale is not stored.
        if (orderList != null && orderList.getChildCount() > 0) {
            int itemCount = orderList.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                View item = orderList.getChildAt(i);
                if (item != null && item instanceof OrderListItem) {
                    ((OrderListItem) item).setScale(scale);
                }
            }
            // The stored value is read by onCreateView the next time this screen is created.
            if(sessionManager != null) sessionManager.SetValue("textScale", scale);
        }

    }
}
