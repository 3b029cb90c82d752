/*
 * Runs an order-entry screen for one customer order. The user picks a product from an
 * auto-complete list loaded through `Common.restService`, enters pieces, square metres and, when
 * settings allow, a unit price, and adds lines that `updateProductList` redraws with running
 * totals. `sendData` turns the lines into one delimited string and passes it, with the location,
 * to `ClaimDetailSaveDialogFragment`. Alongside this, countdown timers, a provider-change
 * broadcast receiver and `LocationListener` callbacks write a "lat,lng" string into the static
 * `currentLocation` and update the status widgets through `gpsStatus`. Image files listed in
 * `ImagePathDatabase` are either copied into app storage by `getPath`, `getPathsAsync` and
 * `saveCarpetImageOnDevice`, or deleted in `onDestroyView` when no save happened.
 */
package com.quaralia.halipratik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.BluetoothActivity;
import com.quaralia.halipratik.activities.OrderDetailContainerActivity;
import com.quaralia.halipratik.adapter.AutoCompleteAddressAdapter;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.data.ImagePath;
import com.quaralia.halipratik.data.ImagePathDatabase;
import com.quaralia.halipratik.helpers.EasyLocationFetch;
import com.quaralia.halipratik.helpers.GeoLocationModel;
import com.quaralia.halipratik.interfaces.ButtonIF;
import com.quaralia.halipratik.interfaces.CameraSendImage;
import com.quaralia.halipratik.interfaces.IOriginLocation;
import com.quaralia.halipratik.models.InvoceModel;
import com.quaralia.halipratik.models.Product;
import com.quaralia.halipratik.models.ProductLine;
import com.quaralia.halipratik.models.ProductsList;
import com.quaralia.halipratik.service.Services;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements LocationListener so it can be passed to requestLocationUpdates, CameraSendImage so
 * the host activity can hand it image strings, IOriginLocation so a map screen can push back a
 * chosen location, and ButtonIF whose enabled() turns the send buttons back on after sendData has
 * disabled them.
 */
public class ClaimsDetailFragment extends Fragment implements LocationListener, CameraSendImage, IOriginLocation, ButtonIF {
    public View vw;
    private OrderDetailContainerActivity activity;
    private LinearLayout productList;
    private CheckBox locationCheck;
    private TextView locationStatus;
    private AutoCompleteAddressAdapter adapter;
    private AutoCompleteTextView productSpinAuto;
    private ImageView productSpinAutoMore;
    private TextView nameView;
    private FloatingActionButton sendBtn;
    private FloatingActionButton sendPrintBtn;
    private EditText pieceEdit, m2Edit, uPriceEdit;
    private TextView totalPieceView, totalPriceView;
    private Button addBtn;
    GeoLocationModel geoLocation;
    private LocationManager locationManager;
    /**
     * Static, so it is shared by every instance of this fragment and outlives any single view; it
     * holds "latitude,longitude" text and is written by the constructor, setOriginLocation, both
     * timers, location() and onLocationChanged.
     */
    private static String currentLocation;
    private SessionManager sessionManager;
    /**
     * selectedProduct indexes products and stays 0 until the user picks an item, so a line added
     * without a selection uses the first product; the two totals are rebuilt from scratch on every
     * updateProductList call.
     */
    private int selectedProduct = 0, totalPiece = 0;
    private double totalPrice = 0;
    private Setting setting;
    private Resources resources;
    /**
     * productNameList backs the dropdown adapter, while productNameRealList is a same-order copy
     * used to turn a chosen name back into an index into products.
     */
    private List<String> productNameList, carpetImageList = null, productNameRealList;
    private FloatingActionButton whatsappButton;
    private List<ProductLine> productLines;
    private List<Product> products;
    private String adsoyad, orderId, phone;
    /**
     * Set only by saveCarpetImageOnDevice; while it stays false, onDestroyView deletes the image
     * files listed in imagePath.
     */
    private boolean orderSave = false;
    ImagePathDatabase pathDb;
    /**
     * Filled on a background thread by getPathsAsync and null until that runs, so removePictures
     * and saveCarpetImageOnDevice both check it first.
     */
    List<ImagePath> imagePath;

