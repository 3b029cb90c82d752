/*
 * Shows one status's orders in a reorderable list, saves the chosen order to the server, and can
 * reorder the list by driving distance from a stored start point. onCreate reads the status extra,
 * wires the buttons and calls getOrderList, whose REST reply fills orderDetails and, through
 * updateList, the adapter and drag helper. The start point is kept in SessionManager under
 * "origin_location" as "lat,lng" text and is set either by getLoc from the fused location client
 * or by the place picker result in onActivityResult. A distance sort starts one PointDistance task
 * per order, each querying the Google Distance Matrix service, and setDistance sorts the list only
 * after every task has reported. Navigation hands the first order's location or address to the
 * Google Maps app.
 */
package com.quaralia.halipratik.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.fragment.OrderSortAdapter;
import com.quaralia.halipratik.fragment.SimpleItemTouchHelperCallback;
import com.quaralia.halipratik.models.LocationDistanceModel;
import com.quaralia.halipratik.models.OrderDetail;
import com.quaralia.halipratik.models.OrderDragResponse;
import com.quaralia.halipratik.models.OrderList;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sucho.placepicker.AddressData;
import com.sucho.placepicker.MapType;
import com.sucho.placepicker.PlacePicker;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class OrderSortContainerActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager manager;
    private List<OrderDetail> orderDetails;

    private FloatingActionButton saveBtn;

    private MenuItem mInformation = null;

    /**
     * Order status from the launch extras; it chooses the toolbar title and the orders fetched,
     * and for 6 it decides which location buttons appear.
     */
    private int status;
    private LocationListener locationListener;
    private LocationManager locationManager;
    private FusedLocationProviderClient fusedLocationClient;
    private OrderSortContainerActivity activity;

    private Dialog dialog;
    private TextView cikisNoktasi;
    private SessionManager sessionManager;
    /**
     * Saved start point as "lat,lng" text, read at creation and replaced by getLoc or a
     * place-picker result; the location-sort buttons appear only when it is non-empty.
     */
    private String originLocation;

    private FloatingTextButton getOriginLocationBtn, directionOrderAddressBtn, orderSortWithLocationBtn;
    private OrderSortAdapter adapter;
    /**
     * Distance in meters for each list position during a distance sort, filled in by setDistance;
     * Long.MAX_VALUE marks a lookup that gave no distance.
     */
    private long[] distances;

    /**
     * Number of orders in the current distance sort whose maplocation lacked coordinates, so their
     * text address was sent instead; it is reported in a toast once the sort ends.
     */
    private int count = 0;
    /**
     * Number of distance lookups that have reported back; sorting starts when it reaches
     * distances.length. Both counters are reset at the start of each sort.
     */
    private int listCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sort_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        sessionManager = new SessionManager(this);

        activity = this;
        Bundle b = getIntent().getExtras();
        // Without extras the activity stops setting up here, so no buttons get listeners and no
        // orders are loaded.
        if (b == null)
            return;
        status = b.getInt("status");
        originLocation = sessionManager.GetValue("origin_location");

        // Maps the status to a toolbar title; any other value keeps the default title.
        switch (status) {
            case 6:
                activity.getSupportActionBar().setTitle(getResources().getString(R.string.all_order));
                break;
            case 2:
                activity.getSupportActionBar().setTitle(getResources().getString(R.string.deliverys));
                break;
            case 3:
                activity.getSupportActionBar().setTitle(getResources().getString(R.string.ticks));
                break;
            case 1:
                activity.getSupportActionBar().setTitle(getResources().getString(R.string.claims));
                break;

        }

        recyclerView = findViewById(R.id.recyclerView);

        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(view -> {

            if (orderDetails == null || orderDetails.isEmpty()) {
                return;
            }

            Common.startLoading(getSupportFragmentManager());

            // Builds "orderid_position;" for each order in list order, with positions starting at
            // 1. With orders A and B it yields "A_1;B_2;", because i is incremented inside get
            // before append(i) reads it.
            StringBuilder orderString = new StringBuilder();
            int i = 0, length = orderDetails.size();
            do {
                orderString.append(orderDetails.get(i++).orderid).append("_").append(i).append(";");
            } while (i < length);

            if (Common.user == null || Common.user.userid.equals("")) {
                Functions.errorGoLogin(activity);
                return;
            }

            // Sends the order string to the server; the reply's message is shown as a toast, and a
            // failure shows its error text when it has one.
            Common.restService.orderDrag(Common.user.userid, orderString.toString()).enqueue(new Callback<OrderDragResponse>() {
                @Override
                public void onResponse(Call<OrderDragResponse> call, Response<OrderDragResponse> response) {
                    Common.stopLoading();
                    if (response.body() != null) {
                        Toast.makeText(activity, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<OrderDragResponse> call, Throwable t) {
                    Common.stopLoading();
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(activity, t.getMessage());
                    }
                }
            });
        });

        getOriginLocationBtn = findViewById(R.id.getOriginLocationBtn);
        getOriginLocationBtn.setOnClickListener((View v) -> {
            openOriginLocationDialog();
        });

        directionOrderAddressBtn = findViewById(R.id.directionOrderAddressBtn);
        directionOrderAddressBtn.setOnClickListener(view -> {
            if (orderDetails != null && orderDetails.size() > 0) {
                OrderDetail detail = orderDetails.get(0);
                // Prefers the stored maplocation, treating an empty string or the text "null" as
                // absent; otherwise it navigates to the street address plus the converted city
                // name, with spaces turned into '+'.
                if (detail.maplocation != null && !detail.maplocation.equals("") && !detail.maplocation.equals("null")) {
                    goNavigation(detail.maplocation);
                } else {
                    String address = detail.adres + "/" + Common.changeTurkishCharater(detail.il);
                    goNavigation(address.replace(" ", "+"));
                }
            }
        });

        // Only the status 6 view offers choosing a start point.
        if (status == 6) {
            getOriginLocationBtn.setVisibility(View.VISIBLE);
        }

        orderSortWithLocationBtn = findViewById(R.id.orderSortWithLocationBtn);
        orderSortWithLocationBtn.setOnClickListener(view -> {
            // Without a saved start point the user is asked to pick one first; the check reads the
            // session, not the originLocation field.
            if (sessionManager.GetValue("origin_location").equals("")) {
                openOriginLocationDialog();
            } else {
                orderSortLocationDistance();
            }
        });

        showOrderSortWithLocationBtn();

        manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);

        // The list arrives asynchronously; the adapter is created in updateList once the reply
        // comes.
        getOrderList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.mInformation) {
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only ever makes the two buttons visible; nothing here hides them again. It is called at
     * creation and whenever a new start point is set.
     */
    private void showOrderSortWithLocationBtn() {
        /**
         * Tüm siparişler ekranı ise
         * ve çıkış noktası daha önceden seçildiyse
         */
        if (status == 6 && originLocation != null && !originLocation.equals("")) {
            orderSortWithLocationBtn.setVisibility(View.VISIBLE);
            directionOrderAddressBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts one PointDistance task per order, each tagged with its list index so setDistance can
     * store the result in the matching slot. Orders whose maplocation holds a comma send it as
     * coordinates; the rest send "address/city" text and are counted in count.
     */
    private void orderSortLocationDistance() {
        if (orderDetails == null || orderDetails.size() == 0)
            return;

        Toast.makeText(activity, "Sıralama işlemi başlıyor. Lütfen bekleyin.", Toast.LENGTH_SHORT).show();
        Common.startLoading(getSupportFragmentManager());
        int i = 0, length = orderDetails.size();
        // A fresh array sized to the list, and both counters restart, so only this run's results
        // decide when sorting begins.
        distances = new long[length];
        count = 0;
        listCount = 0;
        do {
            OrderDetail detail = orderDetails.get(i);
            if (detail.maplocation != null && !detail.maplocation.equals("") && detail.maplocation.contains(",")) {
                // The i++ in the constructor argument moves to the next order after the index is
                // captured; execute runs doInBackground off the main thread and onPostExecute back
                // on it.
                new PointDistance(i++).execute(originLocation, detail.maplocation);
            } else {
                count++;
                String address = detail.adres + "/" + Common.changeTurkishCharater(detail.il);
                new PointDistance(i++).execute(originLocation, address);
            }
        } while (i < length);
    }

    /**
     * Runs on the main thread for each finished PointDistance, so the counters are only touched
     * there. Results may arrive in any order; each is stored by index, and nothing is sorted until
     * all have arrived.
     */
    private void setDistance(int index, Long distance) {

        // A failed lookup becomes Long.MAX_VALUE so it sorts after every real distance.
        distances[index] = (distance == null) ? Long.MAX_VALUE : distance;
        listCount++;


        if (listCount >= distances.length) {
            // Exchange sort that swaps orders and distances together so they stay paired. With
            // distances [5000, MAX, 1200], pass i=0 swaps slots 0 and 2 giving [1200, MAX, 5000],
            // then pass i=1 swaps slots 1 and 2 giving [1200, 5000, MAX].
            for (int i = 0; i < distances.length - 1; i++) {
                for (int j = i + 1; j < distances.length; j++) {
                    if (distances[i] >= distances[j]) {
                        OrderDetail detail = orderDetails.get(i);

                        orderDetails.set(i, orderDetails.get(j));
                        orderDetails.set(j, detail);

                        long dis = distances[i];
                        distances[i] = distances[j];
                        distances[j] = dis;
                    }
                }
            }
            // The adapter is told the whole list changed, since many positions may have moved.
            adapter.notifyDataSetChanged();
            Common.stopLoading();

            if (count != 0)
                Toast.makeText(activity, count + " tane adresin lokasyon bilgisi bulunamadığı için en sona atıldı.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a fresh dialog each time, cancelling any one still showing, and fills its label with
     * the saved start point. Back and outside touches cannot dismiss it; only the close button
     * cancels it.
     */
    private void openOriginLocationDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        dialog = new Dialog(OrderSortContainerActivity.this, R.style.PopupStyle);
        dialog.setContentView(R.layout.popup_cikis_noktasi);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        cikisNoktasi = dialog.findViewById(R.id.cikisNoktasi);
        Button haritadanSec = dialog.findViewById(R.id.haritadanSec);
        Button mevcutKonumuKullan = dialog.findViewById(R.id.mevcutKonumuKullan);
        Button kapat = dialog.findViewById(R.id.kapat);

        String loc = sessionManager.GetValue("origin_location");
        cikisNoktasi.setText(loc);

        haritadanSec.setOnClickListener(view -> {
            cikisNoktasi.setText("Alınıyor...");

            // A 500 ms countdown with a 1000 ms interval acts as a half-second delay: onFinish
            // runs once and onTick does nothing.
            new CountDownTimer(500, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // With no saved start point the map opens at the last GPS fix. Without
                    // location permission it returns and the label keeps the placeholder text, and
                    // with no fix getLocationOnMaps falls back to its default coordinates.
                    String loc = sessionManager.GetValue("origin_location");
                    if (loc.equals("")) {
                        //Kullanıcteki sabit konum alınıyor.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            return;
                        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (location != null) {
                            loc = location.getLatitude() + "," + location.getLongitude();
                            getLocationOnMaps(loc);
                        } else {
                            getLocationOnMaps("");
                        }
                    } else {
                        getLocationOnMaps(loc);
                    }

                }
            }.start();
        });

        mevcutKonumuKullan.setOnClickListener(view -> {
            cikisNoktasi.setText("Alınıyor...");

            new CountDownTimer(500, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    getLoc();
                }
            }.start();
        });

        kapat.setOnClickListener(view -> {
            dialog.cancel();
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Gets a fresh high-accuracy fix and saves it as the start point. If GPS is off it offers the
     * system location settings and stops; if neither location permission is granted it returns
     * without asking.
     */
    private void getLoc() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(activity)
                    .setTitle(getResources().getString(R.string.gps_title)) // GPS not found
                    .setMessage(getResources().getString(R.string.gps_msg)) // Want to enable?
                    .setPositiveButton(getResources().getString(R.string.gps_ok), (dialogInterface, i) -> {
                        if (activity != null)
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialogInterface.dismiss();
                    })
                    .show();
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        // The token passed never reports cancellation, so the request runs until the location
        // service answers.
        fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, new CancellationToken() {
            @Override
            public boolean isCancellationRequested() {
                return false;
            }

            @NonNull
            @Override
            public CancellationToken onCanceledRequested(@NonNull OnTokenCanceledListener onTokenCanceledListener) {
                return null;
            }
        }).addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // In some rare situations the location can be null.
                if (location != null) {
                    Log.e("hata2", "New Loc: " + location.getLatitude() + "," + location.getLongitude());
                    // Saved as "lat,lng" text, the form that the distance lookup and
                    // getLocationOnMaps read; originLocation is reread from the session so both
                    // agree.
                    sessionManager.SetValue("origin_location", location.getLatitude() + "," + location.getLongitude());
                    originLocation = sessionManager.GetValue("origin_location");
                    showOrderSortWithLocationBtn();

                    // The label is only updated while the dialog is still open.
                    if (dialog != null && dialog.isShowing() && !isFinishing()) {
                        cikisNoktasi.setText(sessionManager.GetValue("origin_location"));
                    }
                }
            }
        });
    }

    /**
     * Needs a logged-in user with a user id that is neither empty nor "null" and a non-empty
     * postId; otherwise the login error path runs and nothing is fetched. The status selects which
     * orders are requested.
     */
    private void getOrderList() {

        if (Common.user == null || Common.user.userid.equals("") || Common.user.userid.equals("null") || Common.user.postId.equals("")) {
            Functions.errorGoLogin(activity);
            return;
        }

        Common.restService.orderListNoDate(Common.user.userid, status, Common.user.postId).enqueue(new Callback<OrderList>() {
            @Override
            public void onResponse(Call<OrderList> call, Response<OrderList> response) {
                OrderList orders = response.body();

                // A missing body leaves orderDetails as it was and only stops the loading
                // indicator.
                if (orders != null) {
                    orderDetails = orders.lst;
                    updateList();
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
    }

    /**
     * Binds orderDetails to a new OrderSortAdapter and attaches an ItemTouchHelper driven by
     * SimpleItemTouchHelperCallback so rows can be dragged; a null list only stops the loading
     * indicator.
     */
    private void updateList() {
        if (orderDetails == null) {
            Common.stopLoading();
            return;
        }

        adapter = new OrderSortAdapter(activity.getApplicationContext(), orderDetails);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        Common.stopLoading();
    }

    /**
     * Updates the field and reveals the sort and navigation buttons when the value is non-empty
     * and the status is 6; the session value is written separately by the caller.
     */
    public void setOriginLocation(String loc) {
        originLocation = loc;
        showOrderSortWithLocationBtn();
    }

    /**
     * Accepts either "lat,lng" text or an address with '+' for spaces and opens it in the Google
     * Maps app's navigation mode; nothing happens if no installed app handles the intent.
     */
    private void goNavigation(String destinationLocation) {
        if (destinationLocation == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_found_location), Toast.LENGTH_SHORT).show();
            return;
        }

        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + destinationLocation);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * Background lookup of the driving distance from strings[0] to strings[1] through the Google
     * Distance Matrix service; index records which list slot the result belongs to.
     */
    private class PointDistance extends AsyncTask<String, Void, Long> {

        private int index;

        public PointDistance(int index) {
            this.index = index;
        }

        @Override
        protected Long doInBackground(String... strings) {

            StringBuilder request = new StringBuilder()
                    .append("https://maps.googleapis.com/maps/api/distancematrix/json?key=")
                    .append(getResources().getString(R.string.map_api_key))
                    .append("&mode=driving&units=metric&origins=");

            // Spaces in the destination become '+' for the query string; the origin is appended
            // unchanged.
            String destination = strings[1].contains(" ") ? strings[1].replace(" ", "+") : strings[1];
            request.append(strings[0]).append("&destinations=").append(destination);

            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(request.toString());

            // A failed request leaves httpResponse null, which falls through to returning null; a
            // failure reading the body returns null at once.
            HttpResponse httpResponse = null;
            try {
                httpResponse = client.execute(post);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String response = null;
            if (httpResponse != null) {
                try {
                    response = EntityUtils.toString(httpResponse.getEntity());
                } catch (IOException e) {
                    return null;
                }
            }

            if (response != null) {
                // Returns the first element's distance.value, which the service gives in meters;
                // any missing row, element or distance yields null, which setDistance turns into
                // Long.MAX_VALUE.
                LocationDistanceModel model = Common.gson.fromJson(response, LocationDistanceModel.class);
                if (model != null && model.rows != null && !model.rows.isEmpty() && model.rows.get(0) != null && model.rows.get(0).elements != null && !model.rows.get(0).elements.isEmpty() && model.rows.get(0).elements.get(0).distance != null) {
                    return model.rows.get(0).elements.get(0).distance.value;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Long distance) {
            // Runs on the main thread and hands the result to setDistance.
            setDistance(index, distance);
        }
    }

    /**
     * Opens the place picker centred on the given "lat,lng"; null, empty or comma-less input uses
     * the built-in default coordinates. Both parts go through Double.parseDouble, so a non-numeric
     * part throws NumberFormatException.
     */
    private void getLocationOnMaps(String latlng) {
        String[] latlngArr = null;
        if (latlng != null && !latlng.isEmpty() && latlng.contains(","))
            latlngArr = latlng.split(",");

        String lat = "39.925533", lng = "32.866287";

        if (latlngArr != null && latlngArr.length >= 2) {
            lat = latlngArr[0];
            lng = latlngArr[1];
        }

        Intent mapsIntent = new PlacePicker.IntentBuilder()
                .setLatLong(Double.parseDouble(lat), Double.parseDouble(lng))  // Initial Latitude and Longitude the Map will load into
                .showLatLong(true)  // Show Coordinates in the next window
                .setMapZoom(12.0f)  // Map Zoom Level
                .setAddressRequired(true) // Set If return only Coordinatted on no Address Found for the coordinates
                .hideMarkerShadow(true) // Hides the shadow under the map marker
                .setMarkerDrawable(R.drawable.marker_28px)
                .setMarkerImageImageColor(R.color.colorBlue)
                .setFabColor(R.color.colorBlue)
                .setPrimaryTextColor(R.color.colorBlue)
                .setSecondaryTextColor(R.color.colorBlue)
                .setBottomViewColor(R.color.white) // Change Address View Background Color
                .setMapType(MapType.NORMAL)
                .setPlaceSearchBar(true, getResources().getString(R.string.map_api_key)) //Activate GooglePlace Search Bar
                .onlyCoordinates(true)  //Get only Coordinates from Place Picker
                .hideLocationButton(true)   //Hide Location Button
                .disableMarkerAnimation(true)   //Disable Marker Animation
                .build(this);
        // Request code 100 is the one onActivityResult matches to read the picked point.
        startActivityForResult(mapsIntent, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Google Map Coordinates
        if (requestCode == 100 && resultCode == RESULT_OK) {
            AddressData addressData = data.getParcelableExtra("ADDRESS_INTENT");
            String loc = addressData.getLatitude() + "," + addressData.getLongitude();
            if (originLocation != null) {
                setOriginLocation(loc);
            }

            sessionManager.SetValue("origin_location", loc);
            if (dialog != null && dialog.isShowing() && !isFinishing()) {
                cikisNoktasi.setText(sessionManager.GetValue("origin_location"));
            }
        }
    }
}
