/*
 * Shows a floating caller-ID window over other apps and the lock screen for the number in the
 * start intent, fills it from a REST lookup and offers map, new-order or new-customer and close
 * buttons. onStartCommand restores Common.user and Common.setting from the session, disables the
 * keyguard and makes a wake lock, then getPhoneInformation builds the window when none is open,
 * resets it to a loading state and enqueues the lookup whose callback fills it. createWindow must
 * run before any view field is used, and closeWindow drops the window so the next lookup builds a
 * new one. The static createInstance flag is read by PhoneReceiver.
 */
package com.quaralia.halipratik.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.models.CallerDetail;
import com.quaralia.halipratik.models.Customer;
import com.quaralia.halipratik.models.User;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneOverlay extends Service {

    /**
     * Static so PhoneReceiver can read it through isCreateInstance; set true when a start passes
     * the user check and false in onDestroy.
     */
    private static boolean createInstance = false;
    /**
     * True when the last lookup found a customer; it picks startMain's target screen and enables
     * the tap toggle.
     */
    private boolean availableCustomer = true;
    /**
     * Set only after addView succeeds and cleared by closeWindow; getPhoneInformation builds a
     * window only while it is false.
     */
    private boolean callerIDWindowOpened = false;
    /**
     * Tracks whether a tap has hidden the address line, so the next tap shows it again.
     */
    private boolean smallWindow = false;
    /**
     * Latitude and longitude come from splitting maplocation at its comma, and are empty strings
     * when there is no location.
     */
    private String phoneNumber, latitude, longitude;
    /**
     * True for an outgoing call: it picks the outgoing endpoint and skips the PhoneService
     * notification.
     */
    private boolean out;
    private LinearLayout vw;
    private TextView customer, phoneView, addressView, orderDetail;
    private Button openMapBtn, newOrderBtn, exitBtn;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;
    private Context context;
    private Resources resources;
    private PowerManager powerManager;
    /**
     * Customer built from a found lookup, null otherwise; startMain sends it as JSON.
     */
    private Customer custm;
    private SessionManager sessionManager;

    public PhoneOverlay() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // An intent without extras does nothing but still returns START_REDELIVER_INTENT, which
        // makes the system restart a killed service with the same intent.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            phoneNumber = extras.getString("phoneNumber");
            out = extras.getBoolean("out");
            context = this;
            resources = getResources();

            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            sessionManager = new SessionManager(this);

            Functions.settingNullControl(this);

            // The user is restored from JSON saved in the session; an empty stored value means no
            // saved login.
            if (Common.user == null){
                String user = sessionManager.GetValue("user");
                if (!user.equals("")) {
                    Common.user = Common.gson.fromJson(user, User.class);
                }else{
                    Functions.errorGoLogin(this);
                    // Without a user there is nothing to look up.
                    return START_NOT_STICKY;
                }
            }

            // One lock for the service, so closeWindow re-enables what every start disabled.
            if (keyguardLock == null)
                keyguardLock = ((KeyguardManager)getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("IN");
            keyguardLock.disableKeyguard();

            // Non-reference-counted, so one release frees it however many times it was acquired;
            // createWindow acquires it only when the screen is off.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "halipratik:OverlayButtonServiceWakeLock");
            wakeLock.setReferenceCounted(false);

            // With no saved setting a default Setting is used, so Common.setting is never null
            // past this point.
            if (Common.setting == null) {
                String setting = sessionManager.GetValue("setting");
                if (!setting.equals("")) {
                    Common.setting = Common.gson.fromJson(setting, Setting.class);
                } else {
                    Common.setting = new Setting();
                }
            }

            createInstance = true;
            getPhoneInformation(phoneNumber, out);
        }
        return START_REDELIVER_INTENT;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Builds the lookup callback first, then prepares the window, then enqueues the call, so the
     * callback only ever sees a window in its loading state. By the time it runs, closeWindow may
     * have nulled vw and the buttons, hence the null checks.
     */
    private void getPhoneInformation(final String phoneNumber, final boolean out) {
        final Callback<CallerDetail> callback = new Callback<CallerDetail>() {
            @Override
            public void onResponse(Call<CallerDetail> call, Response<CallerDetail> response) {
                // A missing body leaves the window in its loading state.
                final CallerDetail result = response.body();

                if (result == null) return;

                // A result of 0 takes the found-customer branch; any other value takes the
                // unknown-caller branch.
                if (result.result == 0) {
                    if (newOrderBtn != null) {
                        newOrderBtn.setText(resources.getString(R.string.new_order));
                        newOrderBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.basket_icon_32px), null, null, null);
                    }
                    custm = new Customer();
                    custm.musadi = result.musteri_adi;
                    custm.adres = result.adres;
                    custm.customerid = result.customerid;
                    custm.telno = result.tel_no;
                    availableCustomer = true;
                    if (customer != null) {
                        customer.setText(result.musteri_adi);
                        customer.setVisibility(View.VISIBLE);
                    }
                    if (phoneView != null && addressView != null) {
                        phoneView.setText(result.tel_no);
                        addressView.setText(result.adres);
                        phoneView.setMinHeight(resources.getDimensionPixelSize(R.dimen.phone_min_height_no_record));
                        // The literal address "Yok" hides the address line and keeps the smaller
                        // minimum height.
                        if (result.adres.equals("Yok")) {
                            phoneView.setMinHeight(resources.getDimensionPixelSize(R.dimen.phone_min_height_no_record));
                            addressView.setVisibility(View.GONE);
                        } else {
                            phoneView.setMinHeight(resources.getDimensionPixelSize(R.dimen.phone_min_height));
                            addressView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (orderDetail != null) {
                        orderDetail.setText(result.siparis_detayi);
                        // The literal "Sipariş yok" hides the order detail line.
                        if (result.siparis_detayi.equals("Sipariş yok")) {
                            orderDetail.setVisibility(View.GONE);
                        } else {
                            orderDetail.setVisibility(View.VISIBLE);
                        }
                    }
                    if (openMapBtn != null) {
                        // For example "41.5,29.25" gives latitude "41.5" and longitude "29.25" and
                        // shows the map button; without a comma both become empty, so the button's
                        // click does nothing.
                        if (result.maplocation != null && result .maplocation.contains(",")) {
                            String[] maplocation = result .maplocation.split(",");
                            PhoneOverlay.this.latitude = maplocation[0];
                            PhoneOverlay.this.longitude = maplocation[1];
                            openMapBtn.setVisibility(View.VISIBLE);
                        } else {
                            PhoneOverlay.this.latitude = "";
                            PhoneOverlay.this.longitude = "";
                            openMapBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Unknown caller: the button switches to creating a customer, and custm stays
                    // null so startMain sends the number instead.
                    if (vw != null) {
                        vw.setOnClickListener(null);
                    }
                    if (newOrderBtn != null) {
                        newOrderBtn.setText(resources.getString(R.string.new_create_customer));
                        newOrderBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.add_customer_32px), null, null, null);
                    }
                    custm = null;
                    availableCustomer = false;
                    if (customer != null) {
                        customer.setText(result.musteri_adi);
                        customer.setVisibility(View.GONE);
                    }
                    if (phoneView != null) {
                        phoneView.setText(result.tel_no);
                        phoneView.setMinHeight(resources.getDimensionPixelSize(R.dimen.phone_min_height));
                    }
                    if (addressView != null) {
                        addressView.setText(result.adres);
                        addressView.setVisibility(View.GONE);
                    }
                    if (orderDetail != null) {
                        orderDetail.setText(result.siparis_detayi);
                        orderDetail.setVisibility(View.GONE);
                    }
                    if (openMapBtn != null) {
                        openMapBtn.setVisibility(View.INVISIBLE);
                    }
                }

                // Only incoming calls pass the number and customer (null when unknown) to
                // PhoneService.addNotification.
                if (!out) {
                    if (PhoneService.getInstance() != null) {
                        PhoneService.getInstance().addNotification(phoneNumber, custm);
                    }
                }
            }

            @Override
            public void onFailure(Call<CallerDetail> call, Throwable t) {
                // The toast is chosen from the error text: one containing the service host shows
                // the service error, one containing "timeout" shows the timeout message, anything
                // else shows the raw text for longer. Posting to vw runs it on the window's
                // thread, and nothing happens when the window is already closed.
                String error = "";
                if (t.getMessage() != null) {
                    error = t.getMessage();
                }
                if (vw != null) {
                    final String finalError = error;
                    vw.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalError.contains("www.orders-portal.example")) {
                                Toast.makeText(context, resources.getString(R.string.service_error_message), Toast.LENGTH_SHORT).show();
                            } else if (finalError.contains("timeout")) {
                                Toast.makeText(context, resources.getString(R.string.timeout_message), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, finalError, Toast.LENGTH_LONG).show();
                            }

                            closeWindow();
                        }
                    });
                }
            }
        };

        if (!callerIDWindowOpened) {
            createWindow();
        }

        phoneView.setText(phoneNumber);

        customer.setText("");
        customer.setVisibility(View.GONE);
        addressView.setText("Veri getiriliyor..");
        addressView.setVisibility(View.VISIBLE);
        newOrderBtn.setText(resources.getString(R.string.new_order));
        newOrderBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.basket_icon_32px), null, null, null);
        orderDetail.setText("");
        orderDetail.setVisibility(View.GONE);
        openMapBtn.setVisibility(View.INVISIBLE);
        // Until this lookup answers no customer is known, so startMain opens the new-customer
        // screen with the number.
        custm = null;
        availableCustomer = false;

        // The window is made visible only after the reset, so the previous caller's details never
        // show.
        vw.setVisibility(View.VISIBLE);

        // Outgoing calls use goingCallerDetail with the extra argument 1; incoming calls use
        // getCallerDetail.
        if (out) {
            Common.restService.goingCallerDetail(Common.user.userid, phoneNumber, 1).enqueue(callback);
        } else {
            Common.restService.getCallerDetail(Common.user.userid, phoneNumber).enqueue(callback);
        }
    }

    @Override
    public void onDestroy() {
        closeWindow();

        // Both locks are null when no start got past the user check.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        createInstance = false;
        super.onDestroy();
    }



    public static boolean isCreateInstance() {
        return createInstance;
    }

    /**
     * Inflates the layout, wires the three buttons and the drag listener, then adds the view to
     * the WindowManager. Android O and later need TYPE_APPLICATION_OVERLAY; older versions use
     * TYPE_SYSTEM_ERROR. The flags show the window over the lock screen and wake the screen. It
     * never takes focus, and because it is not touch-modal, touches outside it reach the apps
     * behind.
     */
    private void createWindow() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When vw is null, as on a first open or after closeWindow, inflate returns the new layout
        // root.
        vw = (LinearLayout) inflater.inflate(R.layout.phone_information_fragment, vw);
        // Hidden until getPhoneInformation has reset its fields.
        vw.setVisibility(View.GONE);

        customer = vw.findViewById(R.id.customer);
        phoneView = vw.findViewById(R.id.phoneView);
        addressView = vw.findViewById(R.id.addressView);
        orderDetail = vw.findViewById(R.id.orderDetail);

        openMapBtn = vw.findViewById(R.id.openMapBtn);
        openMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!latitude.equals("") && !longitude.equals("")) {
                    // Locale.ENGLISH keeps a dot as decimal separator; "41.5" and "29.25" give
                    // "geo:0,0?q=41.500000,29.250000". The intent targets only the Google Maps
                    // package and starts only if that resolves, but the window closes either way.
                    Uri geoLocation = Uri.parse(String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f", Float.parseFloat(latitude), Float.parseFloat(longitude)));
                    Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
                    intent.setPackage("com.google.android.apps.maps");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }

                    closeWindow();
                }
            }
        });

        newOrderBtn = vw.findViewById(R.id.newOrderBtn);
        newOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMain();
            }
        });

        exitBtn = vw.findViewById(R.id.exitBtn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        // One listener both drags the window and detects taps; it keeps the start positions
        // between events.
        vw.setOnTouchListener(new View.OnTouchListener() {
            private WindowManager.LayoutParams updateParams = params;
            int x, y;
            float touchedX, touchedY;
            long firshTime, endTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN records the press time, the window's offset and the raw
                        // touch point that later moves are measured from.
                        firshTime = event.getEventTime();
                        x = updateParams.x;
                        y = updateParams.y;
                        touchedX = event.getRawX();
                        touchedY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        endTime = event.getEventTime();
                        // a short tap toggles the address line
                        if ((endTime - firshTime) <= 1000 && availableCustomer) {
                            if (addressView != null) {
                                if (!smallWindow) {
                                    addressView.setVisibility(View.GONE);
                                } else {
                                    addressView.setVisibility(View.VISIBLE);
                                }
                                smallWindow = !smallWindow;
                            }
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The new offset is the start offset plus the finger's travel: window at x
                        // 0, touch at raw x 300 and finger now at 420 gives x 120, measured from
                        // the screen centre because of Gravity.CENTER. Update errors are ignored.
                        updateParams.x = (int) (x + event.getRawX() - touchedX);
                        updateParams.y = (int) (y + event.getRawY() - touchedY);
                        try {
                            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                            windowManager.updateViewLayout(vw, updateParams);
                        } catch (Exception exc) {
                        }
                        break;
                }
                // Returning false lets the event continue to normal click handling.
                return false;
            }
        });

        try {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(vw, params);

            // The wake lock is taken only when the screen is off; closeWindow and onDestroy
            // release it.
            if (!powerManager.isInteractive()) {
                wakeLock.acquire();
            }

            // An addView failure leaves the flag false, so the next lookup tries to build the
            // window again.
            callerIDWindowOpened = true;
        } catch (Exception exc) {
        }
    }

    /**
     * Removes the window if attached, drops the window and button references so the next lookup
     * builds a new window, frees the wake lock and re-enables the keyguard.
     */
    private void closeWindow() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vw = (LinearLayout) inflater.inflate(R.layout.phone_information_fragment, vw);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (vw != null) {
            if (vw.getParent() != null) {
                windowManager.removeView(vw);
            }
        }
        vw.setVisibility(View.GONE);
        vw = null;
        exitBtn = null;
        newOrderBtn = null;
        openMapBtn = null;

        // Clearing the flag makes the next getPhoneInformation build a new window.
        callerIDWindowOpened = false;

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (keyguardLock != null)
            keyguardLock.reenableKeyguard();
    }

    /**
     * Opens MenuActivity in a fresh, cleared task and closes the overlay afterwards. When
     * PhoneService is running, call_notification_id is PhoneService.CALL_NOTIFICATION_ID minus one
     * unless it equals 500: 503 gives 502, and 500 stays 500.
     */
    private void startMain() {
        Intent intent = new Intent(context, MenuActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        if (PhoneService.getInstance() != null) {
            int lastCallId = PhoneService.CALL_NOTIFICATION_ID;
            if (lastCallId != 500)
                lastCallId -= 1;
            intent.putExtra("call_notification_id", lastCallId);
        }

        // A known customer opens a new order with the customer as JSON; otherwise the new-customer
        // screen gets the number.
        if (availableCustomer) {
            intent.putExtra("phone_service", "open_new_order");
            intent.putExtra("phone_service_data", Common.gson.toJson(custm));
        } else {
            intent.putExtra("phone_service", "open_new_customer");
            intent.putExtra("phone_service_number", phoneNumber);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        closeWindow();
    }
}