    @Override
    public void setOriginLocation(String s) {
        currentLocation = s;
    }

    /**
     * The framework recreates fragments through the empty constructor, which would leave these
     * three fields null; setRetainInstance in onCreate keeps this instance across configuration
     * changes instead.
     */
    public ClaimsDetailFragment(String adsoyad, String orderId, String phone, String curr) {
        this.adsoyad = adsoyad;
        this.orderId = orderId;
        this.phone = phone;
        currentLocation = curr;
    }

    public ClaimsDetailFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same instance, and so its product lines and totals, across configuration
        // changes rather than recreating it.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be an OrderDetailContainerActivity; any other host makes this cast throw.
        activity = (OrderDetailContainerActivity) getActivity();
        vw = inflater.inflate(R.layout.claims_detail_fragment, container, false);
        sessionManager = new SessionManager(activity);
        pathDb = ImagePathDatabase.getInstance(getContext());
        // The loading indicator shown here is hidden by getProducts on a null body or failure, by
        // updateProduct, or by updateProductList when there are no lines.
        Common.startLoading(activity.getSupportFragmentManager());
        activity.setCameraSendImage(this);

        resources = activity.getResources();
        productLines = new ArrayList<>();

        sessionManager = new SessionManager(activity);
        String settingJson = sessionManager.GetValue("setting");
        // Settings come from JSON stored in the session under "setting"; IsEditPrice equal to 1
        // both shows the price field and makes addLineProduct read the typed price.
        setting = Common.gson.fromJson(settingJson, Setting.class);

        productList = vw.findViewById(R.id.productList);
        locationCheck = vw.findViewById(R.id.locationCheck);
        locationStatus = vw.findViewById(R.id.locationStatus);
        pieceEdit = vw.findViewById(R.id.pieceEdit);
        m2Edit = vw.findViewById(R.id.m2Edit);
        // The hint uses HTML so the 2 shows as a superscript.
        m2Edit.setHint(Html.fromHtml("M<sup>2</sup> (0)"));
        uPriceEdit = vw.findViewById(R.id.uPriceEdit);
        if (setting.IsEditPrice == 1) {
            uPriceEdit.setVisibility(View.VISIBLE);
        }

        nameView = vw.findViewById(R.id.nameVies);
        totalPieceView = vw.findViewById(R.id.totalPieceView);
        totalPriceView = vw.findViewById(R.id.totalPriceView);
        nameView.setText(adsoyad);
        productSpinAuto = vw.findViewById(R.id.productSpinAuto);
        productSpinAutoMore = vw.findViewById(R.id.productSpinAutoMore);
        sendBtn = vw.findViewById(R.id.sendBtn);
        // The first argument is the status passed on to the save dialog: 0 for the plain send
        // button and the WhatsApp button, 1 for the send-and-print button.
        sendBtn.setOnClickListener(view -> {
            sendData(0, false);
        });
        sendPrintBtn = vw.findViewById(R.id.sendPrintBtn);
        sendPrintBtn.setOnClickListener(view -> {
            sendData(1, false);
        });
        addBtn = vw.findViewById(R.id.addBtn);
        whatsappButton = vw.findViewById(R.id.whatsappButton);
        whatsappButton.setOnClickListener(view -> sendData(0, true));

        addBtn.setOnClickListener(view -> {
            // Hides the keyboard before the new line is added and the list below is redrawn.
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(uPriceEdit.getWindowToken(), 0);

            addLineProduct();
        });

        // Tapping the status restarts the location fetch and opens a map seeded with the current
        // location; a location picked there comes back through setOriginLocation.
        locationStatus.setOnClickListener(view -> {
            konumAl();
            Log.e("hata", "Curr Loc: " + currentLocation);
            activity.getLocationOnMaps(ClaimsDetailFragment.this, currentLocation);
        });

        // Both calls start asynchronous work, so the view is returned before any location or
        // product list is available.
        konumAl();
        getProducts();

        return vw;
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy location request; if the
     * user must change them, it shows the system dialog with request code 100, whose answer
     * arrives in onActivityResult.
     */
    private void checkLocation() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request);

        builder.setAlwaysShow(true);

        SettingsClient client = LocationServices.getSettingsClient(getActivity());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // A result without an exception means the settings are already satisfied, so
                    // nothing more is done.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    Status status = exception.getStatus();
                    int statusCode = exception.getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            Log.e("hatag", "RESOLUTION_REQUIRED");
                            // Location is not enabled
                            try {
                                Log.e("hatag", "try {");
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                PendingIntent resolution = status.getResolution();
                                if (status.getResolution() != null) {
                                    // Request code 100 must match the case handled in
                                    // onActivityResult.
                                    startIntentSenderForResult(resolution.getIntentSender(), 100, null, 0, 0, 0, null);
                                }
                            } catch (IntentSender.SendIntentException e) {
                                Log.e("hatag", "IntentSender.SendIntentException e");
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                Log.e("hatag", "ClassCastException e");
                                // Ignore, should be an impossible error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.e("hatag", "SETTINGS_CHANGE_UNAVAILABLE");
                            // Location settings are not satisfied.
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("hatag", "onActivityResult: " + requestCode);
        // Only code 100 is handled; on RESULT_OK the location fetch is restarted now that the
        // provider is on.
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i("hatag", "onActivityResult: GPS Enabled by user");
                        konumAl();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("hatag", "onActivityResult: User rejected GPS request");
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the receiver is only active while the
        // fragment is resumed.
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction("android.intent.action.PROVIDER_CHANGED");

        // The overload that takes a flags argument is used from API 33, where the receiver is
        // declared exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(gpsSwitchStateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(gpsSwitchStateReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        activity.unregisterReceiver(gpsSwitchStateReceiver);
    }

    /**
     * Lazily gets the LocationManager and shows state 1 if GPS is on, then after three seconds
     * reads a fix from EasyLocationFetch; a fix such as 41.0 and 29.0 is stored as "41.0,29.0",
     * shows state 3 and starts the five-second refresh chain, so every successful call adds one
     * more chain.
     */
    public void konumAl() {
        if (locationManager == null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsStatus(1);
        }

        // Runs 3000 ms in total; the 1000 ms ticks do nothing and only onFinish matters.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // The timer can fire after the screen has started closing or the fragment was
                // removed, so it stops here instead of touching a finished activity or calling
                // getResources() on a detached fragment.
                if (activity == null || activity.isFinishing() || !isAdded()) return;

                geoLocation = new EasyLocationFetch(activity, getResources().getString(R.string.map_api_key)).getLocationData();
                // A latitude or longitude of exactly 0 is treated as no fix, so nothing is stored
                // and no refresh chain starts.
                if (geoLocation.getLattitude() != 0 && geoLocation.getLongitude() != 0) {
                    Log.e("hata", "Konum: " + geoLocation.getLattitude() + " " + geoLocation.getLongitude());
                    currentLocation = geoLocation.getLattitude() + "," + geoLocation.getLongitude();
                    setOriginLocation(currentLocation);
                    gpsStatus(3);
                    konumAktifseYenile();
                }
            }
        }.start();
    }

    // Re-fetches the location every five seconds while the fragment stays attached
    private void konumAktifseYenile() {
        // Each run waits 5000 ms and then starts a new timer from onFinish; the chain ends only
        // when the guard below returns early.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (activity == null || activity.isFinishing() || !isAdded()) return;

                // Unchecking locationCheck pauses the fetches but the timer keeps rescheduling
                // itself.
                if (locationCheck.isChecked()) {
                    geoLocation = new EasyLocationFetch(activity, getResources().getString(R.string.map_api_key)).getLocationData();
                    if (geoLocation.getLattitude() != 0 && geoLocation.getLongitude() != 0) {
                        Log.e("hata", "Konum: " + geoLocation.getLattitude() + " " + geoLocation.getLongitude());
                        currentLocation = geoLocation.getLattitude() + "," + geoLocation.getLongitude();
                        setOriginLocation(currentLocation);
                        gpsStatus(3);
                    }
                }

                konumAktifseYenile();
            }
        }.start();
    }

    /**
     * Prefers GPS over the network provider and asks for updates every 60 seconds or 10 metres; if
     * a last known location exists, it is used at once and updates are dropped.
     */
    private void location() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGpsEnabled) {
            gpsStatus(1);
        } else {
            gpsStatus(2);
        }

        try {
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            String provider;
            if (isGpsEnabled) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (isNetworkEnabled) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                provider = null;
            }

            if (provider != null) {
                // Arguments are 60000 ms minimum time and 10 m minimum distance, with this
                // fragment as listener.
                locationManager.requestLocationUpdates(provider, 1000 * 60, 10, this);

                if (locationManager != null) {
                    Location location = locationManager.getLastKnownLocation(provider);

                    if (location != null) {
                        currentLocation = location.getLatitude() + "," + location.getLongitude();
                        gpsStatus(3);

                        locationManager.removeUpdates(this);
                        // Nulling the manager makes onLocationChanged ignore later callbacks, so
                        // one fix ends the request.
                        locationManager = null;
                    }
                }
            }
        } catch (SecurityException e) {
            // Thrown when location permission is not granted; it is logged and the status stays as
            // set above.
            Log.e("ClaimsDetailFragment", "Impossible to connect to LocationManager", e);
        }
    }

    /**
     * Builds one line from the selected product and inputs; for example, with tipi true, 3 pieces
     * at 12.5 give 37.5, while with tipi false, m2 "1,234" at 10 gives 12.34, rounded to two
     * decimals via Math.round(total * 100) / 100.
     */
    private void addLineProduct() {
        // Does nothing until getProducts has delivered a non-empty list.
        if(products == null || products.isEmpty()) return;

        ProductLine line = new ProductLine();
        Product product = products.get(selectedProduct);

        String sPiece = pieceEdit.getText().toString();
        // An empty field counts as 0 pieces.
        line.piece = (sPiece != null && !sPiece.equals("")) ? Integer.parseInt(sPiece) : 0;
        String m2 = m2Edit.getText().toString();
        // Accepts a comma as the decimal separator by turning it into a dot before parsing.
        if(m2 != null && m2.contains(",")){
            m2 = m2.replace(",", ".");
        }
        line.mt = (m2 != null && !m2.equals("")) ? Double.parseDouble(m2) : 0;
        line.productName = product.urunadi;
        line.productCode = product.urunkodu;
        if (setting.IsEditPrice == 1) {
            String uPrice = uPriceEdit.getText().toString();
            // An empty price field gives 0; a comma is turned into a dot here as well.
            line.uPrice = Double.parseDouble((uPrice == null || uPrice.equals("")) ? "0" : uPrice.replace(",", "."));
        } else {
            line.uPrice = product.fiyati;
        }

        // tipi decides whether the total uses the piece count (true) or the square metres (false).
        if (product.tipi) {
            line.total = line.piece * line.uPrice;
            line.total = (double) Math.round(line.total * 100) / 100;
        } else {
            line.total = line.mt * line.uPrice;
            line.total = (double) Math.round(line.total * 100) / 100;
        }

        // For a product named OVERLOK in any letter case, the piece count is zeroed after the
        // total is computed, so the line keeps its price but adds nothing to totalPiece.
        if (line.productName.toUpperCase().equals("OVERLOK")) {
            Log.e("hata9", "piece == 0");
            line.piece = 0;
        }

        productLines.add(line);

        // Only quantity inputs are cleared; the selected product and the price field keep their
        // values for the next line.
        pieceEdit.setText("");
        m2Edit.setText("");

        updateProductList();
    }

    @Override
    public void onDestroyView() {
        Services.setGpsMotions(null);

        // Image files are deleted only when no order was saved; their database rows are left as
        // they are.
        if (!orderSave) {
            removePictures();
        }
        // Stops updates still pending from location(); the manager is null once a fix has been
        // handled.
        if (locationManager != null) locationManager.removeUpdates(this);

        super.onDestroyView();
    }

    /**
     * Maps a state to widgets: 1 means GPS on without a fix (green text, box unchecked, enabled
     * state unchanged), 2 means disabled (box disabled, grey failure text), 3 means a fix exists
     * (box enabled and checked, text cleared); the guards cover callbacks that arrive before the
     * view exists.
     */
    private void gpsStatus(final int status) {
        if (activity == null) return;
        if (resources == null) resources = activity.getResources();
        if (locationStatus == null || locationCheck == null) return;

        switch (status) {
            case 1:
                locationStatus.setTextColor(resources.getColor(R.color.colorGreen));

                locationCheck.setChecked(false);
                locationStatus.setText(resources.getString(R.string.gps_succes));
                break;
            case 2:
                locationCheck.setEnabled(false);
                locationCheck.setChecked(false);

                locationStatus.setTextColor(resources.getColor(R.color.colorLightGrey));
                locationStatus.setText(resources.getString(R.string.gps_failure));
                break;
            case 3:
                locationCheck.setEnabled(true);
                locationCheck.setChecked(true);

                locationStatus.setTextColor(resources.getColor(R.color.colorGreen));
                locationStatus.setText("");
                break;
        }
    }

    /**
     * Refuses an empty order with a toast, otherwise disables both send buttons until enabled() is
     * called and opens the save dialog with the serialized lines, location, totals and customer
     * data.
     */
    private void sendData(int status, boolean withWhatsapp) {
        if (productLines == null || productLines.isEmpty()) {
            Toast.makeText(activity, "Ürün Ekleyiniz.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (sendBtn != null)
            sendBtn.setEnabled(false);
        if (sendPrintBtn != null)
            sendPrintBtn.setEnabled(false);

        int size = productLines.size();
        StringBuilder sOrders = new StringBuilder();
        for (int i = 0; i < size; i++) {
            ProductLine line = productLines.get(i);
            // Each line becomes "code-piece-mt-uPrice;", for example "A1-2-0.0-15.0;" for two
            // pieces at 15.0 with no square metres.
            sOrders.append(line.productCode + "-" + line.piece + "-" + line.mt + "-" + line.uPrice + ";");
        }

        // The location is sent only when the box is both enabled and checked and a value exists;
        // otherwise "0" is sent.
        String originLocation = (currentLocation != null && locationCheck.isEnabled() && locationCheck.isChecked()) ? currentLocation : "0";
        // Sums square metres over all lines and passes the sum as text; totalPrice comes from the
        // last updateProductList run.
        double metrekare = 0;
        for (ProductLine productLine : productLines) {
            metrekare += productLine.mt;
        }

        new ClaimDetailSaveDialogFragment(orderId, sOrders.toString(), originLocation, status, totalPrice, this, this, withWhatsapp, adsoyad, phone, String.valueOf(metrekare)).show(activity.getSupportFragmentManager(), "");
    }

    @Override
    public void enabled() {
        // The dialog may answer after the screen has closed, so the buttons are left alone then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (sendBtn != null) sendBtn.setEnabled(true);
        if (sendPrintBtn != null) sendPrintBtn.setEnabled(true);
    }

    /**
     * Clears and rebuilds every row from productLines, recomputing totalPiece and totalPrice and
     * renumbering orderNo from 1, so after a deletion the remaining lines are numbered without
     * gaps.
     */
    private void updateProductList() {
        if (productList != null && productList.getChildCount() > 0)
            productList.removeAllViews();
        totalPiece = 0;
        totalPrice = 0;

        if (productLines != null && !productLines.isEmpty()) {
            int size = productLines.size();
            for (int i = 0; i < size; i++) {
                ProductLine product = productLines.get(i);
                totalPiece += product.piece;
                totalPrice += product.total;
                product.orderNo = i + 1;

                ClaimsProductLine claimsProductLine = new ClaimsProductLine(activity, product);
                // The captured index stays valid because every deletion is followed by a full
                // rebuild that re-captures indexes.
                final int lineIndex = i;
                claimsProductLine.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        new AlertDialog.Builder(activity)
                                .setMessage(product.productName + " silinsin mi?")
                                .setCancelable(false)
                                .setNegativeButton("HAYIR", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("EVET", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        if (productLines.isEmpty()) {
                                            dialog.dismiss();
                                            return;
                                        }
                                        dialog.dismiss();
                                        if (productLines.size() >= lineIndex) {
                                            try {
                                                productLines.remove(lineIndex);
                                            } catch (Exception e) {

                                            }
                                            updateProductList();
                                        }
                                    }
                                })
                                .show();
                        // Returning false leaves the long click unconsumed, so other handlers on
                        // the row may still run.
                        return false;
                    }
                });
                productList.addView(claimsProductLine);
            }
            totalPieceView.setText(totalPiece + " " + resources.getString(R.string.total_piece));

            // Rounds for display only; for example, 12.345 gives Math.round(1234.5) = 1235, shown
            // as 12.35.
            totalPriceView.setText(Math.round(100 * totalPrice) / 100.0 + resources.getString(R.string.total_price));
        } else {
            // When there are no lines, the loading indicator from onCreateView is also closed
            // here.
            Common.stopLoading();
        }
    }

    /**
     * Loads the products for the logged-in user and hands them to updateProduct; nothing is
     * requested while Common.user is null.
     */
    private void getProducts() {
        if (Common.user != null) {
            Common.restService.productsList(Common.user.userid).enqueue(new Callback<ProductsList>() {
                @Override
                public void onResponse(Call<ProductsList> call, Response<ProductsList> response) {
                    if (response.body() != null) {
                        products = response.body().lst;

                        updateProduct();
                    } else {
                        Common.stopLoading();
                    }
                }

                @Override
                public void onFailure(Call<ProductsList> call, Throwable t) {
                    Common.stopLoading();
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(ClaimsDetailFragment.this.activity, t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Fetches the saved order by code; with result 1 it prints either straight to the last mini
     * printer address stored in the session and goes back, or by starting BluetoothActivity with
     * the invoice as JSON and finishing this activity; an empty code goes to the login error path.
     */
    public void dataPrinting(String order_code) {
        if (!order_code.equals("")) {
            Common.restService.orderDetail(order_code).enqueue(new Callback<InvoceModel>() {
                @Override
                public void onResponse(Call<InvoceModel> call, Response<InvoceModel> response) {
                    Common.stopLoading();
                    if (response.body() != null) {
                        if (response.body().result == 1) {
                            InvoceModel invoiceModel = response.body();

                            // These global printer flags are set before either printing path runs.
                            Common.printer = 0;
                            Common.mini_printer = 2;

                            String miniLastSuccessAddress = sessionManager.GetValue("mini_last_success_address");
                            // Stores "1" under "backcount" in the session before leaving the
                            // screen.
                            sessionManager.SetValue("backcount", "1");

                            if (activity != null && !activity.isFinishing()) {
                                if (miniLastSuccessAddress != null && !miniLastSuccessAddress.equals("")) {
                                    new BluetoothActivity(miniLastSuccessAddress, invoiceModel, activity);
                                    activity.onBackPressed();
                                } else {
                                    Intent intent = new Intent(activity, BluetoothActivity.class);
                                    intent.putExtra("invoice", Common.gson.toJson(response.body()));
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }
                        }
                    } else {
                        // A null body still leaves the screen.
                        if (activity != null) activity.onBackPressed();
                    }
                }

                @Override
                public void onFailure(Call<InvoceModel> call, Throwable t) {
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
     * Fills the two name lists in product order, attaches the dropdown and its listeners, then
     * closes the loading indicator; an empty or null product list closes the indicator and leaves
     * the dropdown without an adapter.
     */
    private void updateProduct() {
        productNameList = new ArrayList<>();
        productNameRealList = new ArrayList<>();
        if (products == null || products.isEmpty()) {
            Common.stopLoading();
            return;
        }

        int size = products.size();
        for (int i = 0; i < size; i++) {
            productNameList.add(products.get(i).urunadi);
            productNameRealList.add(products.get(i).urunadi);
        }

        adapter = new AutoCompleteAddressAdapter(activity, productNameList);
        productSpinAuto.setAdapter(adapter);

        productSpinAuto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selection = adapter.getItem(position);
                // The position refers to the adapter's possibly filtered list, so the chosen name
                // is looked up in the unfiltered copy to find its index in products; with
                // duplicate names the first match wins.
                selectedProduct = productNameRealList.indexOf(selection);
                // Prefills the product price; when IsEditPrice is not 1 the field is hidden and
                // addLineProduct uses the product price directly.
                uPriceEdit.setText(Double.toString(products.get(selectedProduct).fiyati));
            }
        });

        productSpinAutoMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productNameList != null && !productNameList.isEmpty()) {
                    productSpinAuto.showDropDown();
                }
            }
        });

        productSpinAuto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                productSpinAuto.showDropDown();
                // Returning false lets the normal touch handling, such as focus and cursor
                // placement, continue after the dropdown opens.
                return false;
            }
        });
        Common.stopLoading();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Reacts only while the manager set by location() is still held, so the first fix is used
        // and updates are then removed.
        if (locationManager != null && location != null) {
            currentLocation = location.getLatitude() + "," + location.getLongitude();
            gpsStatus(3);

            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
        // Any provider becoming enabled shows state 1 until a fix arrives.
        gpsStatus(1);
    }

    @Override
    public void onProviderDisabled(String s) {
        gpsStatus(2);
    }

    @Override
    public void sendImage(String s) {
        // The list is created on the first image string and then only grows.
        if (carpetImageList == null) carpetImageList = new ArrayList<>();
        carpetImageList.add(s);
    }

    /**
     * On a provider change, any enabled provider restarts konumAl; with none enabled, the checkbox
     * is disabled and unchecked and the status text is cleared in grey.
     */
    private BroadcastReceiver gpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()))
            {
                // This local manager shadows the field, so the field used by location() and
                // onLocationChanged is untouched.
                LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

                boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled  = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isGpsEnabled || isNetworkEnabled)
                {
                    Log.e("hata", "gpsSwitchStateReceiver.onReceive() location is enabled : isGpsEnabled = " + isGpsEnabled + " isNetworkEnabled = " + isNetworkEnabled);
                    konumAl();
                }
                else
                {
                    Log.e("hata", "gpsSwitchStateReceiver.onReceive() location disabled ");
                    locationCheck.setEnabled(false);
                    locationCheck.setChecked(false);
                    locationStatus.setTextColor(resources.getColor(R.color.colorLightGrey));
                    locationStatus.setText("");
                }
            }
        }
    };

    /**
     * Sets orderSave first so onDestroyView will not delete the files, then for each existing file
     * writes a copy turned 90 degrees into the OrderImage folder as JPEG quality 30, named orderId
     * plus "_" plus the original name (order 57 and IMG_1.jpg give 57_IMG_1.jpg), deletes the
     * source and removes its database row.
     */
    public void saveCarpetImageOnDevice() {
        orderSave = true;

        if (imagePath != null && imagePath.size() > 0) {
            String pathName = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + activity.getResources().getString(R.string.app_name) + File.separator + "OrderImage" + File.separator;
            File dir = new File(pathName);
            if (!dir.exists())
                dir.mkdirs();

            int size = imagePath.size();
            for (int i = 0; i < size; i++) {
                try {
                    File file = new File(imagePath.get(i).path);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath.get(i).path);

                        File newFile = new File(pathName, this.orderId + "_" + file.getName());
                        // try-with-resources closes the output stream even if rotation or
                        // compression throws.
                        try (FileOutputStream out = new FileOutputStream(newFile)) {

                            Matrix matrix = new Matrix();

                            matrix.postRotate(90);

                            Bitmap bitMapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                            bitMapRotate.compress(Bitmap.CompressFormat.JPEG, 30, out);
                        }

                        // The source file and its row are removed only after the copy has been
                        // written.
                        file.delete();
                        pathDb.imagePathDao().deleteCurPath(imagePath.get(i));
                    }
                } catch (Exception e) {
                    // A failure on one file is logged and the loop moves on to the next.
                    Log.i(getClass().getSimpleName(), e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Deletes only the files on disk; the database rows stay.
     */
    private void removePictures() {
        if (imagePath == null) return;

        if (imagePath.size() == 0) return;

        for (ImagePath path : imagePath) {
            File file = new File(path.path);

            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Starts the background load of stored image paths; onPostExecute then runs the save on the
     * main thread.
     */
    public void getPath() {
        new getPathsAsync().execute();
    }

    public class getPathsAsync extends AsyncTask<Void, Void, Integer> {
        public getPathsAsync() {
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Replaces imagePath with the database contents; the Integer result is unused, so null
            // is returned.
            imagePath = pathDb.imagePathDao().getImagePath();
            return null;
        }

        @Override
        protected void onPostExecute(Integer count) {
            // Saves only when at least one stored path exists.
            if (imagePath.size() > 0) {
                saveCarpetImageOnDevice();
            }
        }
    }
}
