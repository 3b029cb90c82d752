/*
 * Prints receipts, order lists, daily reports and per-piece labels for an order to a Bluetooth
 * printer, and works in two modes. Opened as a screen, it reads one JSON payload from the Intent
 * extras, lets the user discover and tap a device, connects through BluetoothService with
 * mHandler, and prints when the print button is pressed. Created with one of the argument
 * constructors, it connects on a background thread to a given MAC address with autoHandler, which
 * prints as soon as message 4 arrives; if that fails, error() opens the screen mode with the same
 * payload. Each print routine picks a layout from Common.printer and Common.setting and streams
 * commands through SendDataString and SendDataByte. It then saves the printer address in
 * SessionManager and either stops the service after a delay (printWithMac) or goes back.
 */
package com.quaralia.halipratik.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.OrderManager;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.models.CarpetModel;
import com.quaralia.halipratik.models.DailyOrderListPrinter;
import com.quaralia.halipratik.models.InvoceModel;
import com.quaralia.halipratik.models.OrderDetailPrinter;
import com.quaralia.halipratik.models.OrderListPrinter;
import com.quaralia.halipratik.printer.Command;
import com.quaralia.halipratik.printer.LabelCommand;
import com.quaralia.halipratik.printer.PrintPicture;
import com.quaralia.halipratik.printer.TscCommand;
import com.quaralia.halipratik.service.BluetoothService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class BluetoothActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {


    /**
     * Log tag for the paired-device listing and the broadcast receiver; the print routines log
     * under fixed tags instead.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * +++++++++++++++++++++++ For Bluetooth Connect +++++++++++++++++++++++
     */
    private Button discoveryBtn;
    private TextView textView;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Kept in step with DevicesArrayAdapter: entry i of the adapter text is the device at index i
     * here, which onItemClick relies on when it maps a tapped position to a device.
     * enableDiscovery clears both together so the indexes stay aligned.
     */
    private ArrayList<BluetoothDevice> devices;
    private ArrayAdapter<String> DevicesArrayAdapter;
    private ListView deviceListView;
    private Button printBtn;
    /**
     * Device of the current connection; after a successful print its address is stored as the last
     * successful mini, label or TSC printer address.
     */
    private BluetoothDevice bDevice;
    /**
     * Null whenever no connection is open. ConnectBluetooth and onItemClick create it; stopService
     * and the failure branch of mHandler stop it and set it back to null. While it is null,
     * SendDataString drops data and shows an error toast.
     */
    private BluetoothService service;
    /**
     * Payload fields: onCreate and each constructor fill only one of im, imList, orderList and
     * dailyOrderListPrinter. Which one is non-null decides whether a print routine has anything to
     * send and which extra key error() uses to pass the job on.
     */
    private List<InvoceModel> imList = null;
    /**
     * Single receipt or order being printed; ListMiniPrintPatern also points it at each list entry
     * in turn before printing that entry.
     */
    private InvoceModel im = null;
    /**
     * Mode of the discovery button: true means a press starts discovery, false means a press
     * disconnects and resets the button. onItemClick sets it false once a device is chosen, and a
     * failed choice sets it back to true.
     */
    private boolean control = true;
    private OrderListPrinter orderList = null;
    private DailyOrderListPrinter dailyOrderListPrinter = null;
    private String mac;
    /**
     * True until endPrint has handled the first copy of a receipt. While true, MiniPrintPatern2
     * prints the logo, so a second copy or a later receipt in a list is printed without it.
     * MiniPrint resets it for every receipt job.
     */
    private boolean secondCopyControl = true;
    /**
     * Chooses how a job ends: true, set only by ConnectBluetooth, ends with stopService; false,
     * set by onCreate, ends with onBackPressed on activity.
     */
    private boolean printWithMac = false;
    /**
     * Lifecycle flag cleared by onPause, onStop and onDestroy; endPrint builds and shows the
     * second-copy dialog only while it is true.
     */
    private boolean isActive = true;
    /**
     * Makes the fallback screen open at most once per automatic attempt: startThread sets it
     * before calling error(), and autoHandler calls error() only while it is still false.
     */
    private boolean isError = false;
    /**
     * Whether receipts in a list get a logo; defaults to true and comes from the list constructor
     * or the "writeLogo" extra.
     */
    private boolean writeLogo = true;
    private SessionManager sessionManager;
    private OrderManager orderManager;
    /**
     * Host used for toasts, dialogs, receivers and navigation: the FragmentActivity passed to a
     * constructor, or this activity itself once onCreate has run.
     */
    private FragmentActivity activity;
    private Resources resources;
    // Connection state messages for a printer selected manually from the list
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // All four view and context fields must be set before any state is shown; until
            // onCreate has bound the buttons, every message is ignored.
            if (discoveryBtn != null && printBtn != null && activity != null)
                switch (msg.what) {
                    case 1:
                        // arg1 carries the connection state; 0 and 1 fall through to the same
                        // failure handling.
                        switch (msg.arg1) {
                            case 0:
                            case 1:
                                // onPreExecute runs on the main thread and shows the failure at
                                // once, disables printing and stops the service; doInBackground
                                // only sleeps one second; onPostExecute then turns the discovery
                                // button back into its "show list" state, so the red failure label
                                // stays visible for about one second.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected void onPreExecute() {
                                        if (printBtn != null) {
                                            printBtn.setBackground(resources.getDrawable(R.drawable.white_button_background));
                                            printBtn.setTextColor(resources.getColor(R.color.colorBlack));
                                            printBtn.setEnabled(false);
                                        }
                                        if (discoveryBtn != null) {
                                            discoveryBtn.setBackground(resources.getDrawable(R.drawable.red_button_background));
                                            discoveryBtn.setText(resources.getString(R.string.bdevice_failed));
                                        }
                                        // Stopping and clearing the service here means
                                        // SendDataString rejects all data until the user picks a
                                        // device again.
                                        if (service != null) {
                                            service.stop();
                                            service = null;
                                        }
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            Thread.sleep(1000L);
                                        } catch (Exception ex) {
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        if (discoveryBtn != null) {
                                            discoveryBtn.setBackground(resources.getDrawable(R.drawable.blue_button_background));
                                            discoveryBtn.setText(resources.getString(R.string.bdevice_list_show));
                                        }
                                    }
                                }.execute();
                                break;
                            case 2: // connecting
                                printBtn.setEnabled(false);
                                discoveryBtn.setBackground(resources.getDrawable(R.drawable.blue_button_background));
                                discoveryBtn.setText(resources.getString(R.string.bdevice_connecting));
                                break;
                            case 3: // connected
                                printBtn.setEnabled(true);
                                printBtn.setBackground(resources.getDrawable(R.drawable.blue_button_background));
                                printBtn.setTextColor(resources.getColor(R.color.colorWhite));
                                discoveryBtn.setBackground(resources.getDrawable(R.drawable.green_button_background));
                                discoveryBtn.setText(resources.getString(R.string.bdevice_connect));
                                break;
                        }
                        break;
                    // Message 4 enables printing with the same look as state 3 but a fixed text;
                    // messages 6 and 7 disable printing and show the disconnected or unreachable
                    // text in red.
                    case 4:
                        printBtn.setEnabled(true);
                        printBtn.setBackground(resources.getDrawable(R.drawable.blue_button_background));
                        printBtn.setTextColor(resources.getColor(R.color.colorWhite));
                        discoveryBtn.setBackground(resources.getDrawable(R.drawable.green_button_background));
                        discoveryBtn.setText("Yazıcı ile bağlantı kuruldu.");
                        break;
                    case 6:
                        printBtn.setEnabled(false);
                        discoveryBtn.setBackground(resources.getDrawable(R.drawable.red_button_background));
                        discoveryBtn.setText("Yazıcı bağlantısı koptu");
                        break;
                    case 7:
                        printBtn.setEnabled(false);
                        discoveryBtn.setBackground(resources.getDrawable(R.drawable.red_button_background));
                        discoveryBtn.setText("Yazıcı ulaşılabilir değil.");
                        break;
                }

        }
    };


    public BluetoothActivity() {
    }

    /**
     * Each argument constructor builds a helper object that is never shown as a screen: it borrows
     * the given FragmentActivity for resources and both session stores, stores exactly one
     * payload, and then calls startThread, which connects to mac in the background and prints
     * through autoHandler. Every field that onCreate would set (buttons, list, adapter) stays null
     * on this path.
     */
    public BluetoothActivity(String mac, InvoceModel im, FragmentActivity context) {
        this.activity = context;
        this.resources = context.getResources();
        this.im = im;
        this.mac = mac;
        this.sessionManager = new SessionManager(this.activity);
        this.orderManager = new OrderManager(this.activity);
        startThread();

    }

    public BluetoothActivity(String mac, OrderListPrinter orderList, FragmentActivity context) {
        this.activity = context;
        this.resources = context.getResources();
        this.orderList = orderList;
        this.mac = mac;
        this.sessionManager = new SessionManager(this.activity);
        this.orderManager = new OrderManager(this.activity);
        startThread();
    }

    public BluetoothActivity(String mac, DailyOrderListPrinter dailyOrderListPrinter, FragmentActivity context) {
        this.activity = context;
        this.resources = context.getResources();
        this.dailyOrderListPrinter = dailyOrderListPrinter;
        this.mac = mac;
        this.sessionManager = new SessionManager(this.activity);
        this.orderManager = new OrderManager(this.activity);
        startThread();
    }

    /**
     * List variant: the writeLogo flag is only kept here, and MiniPrintPatern2 reads it to decide
     * whether receipts get a logo.
     */
    public BluetoothActivity(String mac, List<InvoceModel> imList, boolean writeLogo, FragmentActivity context
    ) {
        this.activity = context;
        this.resources = context.getResources();
        this.imList = imList;
        this.mac = mac;
        this.writeLogo = writeLogo;
        this.sessionManager = new SessionManager(this.activity);
        this.orderManager = new OrderManager(this.activity);
        startThread();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen mode: the layout is inflated before any findViewById call below, and activity is
        // repointed to this so the shared code uses this screen as its context.
        setContentView(R.layout.activity_bluetooth);

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.printer));
        activity = this;
        sessionManager = new SessionManager(activity);
        orderManager = new OrderManager(activity);
        resources = activity.getResources();

        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            onBackPressed();
        // Extras are tried in a fixed order, invoice, orderList, dailyOrderList, invoiceList; the
        // first that is neither null, "" nor the literal text "null" is parsed with Common.gson
        // and the later keys are not read. error() writes the keys in the same order, so a job it
        // passes on arrives in the same field it came from.
        String invoice = bundle.getString("invoice");
        if (invoice == null || invoice.equals("") || invoice.equals("null")) {
            String orderListJson = bundle.getString("orderList");
            if (orderListJson == null || orderListJson.equals("") || orderListJson.equals("null")) {
                String dailyOrderListJson = bundle.getString("dailyOrderList");
                if (dailyOrderListJson == null || dailyOrderListJson.equals("") || dailyOrderListJson.equals("null")) {
                    String invoiceList = bundle.getString("invoiceList");
                    if (invoiceList == null || invoiceList.equals("") || invoiceList.equals("null")){
                        onBackPressed();}
                    else {
                        // The parsed array is copied into a LinkedList because ListMiniPrintPatern
                        // removes entries from the front; the fixed-size list returned by
                        // Arrays.asList throws on remove.
                        imList = new LinkedList<>(Arrays.asList(Common.gson.fromJson(invoiceList, InvoceModel[].class)));
                        // Missing "writeLogo" counts as true, so a list sent without the flag is
                        // printed with logos.
                        writeLogo = bundle.getBoolean("writeLogo",true);}
                } else {
                    dailyOrderListPrinter = Common.gson.fromJson(dailyOrderListJson, DailyOrderListPrinter.class);
                }
            } else {
                orderList = Common.gson.fromJson(orderListJson, OrderListPrinter.class);
            }
        } else {
            im = Common.gson.fromJson(invoice, InvoceModel.class);
        }

        // Manual mode ends each job with onBackPressed instead of stopService.
        printWithMac = false;
        printBtn = findViewById(R.id.printBtn);
        // Printing stays disabled until mHandler reports state 3 or message 4.
        printBtn.setEnabled(false);
        discoveryBtn = findViewById(R.id.DiscoveryBtn);
        devices = new ArrayList<BluetoothDevice>();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        DevicesArrayAdapter = new ArrayAdapter<String>(activity, R.layout.device_name);

        deviceListView = findViewById(R.id.deviceList);
        deviceListView.setOnItemClickListener(this);
        deviceListView.setAdapter(DevicesArrayAdapter);

        textView = findViewById(R.id.textView);

        // Three cases in order: Bluetooth off asks to enable it; control true starts discovery;
        // otherwise the running scan is cancelled, the connection is stopped and dropped, and the
        // button is reset so the next press starts a scan again.
        discoveryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (!bluetoothAdapter.isEnabled()) {
                    enableBluetooth();
                } else {
                    if (control) {
                        enableDiscovery();
                    } else {
                        if (bluetoothAdapter != null)
                            if (bluetoothAdapter.isDiscovering()) {
                                bluetoothAdapter.cancelDiscovery();
                            }

                        if (service != null) {
                            service.stop();
                            service = null;
                        }

                        discoveryBtn.setBackground(resources.getDrawable(R.drawable.blue_button_background));
                        discoveryBtn.setText(resources.getString(R.string.bdevice_list_show));
                        control = true;
                    }
                }
            }
        });
        // Printer routing: 1 goes to LBPrint; 2 to the vertical TSC layout when tscType equals
        // "Dikey", else the horizontal one; 3 and 4 choose between two variants by
        // oneWayDirection; any other value goes to MiniPrint, which branches again on
        // Common.mini_printer. autoHandler uses almost the same table, but there case 3 first
        // checks aracEtiketType. The call runs synchronously on the main thread and the button is
        // enabled again afterwards.
        printBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                printBtn.setEnabled(false);
                switch (Common.printer) {
                    case 1:
                        LBPrint();
                        break;
                    case 2:
                        if (Common.setting.tscType.equals("Dikey"))
                            TSCVerticalPrint();
                        else
                            TSCHorizontalPrint();
                        break;

                    case 3:
                        if (Common.setting.oneWayDirection)
                            LBPrint_P80FOneWayDirection();
                        else
                            LBPrint_P80FGeriCekmeli();
                        break;
                    case 4://QR basılı sürüm yazıcı seçimi
                        if (Common.setting.oneWayDirection)
                            LBPrint_P80F_QR_OneWayDirection();
                        else
                            LBPrint_P80F_QR_GeriCekmeli();
                        break;
                    default:
                        MiniPrint();
                        break;
                }
                printBtn.setEnabled(true);
            }
        });
        // Coarse location is requested with code 1; onRequestPermissionsResult has no branch for
        // that code beyond forwarding it to EasyPermissions.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        // The same mReceiver object is registered again by enableBluetooth and enableDiscovery
        // with other filters, and onDestroy unregisters it once; from API 33 (TIRAMISU) on the
        // overload with an export flag is used.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            activity.registerReceiver(mReceiver, filter,RECEIVER_EXPORTED);
        }else {
            activity.registerReceiver(mReceiver, filter);
        }
        // Requests Bluetooth permission or enabling straight away, so a press on the discovery
        // button can start scanning at once.
        enableBluetooth();
    }

    @SuppressLint("MissingPermission")
    private void listPairedDevices() {
        // Fills the list only while the adapter is still empty (getCount below 1), so a second
        // call adds no duplicates; each paired device goes into both devices and the adapter at
        // the same time to keep their indexes equal.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (bluetoothAdapter.isEnabled() && DevicesArrayAdapter.getCount() < 1) {
            for (BluetoothDevice bt : pairedDevices) {
                devices.add(bt);
                DevicesArrayAdapter.add(bt.getName() + "\n" + bt.getAddress());
                if (deviceListView.getVisibility() != View.VISIBLE) {
                    deviceListView.setVisibility(View.VISIBLE);
                }
                if (textView.getVisibility() != View.GONE) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                }
            }
            Log.e(TAG, "devices: " + DevicesArrayAdapter.getCount());
            Toast.makeText(getApplicationContext(), "Show Paired Devices", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Bluetooth not on", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItem = item.getItemId();
        // The action-bar up arrow acts like the back button.
        if (menuItem == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void error() {
        // Posted to the UI thread because error() is called from the background thread started in
        // startThread as well as from autoHandler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Son yazıcıya bağlanamadık. Lütfen manuel olarak seçiniz.", Toast.LENGTH_LONG).show();
            }
        });
        if (activity != null) {
            // Opens a new screen-mode instance carrying the same payload, so the user can pick the
            // printer by hand after an automatic connection failed. Only the first non-null
            // payload field is sent, in the order onCreate reads the keys; with no payload nothing
            // is started.
            Intent intent = new Intent(activity, BluetoothActivity.class);
            if (im != null) {
                intent.putExtra("invoice", Common.gson.toJson(im));
            } else if (orderList != null) {
                intent.putExtra("orderList", Common.gson.toJson(orderList));
            } else if (dailyOrderListPrinter != null) {
                intent.putExtra("dailyOrderList", Common.gson.toJson(dailyOrderListPrinter));
            } else if (imList != null) {
                intent.putExtra("invoiceList", Common.gson.toJson(imList));
                // writeLogo travels with the list so a reprint through the screen keeps the
                // caller's choice.
                intent.putExtra("writeLogo", writeLogo);
            } else {
                return;
            }
            activity.startActivity(intent);
        }
    }

    public void onResume() {
        isActive = true;
        super.onResume();
        // A service that reports state 0 after the screen comes back is started again; a null
        // service is left alone.
        if (service != null && service.getState() == 0) {
            service.start();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            Functions.openLoc(true, BluetoothActivity.this);
        }
    }

    public void onPause() {
        isActive = false;
        super.onPause();
    }

    public void onStop() {
        isActive = false;
        super.onStop();
    }

    public void onDestroy() {
        isActive = false;
        super.onDestroy();
        // Clears the stored "mini_printer" value when the screen is destroyed, before the
        // connection is stopped.
        sessionManager.SetValue("mini_printer", "");
        if (service != null) {
            service.stop();
        }
        if (activity != null) {
            // Unregisters mReceiver from the same context it was registered on; in screen mode
            // that is this activity.
            activity.unregisterReceiver(mReceiver);
        }
    }

    private void stopService() {
        // The stop waits two seconds after the last write before closing the connection, so the
        // stop comes well after the print data was handed to the service. onPostExecute also sets
        // control to false, and the service is set to null so later sends are refused.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(2000L);

                } catch (Exception ex) {
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                Log.e("logo", "stop() onPostExecute");
                control = false;
                if (service != null) {
                    service.stop();
                    service = null;
                }
            }
        }.execute();
    }

    /*                      Functions                  */
    private void startThread() {
        // bluetoothControl may spin for up to two seconds, so it runs on a fresh thread instead of
        // the caller's; on success the connection is started, otherwise isError is set first so
        // autoHandler cannot open a second fallback screen.
        new Thread() {
            public void run() {
                if (bluetoothControl()) {
                    ConnectBluetooth();
                } else {
                    isError = true;
                    error();
                }
            }
        }.start();
    }

    /**
     * Runtime permissions needed from Android 12 (API 31, S) on before scanning or connecting.
     */
    public static final String[] BLUETOOTH_PERMISSIONS_S = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * Returns whether the adapter is on. On API 31+ without scan and connect permission it shows a
     * toast, requests them with code 77 and returns false, which leads to error(). If the adapter
     * is off it asks the user to enable it and then spins on the clock for two seconds. Example:
     * enabling is accepted within those two seconds, so true is returned and the connection
     * proceeds; otherwise false.
     */
    @SuppressLint("MissingPermission")
    private boolean bluetoothControl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if(!EasyPermissions.hasPermissions(activity, BLUETOOTH_PERMISSIONS_S))
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"İzini Verdikten Sonra Bu Ekrana Tekrar Gelin!",Toast.LENGTH_LONG).show();
                    }
                });
                EasyPermissions.requestPermissions(activity,"Gerekli İzni Verin Lütfen.",77,BLUETOOTH_PERMISSIONS_S);
                return false;
            }
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableAdapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivity(enableAdapter);
        }

        // Busy wait with no sleep: the thread keeps reading the clock until 2000 ms have passed,
        // then the adapter state is read once more.
        long starttime = System.currentTimeMillis();
        long curtime = System.currentTimeMillis();
        if (!bluetoothAdapter.isEnabled()) {
            // wait 2 seconds for the adapter to be switched on
            while ((curtime - starttime) < 2000L) {
                curtime = System.currentTimeMillis();
            }
        }
        return bluetoothAdapter.isEnabled();
    }

    @SuppressLint("MissingPermission")
    private void ConnectBluetooth() {
        // Without permission the request uses code 66, and onRequestPermissionsResult calls this
        // method again for that code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if(!EasyPermissions.hasPermissions(activity, BLUETOOTH_PERMISSIONS_S))
            {
                EasyPermissions.requestPermissions(activity,"Gerekli İzni Verin Lütfen.",66,BLUETOOTH_PERMISSIONS_S);
                return;
            }
        }
        // Marks automatic mode so every print routine ends with stopService, and autoHandler
        // receives the connection states.
        printWithMac = true;
        service = new BluetoothService(activity, autoHandler);
        // getRemoteDevice needs mac in the colon-separated hexadecimal form the platform accepts,
        // or it throws IllegalArgumentException.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        bDevice = device;
        Method m;
        try {
            m = device.getClass().getMethod("createRfcommSocket", Integer.TYPE);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
        // connect works asynchronously; printing starts only when autoHandler receives message 4.
        service.connect(bDevice);
        control = true;

    }

    // Connection state messages for the last used printer; prints as soon as it is connected
    private final Handler autoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Automatic mode: state 1 opens the manual fallback screen once, state 2 shows a short
            // "connecting" toast, and message 4 prints right away with the layout chosen by
            // Common.printer.
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 1:
                            // Repeated failure messages after the first are ignored, so only one
                            // fallback screen is started.
                            if (isError == false) {
                                isError = true;
                                error();
                            }
                            break;
                        case 2:
                            if (activity != null)
                                Toast.makeText(activity, "Bağlantı kuruluyor...", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case 4:
                    switch (Common.printer) {
                        case 1:
                            // endPrint shows its dialog only while isActive is true, so the flag
                            // is set before printing in case lifecycle callbacks of the borrowed
                            // host had cleared it.
                            isActive = true;
                            LBPrint();
                            break;
                        case 2:
                            if (Common.setting.tscType.equals("Dikey")) {
                                isActive = true;
                                TSCVerticalPrint();
                            } else {
                                isActive = true;
                                TSCHorizontalPrint();
                            }
                            break;
                        case 3:
                            isActive = true;
                            // Unlike the print button, case 3 first checks aracEtiketType for the
                            // value compared here and then uses the older label layout through
                            // miniPrintPatternOld.
                            if (Common.setting.aracEtiketType.equals("Milestone 2 (Logosuz)")) {
                                Log.e("hata", "old printer 1");
                                miniPrintPatternOld();
                            } else if (Common.setting.oneWayDirection) {
                                LBPrint_P80FOneWayDirection();
                            } else {
                                LBPrint_P80FGeriCekmeli();
                            }
                            break;
                        case 4:
                            if (Common.setting.oneWayDirection)
                                LBPrint_P80F_QR_OneWayDirection();
                            else
                                LBPrint_P80F_QR_GeriCekmeli();
                            break;
                        default:
                            isActive = true;
                            MiniPrint();
                            break;
                    }
                    break;
            }

        }
    };

    private void MiniPrint() {
        // mini_printer 0 prints the order list, 1 the daily report, 2 receipts; any other value
        // sends nothing and does not end the job.
        switch (Common.mini_printer) {
            case 0:
                MiniPrintPatern();
                break;
            case 1:
                DailyReportPrinter();
                break;
            case 2:
                // Reset for every receipt job so the first receipt again gets the logo and, for a
                // single receipt, the second-copy question.
                secondCopyControl = true;
                // A non-null imList means a batch; otherwise the single receipt in im is printed.
                if (imList != null) {
                    ListMiniPrintPatern();
                } else {
                    Log.e("hata", "mini print 1");
                    MiniPrintPatern2();
                }
                break;
        }

    }

    private void DailyReportPrinter() {
        // With IsLogo == 1 the logo file name is the last path segment of the report's logo value,
        // for example "a/b/logo2.png" gives "logo2.png"; without a logo value "logo.jpg" is used,
        // and with IsLogo off no logo is printed.
        if (Common.setting.IsLogo == 1 && dailyOrderListPrinter != null && dailyOrderListPrinter.logo != null && !dailyOrderListPrinter.logo.equals("")) {
            String[] splitSection = dailyOrderListPrinter.logo.split("/");
            String filename = splitSection[splitSection.length - 1];
            getImageFromAssetsFile(filename);
        } else if (Common.setting.IsLogo == 1) {
            getImageFromAssetsFile("logo.jpg");
        }
        // Blank lines after the logo, then the count and amount fields centred, one per line,
        // before alignment switches to left for the detail list.
        SendDataString("\n\n");
        SendDataByte(Command.CENTER_Align);
        SendDataString("Alinacak Adeti: " + dailyOrderListPrinter.adetAlinacak + "\n");
        SendDataString("Teslimat Adeti: " + dailyOrderListPrinter.adetTeslimat + "\n");
        SendDataString("Veresiye Adeti: " + dailyOrderListPrinter.adetVeresiye + "\n");
        SendDataString("Islemde Adeti: " + dailyOrderListPrinter.adetIslemde + "\n");
        SendDataString("Tamamlanan Adeti: " + dailyOrderListPrinter.adetTamamlandi + "\n");
        SendDataString("Tamamlanan Tutar: " + dailyOrderListPrinter.toplamTamamlanandi + "\n");
        SendDataString("Veresiye Tutar: " + dailyOrderListPrinter.toplamVeresiye + "\n");
        SendDataString("Rapor T: " + dailyOrderListPrinter.raporTarihi + "\n");
        SendDataString("Terminal No: " + dailyOrderListPrinter.terminalNo + "\n");
        SendDataString("\n\n");
        SendDataByte(Command.LEFT_Align);
        SendDataString("---------GUNLUK RAPOR---------");
        List<OrderDetailPrinter> odpList = dailyOrderListPrinter.printerLines;
        // Each entry prints the name and phone in bold, then address and order type in normal
        // weight; text goes through changeTurkishCharater so it contains plain ASCII letters.
        for (int i = 0, size = odpList.size(); i < size; i++) {
            OrderDetailPrinter detail = odpList.get(i);
            SendDataByte(Command.BOLD_T);
            SendDataString("\n");
            SendDataString(changeTurkishCharater(detail.name) + " - " + detail.tel_no);
            SendDataByte(Command.NORMAL_T);
            SendDataString("\n");
            SendDataString(changeTurkishCharater(detail.addres) + " Tipi:" + changeTurkishCharater(detail.orderTName) + "\n");
        }

        SendDataString("--------------------------------");
        SendDataString("\n");
        SendDataString("\n\n");
        // The address is stored as the last successful receipt printer before the job ends by
        // delay-and-stop or by going back.
        if (bDevice != null)
            sessionManager.SetValue("mini_last_success_address", bDevice.getAddress());
        if (printWithMac) {
            stopService();
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void MiniPrintPatern() {
        // With no order list nothing is sent and the job is not ended, so the screen stays open.
        if (orderList!=null){
            SendDataByte(Command.CENTER_Align);
            SendDataString("\n\n");
            SendDataByte(Command.NORMAL_T);
            SendDataString("\n");
            SendDataString("Terminal No:"+orderList.terminalNo+"\n");
            SendDataString("\n");
            // status 1, 2 and 3 choose the section heading; any other status prints no heading.
            switch (orderList.status){
                case 1:
                    SendDataString("----------ALINACAKLAR-----------");
                    break;
                case 2:
                    SendDataString("----------TESLIMATLAR-----------");
                    break;
                case 3:
                    SendDataString("----------TAHSILATLAR-----------");
                    break;
            }
            SendDataByte(Command.LEFT_Align);
            SendDataString("\n");
            List<OrderDetailPrinter> odpList = orderList.printerLines;
            for (int i = 0, size = odpList.size(); i < size; i++) {
                OrderDetailPrinter detail = odpList.get(i);
                SendDataByte(Command.BOLD_T);
                SendDataString("\n");
                SendDataString(changeTurkishCharater(detail.name)+" - "+detail.tel_no+"\n");
                SendDataByte(Command.NORMAL_T);
                SendDataString("\n");
                SendDataString(changeTurkishCharater(detail.addres)+"\n");
                SendDataString("\n");
            }
            SendDataString("\n");
            SendDataString("--------------------------------\n");
            SendDataString("\n\n\n\n");
            if (bDevice != null)
                sessionManager.SetValue("mini_last_success_address", bDevice.getAddress());
            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    private void ListMiniPrintPatern() {
        // With imList null, automatic mode returns and screen mode goes back and finishes before
        // the loop below.
        if (imList == null) {
            if (printWithMac)
                return;
            onBackPressed();
            finish();
        }
        // Drains the list from the front: each entry becomes im and is removed before
        // MiniPrintPatern2 runs, so endPrint sees how many are left. Example with three receipts
        // and secondCopyShow on: the first call takes endPrint's first branch and only clears
        // secondCopyControl, the second saves the address, the third sees an empty list and ends
        // the job. Logo and second-copy dialog therefore appear only for the first receipt.
        while (!imList.isEmpty()) {
            im = imList.get(0);
            imList.remove(0);
            Log.e("hata", "mini print 2");
            MiniPrintPatern2();

        }
        // Cleared so a later MiniPrint or endPrint call treats im as a single receipt.
        imList = null;
    }

    private void MiniPrintPatern2() {

        if (im != null) {
            // Logo only for the first copy: after endPrint clears secondCopyControl, a second copy
            // or later list entries print without it.
            if (Common.setting.IsLogo == 1 && writeLogo && secondCopyControl) {
                if (im.logo != null && !im.logo.equals("")) {
                    String[] splitSection = im.logo.split("/");
                    String filename = splitSection[splitSection.length - 1];
                    getImageFromAssetsFile(filename);
                } else
                    getImageFromAssetsFile("logo.jpg");
            }
            SendDataString("\n");
            SendDataByte(Command.CENTER_Align);
            SendDataByte(Command.BOLD_T);
            SendDataString("\n");
            // The company name is printed at the chosen size; afterwards size goes back to 0x
            // unless it already was 0x, so the rest of the receipt is normal size.
            switch (Common.setting.companyHeadSize) {
                case "0x":
                    SendDataByte(Command.Font_0X);
                    break;
                case "1x":
                    SendDataByte(Command.Font_1X);
                    break;
                case "2x":
                    SendDataByte(Command.Font_2X);
                    break;
                case "3x":
                    SendDataByte(Command.Font_3X);
                    break;
            }
            SendDataString(changeTurkishCharater(im.firmaadi) + "\n");
            if (!Common.setting.companyHeadSize.equals("0x"))
                SendDataByte(Command.Font_0X);
            SendDataByte(Command.NORMAL_T);
            SendDataString("\n");
            SendDataByte(Command.LEFT_Align);
            SendDataString(changeTurkishCharater(im.firmaadres) + "\n" + im.firmatel + "\n");
            SendDataString("--------------------------------\n");
            SendDataByte(Command.CENTER_Align);
            SendDataByte(Command.BOLD_T);
            SendDataString(changeTurkishCharater(im.musteriadi));
            SendDataByte(Command.NORMAL_T);
            SendDataString("\n");
            SendDataString("Mus No: " + im.musterino + "\n");
            SendDataByte(Command.LEFT_Align);
            String phoneLine = "Telefon: " + im.musteritel;
            String terminalLine = "Terminal: " + im.terminalno;
            String dateLine = "Islem T: " + im.islemzamani;
            String orderNoLine = "Siparis No: " + im.sipno;
            String addressLine = "Adres: " + changeTurkishCharater(im.musteriadres);
            String deliveryDateLine = "Teslim Tarihi: " + im.teslimtarihi;

            SendDataString(phoneLine + "\n" + terminalLine + "\n" + dateLine + "\n" + orderNoLine + "\n" + addressLine + "\n" + deliveryDateLine + "\n");

            // Column widths: spaceCal gives the longest name, "count/m2" and price texts, and
            // headSizeComparison raises them to at least 4, 6 and 5, the header lengths. Example
            // with one row "Yun", "2/6.0", "12.5": widths 3, 5, 4 become 4, 6, 5; the header pads
            // with 1, 1 and 1 spaces, and the row gets 2 spaces after the name, 2 after the count,
            // then 1 space before the price, so every column starts at the header's offset.
            StringBuilder head = new StringBuilder();
            if (im.hali != null && !im.hali.isEmpty()) {
                List<CarpetModel> allCarpet = im.hali;
                int[] spaceData = spaceCal(allCarpet);
                headSizeComparison(spaceData, "Tipi", "Adt/m2", "Fiyat");
                head.append("Tipi" + space(spaceData[0] - 3) + "Adt/m2" + space(spaceData[1] - 5) + "Fiyat" + space(spaceData[2] - 4) + "Toplam");
                SendDataString("--------------------------------");
                SendDataString("\n");
                SendDataByte(Command.BOLD_T);
                SendDataString(head.toString());
                SendDataByte(Command.NORMAL_T);
                SendDataString("\n");
                StringBuilder entry = new StringBuilder();
                for (int i = 0, n = allCarpet.size(); i < n; i++) {
                    CarpetModel carpet = allCarpet.get(i);
                    String carpetA = carpet.adi;
                    String carpetAD = carpet.adedi + "/" + carpet.m2;
                    // Double.toString gives texts such as "12.5" or "100.0"; the price is
                    // right-aligned inside its column width while the total follows one space
                    // after it.
                    String carpetFiyat = Double.toString(carpet.fiyat);
                    String carpetT = carpet.toplam;
                    entry.append(carpetA + space(spaceData[0] + 1 - carpetA.length()) + carpetAD + space(spaceData[1] + 1 - carpetAD.length()) + space(spaceData[2] - carpetFiyat.length()) + carpetFiyat + space(1) + carpetT + "\n");
                }
                SendDataString(entry.toString());
                SendDataByte(Command.RIGTH_Align);
                SendDataString("\n");
            } else {
                SendDataString(head.toString());
                SendDataString("--------------------------------");
                SendDataString("\n");
                SendDataByte(Command.BOLD_T);
                int[] spaceData = {0, 0, 0};
                headSizeComparison(spaceData, "Tipi", "Adt/m2", "Fiyat");
                String entry = "Tipi" + space(spaceData[0] - 3) + "Adt/m2" + space(spaceData[1] - 5) + "Fiyat" + space(spaceData[2] - 4) + "Toplam";
                SendDataString(entry);
                SendDataByte(Command.NORMAL_T);
                SendDataString("\n");
                SendDataByte(Command.RIGTH_Align);
                SendDataString("\n");
            }

            String pieceCountLine = "Toplam adet: " + im.toplamadet + "\n";
            String m2Line = "Toplam m2: " + im.toplamm2 + "\n\n";
            // Amounts are compared as exact text: "0.00" as order total prints the factory-pricing
            // note, and discount, paid amount and old balance lines are dropped when they read
            // "0.00". The remaining amount line is always printed.
            String orderTotalLine = (im.siparistoplami.equals("0.00") ? "FIYAT FABRIKADA HESAPLANACAKTIR\n" : "Siparis Toplami: " + im.siparistoplami + "\n");
            String discountLine = (im.indirimtutari.equals("0.00") ? "" : "Indirim Tutari: " + im.indirimtutari + "\n");
            String paidLine = (im.alinanTutar.equals("0.00") ? "" : "Alinan Tutar: " + im.alinanTutar + "\n");
            String remainingLine = "Kalan Tutar: " + im.kalantutar + "\n";
            String oldBalanceLine = (im.eskiBakiye.equals("0.00") ? "" : "Eski Bakiye: " + im.eskiBakiye + "\nGenel Toplam: " + im.genelToplam + "\n");
            SendDataString(pieceCountLine + m2Line + orderTotalLine + discountLine + paidLine + remainingLine + oldBalanceLine);
            SendDataString("--------------------------------");
            SendDataString("\n");
            SendDataByte(Command.LEFT_Align);

            String reklam = changeTurkishCharater(im.reklam);
            SendDataString(reklam);

            SendDataString("\n\n\n");
            // endPrint decides between asking for a second copy, going on with the list, or ending
            // the job.
            endPrint();
        } else if (printWithMac)
            stopService();
    }

    /**
     * Builds one TEXT command with the "TSS24.BF2" font, rotation 0 and the given scale factors,
     * ended by CR LF. Example: 10, 20, 2, 2, "A" gives TEXT 10,20,"TSS24.BF2",0,2,2,"A" followed
     * by CR LF.
     */
    public String printBoldTextPatternOld(int x, int y, int fontWidth, int fontHeight, String content) {
        String packageData = "TEXT " + x + "," + y + ",\"TSS24.BF2\",0," + fontWidth + "," +
                fontHeight + ",\"" + content + "\"";
        packageData += "\r\n";
        return packageData;
    }

    //bluetooth Etiket Yazdırma
    private void miniPrintPatternOld() {
        // The older label layout is used only from autoHandler's case 3.
        LBPrint_P80FGeriCekmeliOld();
    }


    /**
     * Runs after each receipt. With secondCopyShow on, the first call clears secondCopyControl
     * and, for a single receipt, asks for a second copy. "Evet" reprints through MiniPrintPatern2,
     * whose endPrint call then takes the else branch and finishes the job. The last receipt of a
     * list always takes the else branch, so a list of one receipt finishes too.
     */
    private void endPrint() {
        if (Common.setting.secondCopyShow && secondCopyControl && (imList == null || !imList.isEmpty())) {
            secondCopyControl = false;
            // When the current host is finishing, the field is repointed to Common.activity for
            // good, and the dialog is built on that one.
            activity = activity.isFinishing() ? Common.activity : activity;
            // A batch never shows the dialog; only a single receipt asks for a second copy.
            if (imList == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("İkinci nüsha ister misiniz?").setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null) {
                            Log.e("hata", "mini print 3");
                            // "Evet" prints the same receipt again; secondCopyControl is already
                            // false, so that print skips the logo and its endPrint call takes the
                            // else branch, which saves the address and ends the job.
                            MiniPrintPatern2();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (bDevice != null)
                            sessionManager.SetValue("mini_last_success_address", bDevice.getAddress());
                        if (printWithMac) {
                            stopService();
                        }
                        if (!printWithMac && activity != null) {
                            activity.onBackPressed();
                        }
                        dialog.dismiss();
                    }
                }).setCancelable(false);
                // If the host is inactive or finishing, no dialog appears and neither button
                // handler runs.
                if (isActive && activity != null && !activity.isFinishing()) {
                    AlertDialog alert = builder.create();
                    if (alert != null)
                        alert.show();
                }
            }
        } else {
            // Every receipt that reaches this branch saves the address; the job ends only when no
            // list entries are left.
            if (bDevice != null)
                sessionManager.SetValue("mini_last_success_address", bDevice.getAddress());
            if (imList == null || imList.isEmpty()) {
                if (printWithMac) {
                    stopService();
                }
                if (!printWithMac && activity != null) {
                    activity.onBackPressed();
                    activity.finish();
                }
            }
        }
    }

    private void LBPrint() {
        // Standard label layout: one label per piece, so each carpet gives adedi labels and a
        // carpet with adedi 0 gives one. Common.addCarpetCount prints only the last carpets: with
        // 5 carpets and addCarpetCount 2, i starts at 3 and kalinan_indis at 3, so the first label
        // is numbered 4. Common.carpetList, when set, limits printing to chosen label numbers. The
        // running number goes into the "Adet" text, the three-digit suffix and the QR payload.
        if (im != null && im.hali != null && !im.hali.isEmpty()) {
            boolean carpetFilter = Common.carpetList != null;
            int itemCount = im.hali.size();
            int[] lineHeights = {32, 20};
            int i = 0;
            int kalinan_indis = 0;
            if (Common.addCarpetCount != 0) {
                i = itemCount - Common.addCarpetCount;
                kalinan_indis = i;
            }
            Log.e("hata5", "LBPrint: im.OrderId: " + im.OrderId);
            // Stores "1" for this order id in OrderManager before any label is sent.
            orderManager.setValue(im.OrderId, "1");
            for (; i < itemCount; i++) {
                CarpetModel carpet = im.hali.get(i);
                int y = 0;
                int size = carpet.adedi == 0 ? 1 : carpet.adedi;
                for (int i1 = 1; i1 <= size; i1++) {
                    // The very first label of the order starts at y 0, every later one at 30, so
                    // the layout of the following labels is shifted 30 dots down.
                    y = (i == 0 && i1 == 1) ? 0 : 30;

                    // only the selected labels are reprinted
                    if (carpetFilter && (!carpet.adi.equals("Overlok") || !Common.carpetList.contains(0))) {
                        int next = kalinan_indis + 1;
                        if (!Common.carpetList.contains(next)) {
                            if (!carpet.adi.equals("Overlok"))
                                kalinan_indis = next;
                            continue;
                        }
                    }
                    // Removing the 0 after the first Overlok label means at most one Overlok label
                    // is printed per call, and later Overlok pieces go through the number filter.
                    if (carpetFilter && carpet.adi.equals("Overlok") && Common.carpetList != null && !Common.carpetList.isEmpty() && Common.carpetList.contains(0))
                        Common.carpetList.remove((Integer) 0);
                    // Every label repeats the setup commands: size, gap, direction, feed, density,
                    // peel off, then CLS to empty the image buffer before drawing.
                    SendDataString(LabelCommand.Add_Size(80, 30) + "\n");
                    SendDataString(LabelCommand.Add_GAP(3, 0) + "\n");
                    SendDataString(LabelCommand.Add_DIRECTION(0) + "\n");
                    SendDataString(LabelCommand.Add_FEED(3) + "\n");
                    SendDataString(LabelCommand.Add_DENSITY(6) + "\n");
                    SendDataString(LabelCommand.Add_SETPEEL("OFF") + "\n");
                    SendDataString(LabelCommand.Add_CLS() + "\n");
                    if (Common.setting.companyNameShow) {
                        // Company name length: with barcodeShow a name longer than 18 is cut to 17
                        // characters plus ".", so it stays left of the QR code; without it a name
                        // longer than 25 is cut to 25 plus ".". Example: a 20-character name with
                        // barcode prints 18 characters.
                        String tempCompanyName = Common.setting.barcodeShow ? (im.firmaadi.length() > 18 ? im.firmaadi.substring(0, 17) + "." : im.firmaadi) : (im.firmaadi.length() > 25 ? im.firmaadi.substring(0, 25) + "." : im.firmaadi);
                        SendDataString(LabelCommand.Add_Text_N(10, y, "4", 0, 1, 1, changeTurkishCharater(tempCompanyName)) + "\n");
                        y += lineHeights[0] + 10;
                    }

                    if (Common.setting.phoneShow) {
                        SendDataString(LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, im.firmatel) + "\n");
                        y += lineHeights[1] + 10;
                    }


                    if (Common.setting.m2Show) {
                        // kalinan_indis is incremented inside the text, once per label whichever
                        // of the three branches runs, while an Overlok piece shows 0 and leaves
                        // the count unchanged.
                        SendDataString(LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet
                                + (Common.setting.carpetNameShow ? " " + carpet.adi : "") + " " + carpet.m2 + "m2") + "\n");
                    } else {
                        if (Common.setting.carpetNameShow) {
                            SendDataString(LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet + " " + carpet.adi) + "\n");
                        } else
                            SendDataString(LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet) + "\n");
                    }
                    // The barcode option adds 10 more dots of space before the customer line.
                    y += (lineHeights[1] + 10);
                    if (Common.setting.barcodeShow)
                        y += 10;
                    if (Common.setting.custmNoShow) {
                        SendDataString(LabelCommand.Add_Text_N(10, y, "4", 0, 1, 1, im.musterino) + "\n");
                        String musteriAdi = im.musterino + "-" + im.musteriadi;
                        // Customer number and name together must fit 22 characters: if
                        // "number-name" is longer, the name is cut to 21 minus the number's
                        // length, with "." appended. Example: number "123" and a 25-character name
                        // give 29 characters, so "-" plus 18 name characters plus "." is printed.
                        // The name is drawn at 22 dots per digit plus 15, i.e. x 81 for "123",
                        // right after the number.
                        musteriAdi = musteriAdi.length() > 22 ? "-" + im.musteriadi.substring(0, 21 - im.musterino.length()) + "." : "-" + im.musteriadi;
                        SendDataString(LabelCommand.Add_Text_N(im.musterino.length() * 22 + 15, y, "4", 0, 1, 1, changeTurkishCharater(musteriAdi)) + "\n");
                        y += (lineHeights[0] + 10);
                    } else {
                        SendDataString(LabelCommand.Add_Text_N(10, y, "4", 0, 1, 1, im.musteriadi.length() > 22 ? im.musteriadi.substring(0, 21) + "." : im.musteriadi) + "\n");
                        y += (lineHeights[0] + 10);
                    }
                    if (Common.setting.dateShow) {
                        if (Common.setting.orderNoShow) {
                            // Date and order number share one row: the small-font prefix is drawn
                            // 5 dots lower, and the large-font number's x is estimated from the
                            // character count times 12, the terminal suffix from a longer text
                            // times 14.
                            SendDataString(LabelCommand.Add_Text_N(10, y + 5, "0", 0, 1, 1, im.islemzamani + "|S.No:") + "\n");
                            SendDataString(LabelCommand.Add_Text_N((im.islemzamani + "S.No: ").length() * 12 + 10, y, "4", 0, 1, 1, im.sipno) + "\n");
                            if (Common.setting.terminalNo) {
                                SendDataString(LabelCommand.Add_Text_N((im.islemzamani + "|S.No: " + im.sipno).length() * 14 + 10, y + 5, "0", 0, 1, 1, " T:" + im.terminalno) + "\n");

                            }
                            y += lineHeights[0] + 5;
                        } else {
                            SendDataString(LabelCommand.Add_Text_N(10, y + 5, "0", 0, 1, 1, im.islemzamani) + "\n");
                            y += lineHeights[1] + 15;
                        }
                    } else if (Common.setting.orderNoShow) {
                        SendDataString(LabelCommand.Add_Text_N(10, y += 5, "0", 0, 1, 1, "S.No:") + "\n");
                        SendDataString(LabelCommand.Add_Text_N(82, y - 5, "4", 0, 1, 1, im.sipno) + "\n");
                        if (Common.setting.terminalNo) {
                            SendDataString(LabelCommand.Add_Text_N(("S.No: " + im.sipno).length() * 14 + 10, y, "0", 0, 1, 1, " T:" + im.terminalno) + "\n");

                        }
                        y += lineHeights[0] + 5;
                    }

                    // Three-digit label suffix: 7 gives "007", 42 gives "042", 123 stays "123",
                    // and 1234 stays four digits; Overlok always gets "000".
                    String etiketSiraNo;
                    if (carpet.adi.equals("Overlok")) {
                        etiketSiraNo = "000";
                    } else {
                        if (Integer.toString(kalinan_indis).length() == 1) {
                            etiketSiraNo = "00" + kalinan_indis;
                        } else if (Integer.toString(kalinan_indis).length() == 2) {
                            etiketSiraNo = "0" + kalinan_indis;
                        } else {
                            etiketSiraNo = kalinan_indis + "";
                        }
                    }
                    if (Common.setting.barcodeShow) {
                        // The QR code holds OrderId plus the suffix, and the rotated text beside
                        // it shows sipno plus the suffix; their y values follow the same
                        // first-label offset as y.
                        SendDataString(LabelCommand.Add_QRCODE(460, i == 0 && i1 == 1 ? 10 : 30, "H", 4, "A", 0, 1, 1, im.OrderId + "-" + etiketSiraNo) + "\n");
                        SendDataString(LabelCommand.Add_Text_N(550, i == 0 && i1 == 1 ? 85 : 105, "0", 270, 1, 1, im.sipno + "-" + etiketSiraNo) + "\n");
                    }

                    if (Common.setting.addressShow)
                        SendDataString(LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, changeTurkishCharater(im.musteriadres)) + "\n");

                    SendDataString(LabelCommand.Add_Print(1, 1) + "\n");
                }
            }
            if (bDevice != null)
                sessionManager.SetValue("label_last_success_address", bDevice.getAddress());
            // Both the label printer address and the whole order as JSON are stored after
            // printing.
            sessionManager.SetValue("lastInvoice", Common.gson.toJson(im));
            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }

        } else {
            Toast.makeText(activity, "Hata:Sipariş içeriği boş!", Toast.LENGTH_SHORT).show();
            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }
        }
        // Reset after both branches so the next job prints all carpets again unless the caller
        // sets it anew.
        Common.addCarpetCount = 0;
    }

    private void LBPrint_P80FOneWayDirection() {
        if (im != null && im.hali != null && !im.hali.isEmpty()) {
            Log.e("hata5", "LBPrint_P80FOneWayDirection: im.OrderId: " + im.OrderId);
            orderManager.setValue(im.OrderId, "1");
            // Counter-based printing can only produce one run from 001 upward, so partial reprints
            // (addCarpetCount set or a non-empty carpetList) go to LBPrint_P80FGeriCekmeli, which
            // builds each label on its own.
            if (Common.addCarpetCount != 0 || Common.carpetList != null && !Common.carpetList.isEmpty()) {
                LBPrint_P80FGeriCekmeli();
                return;
            }
            int labelCount = 0;
            for (int i = 0, inSize = im.hali.size(); i < inSize; i++) {
                // A piece count of 0 counts as one label. Example: adedi 2, 0 and 3 give
                // labelCount 6.
                labelCount += im.hali.get(i).adedi == 0 ? 1 : im.hali.get(i).adedi;
            }
            String orderId = im.OrderId + "-001";
            String orderNo = im.sipno + "-001";
            Log.e("hata", "im.hali.size(): " + im.hali.size());
            Log.e("hata", "Common.addCarpetCount: " + Common.addCarpetCount);
            Log.e("hata", "kalinan_indis: " + 1);
            Log.e("hata", "size: " + labelCount);
            // the printer increments the counters itself, one label per piece
            SendDataString("SET COUNTER @0 1" + "\n");
            SendDataString("SET COUNTER @1 1" + "\n");
            SendDataString("SET COUNTER @2 1" + "\n");
            // Counters @0, @1 and @2 start at "001", "OrderId-001" and "sipno-001"; with a step of
            // 1 the printer advances them for every copy the final PRINT command produces.
            SendDataString("@0=\"001\"" + "\n");
            SendDataString("@1=\"" + orderId + "\"" + "\n");
            SendDataString("@2=\"" + orderNo + "\"" + "\n");

            SendDataString("SIZE 72 mm, 35 mm" + "\n");
            SendDataString("GAP 2 mm,0 mm" + "\n");
            SendDataString("DIRECTION 1" + "\n");
            SendDataString("CLS" + "\n");
            if (Common.setting.companyNameShow) {
                String tempCompanyName = Common.setting.barcodeShow ? (im.firmaadi.length() > 18 ? im.firmaadi.substring(0, 17) + "." : im.firmaadi) : (im.firmaadi.length() > 25 ? im.firmaadi.substring(0, 25) + "." : im.firmaadi);
                SendDataString("TEXT 10,10,\"0\",0,1,1,\"" + changeTurkishCharaterP80F(tempCompanyName) + "\"" + "\n");
            }
            if (Common.setting.phoneShow) {
                String firmaTel;
                // Only the part before the first "-" of the company phone is printed.
                if (im.firmatel.contains("-")) {
                    String[] splitTel = im.firmatel.split("-");
                    firmaTel = splitTel[0];
                } else
                    firmaTel = im.firmatel;
                SendDataString("TEXT 10,42,\"0\",0,1,1,\"" + firmaTel + "\"" + "\n");
                if (Common.setting.dateShow) {
                    // Only the date part before the first space of islemzamani is printed after
                    // the phone number.
                    SendDataString("TEXT 142,42,\"0\",0,1,1,\" - " + im.islemzamani.split(" ")[0] + "\"" + "\n");
                }
            } else if (Common.setting.dateShow) {
                String islemZamani = im.islemzamani.split(" ")[0];
                SendDataString("TEXT 10,42,\"0\",0,1,1,\"" + islemZamani + "\"" + "\n");
            }
            SendDataString("TEXT 10,72,\"TSS24.BF2\",0,2,2,\"Adet:\"" + "\n");
            // Counter @0 supplies the piece number, so "Adet:" reads 001, 002 and so on; Overlok
            // pieces are counted like any other piece here.
            SendDataString("TEXT 142,72,\"TSS24.BF2\",0,2,2,@0" + "\n");
            SendDataString("TEXT 220,72,\"TSS24.BF2\",0,2,2,\"/" + im.toplamadet + "\"" + "\n");
            if (Common.setting.orderNoShow) {
                SendDataString("TEXT 10,124,\"TSS24.BF2\",0,2,2,\"S.No:\"" + "\n");
                SendDataString("TEXT 142,124,\"TSS24.BF2\",0,2,2,\"" + im.sipno + "\"" + "\n");
            }
            if (Common.setting.terminalNo) {
                SendDataString("TEXT 274,127,\"0\",0,1,1,\" T:" + im.terminalno + "\"" + "\n");
            }
            if (Common.setting.custmNoShow) {
                String musteriAdi = im.musterino + "-" + im.musteriadi;
                // Unlike the other layouts, a short text keeps the customer number in front of the
                // name, while a long one prints only the name cut to 21 minus the number's length,
                // plus ".".
                musteriAdi = musteriAdi.length() > 22 ? im.musteriadi.substring(0, 21 - im.musterino.length()) + "." : im.musterino + "-" + im.musteriadi;
                SendDataString("TEXT 10,174,\"TSS24.BF2\",0,2,2,\"" + changeTurkishCharaterP80F(musteriAdi) + "\"" + "\n");
            } else {
                SendDataString("TEXT 10,174,\"TSS24.BF2\",0,2,2,\"" + changeTurkishCharaterP80F(im.musteriadi.length() > 22 ? im.musteriadi.substring(0, 21) + "." : im.musteriadi) + "\"" + "\n");
            }
            Log.e("hata8", "Müsteri adi: " + im.musteriadi);
            Log.e("hata8", "Müsteri no: " + im.musterino);
            if (Common.setting.barcodeShow) {
                SendDataString("QRCODE 400,20,M,5,M,0,M1,S7,@1" + "\n");
                SendDataString("TEXT 550,160,\"0\",270,1,1,@2" + "\n");
            }
            if (Common.setting.addressShow) {
                // The address is cut to its first 45 characters.
                SendDataString("TEXT 10,226,\"0\",0,1,1,\"" + changeTurkishCharaterP80F(im.musteriadres.length() > 45 ? im.musteriadres.substring(0, 45) : im.musteriadres) + "\"" + "\n");
            }

            // One PRINT command with labelCount copies prints the whole run; with the example
            // counts above that is six labels.
            SendDataString(LabelCommand.Add_Print(labelCount, 1) + "\n");

            Log.e("hata5", "im.hali.size(): " + im.hali.size());
            Log.e("hata5", "im.toplamadet: " + im.toplamadet);

            if (bDevice != null)
                sessionManager.SetValue("label_last_success_address", bDevice.getAddress());
            sessionManager.SetValue("lastInvoice", Common.gson.toJson(im));

            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }

        } else {
            Toast.makeText(activity, "Hata:Sipariş içeriği boş!", Toast.LENGTH_SHORT).show();
            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }
        }

    }

    private void LBPrint_P80F_QR_OneWayDirection() {
        // Single summary label per order regardless of how many pieces there are: company name cut
        // to 35 characters, the phone before its first "-", sipno after "Mus.No:", customer name,
        // total pieces and rotated "sipno-001".
        Log.e("hata5", "LBPrint_P80F_QR_OneWayDirection: im.OrderId: " + im.OrderId);
        orderManager.setValue(im.OrderId, "1");
        int labelCount = 1;
        String orderNo = im.sipno + "-001";
        Log.e("hata", "Common.addCarpetCount: " + Common.addCarpetCount);
        Log.e("hata", "kalinan_indis: " + 1);
        Log.e("hata", "size: " + labelCount);
        SendDataString("SIZE 80 mm, 35 mm" + "\n");
        SendDataString("GAP 2 mm,0 mm" + "\n");
        SendDataString("DIRECTION 0" + "\n");
        SendDataString("CLS" + "\n");
        SendDataString("TEXT 10,30,\"0\",0,1,1,\"" + changeTurkishCharaterP80F(im.firmaadi.length() > 35 ? im.firmaadi.substring(0, 35) + "." : im.firmaadi) + "\"" + "\n");
        String firmaTel;
        if (im.firmatel.contains("-")) {
            String[] splitTel = im.firmatel.split("-");
            firmaTel = splitTel[0];
        } else
            firmaTel = im.firmatel;
        SendDataString("TEXT 10,62,\"0\",0,1,1,\"" + firmaTel + "\"" + "\n");

        SendDataString("TEXT 10,102,\"TSS24.BF2\",0,2,2,\"Mus.No:" + im.sipno + "\"" + "\n");

        SendDataString("TEXT 10,172,\"0\",0,1,1,\"" + changeTurkishCharaterP80F(im.musteriadi.length() > 35 ? im.musteriadi.substring(0, 35) + "." : im.musteriadi) + "\"" + "\n");

        SendDataString("TEXT 10,207,\"0\",0,1,1,\"Toplam Adet: " + im.toplamadet + "\"" + "\n");

        SendDataString("TEXT 530,120,\"0\",270,1,1,\"" + orderNo + "\"" + "\n");

        SendDataString(LabelCommand.Add_Print(1, 1) + "\n");

        if (bDevice != null)
            sessionManager.SetValue("label_last_success_address", bDevice.getAddress());
        sessionManager.SetValue("lastInvoice", Common.gson.toJson(im));

        if (printWithMac) {
            stopService();
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void LBPrint_P80F_QR_GeriCekmeli() {
        // Same content as the counter-less QR variant but built through LabelCommand with a
        // running y: 40 for the company, 72 for the phone, 122 for "Mus.No:", 192 for the customer
        // and 227 for the total.
        if (im != null) {
            Log.e("hata5", "LBPrint_P80F_QR_GeriCekmeli: im.OrderId: " + im.OrderId);
            orderManager.setValue(im.OrderId, "1");

            int[] lineHeights = {32, 20};
            SendDataString(LabelCommand.Add_Size(80, 35) + "\n");
            SendDataString(LabelCommand.Add_GAP(2, 0) + "\n");
            // Direction 0 for the aracEtiketType value compared here, 1 for every other type.
            if (Common.setting.aracEtiketType.equals("Milestone 2 (Logosuz)"))
                SendDataString(LabelCommand.Add_DIRECTION(0) + "\n");
            else
                SendDataString(LabelCommand.Add_DIRECTION(1) + "\n");
            SendDataString(LabelCommand.Add_FEED(3) + "\n");
            SendDataString(LabelCommand.Add_DENSITY(6) + "\n");
            SendDataString(LabelCommand.Add_SETPEEL("OFF") + "\n");
            SendDataString(LabelCommand.Add_CLS() + "\n");

            int y = 40;
            String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, changeTurkishCharaterP80F(im.firmaadi.length() > 35 ? im.firmaadi.substring(0, 35) + "." : im.firmaadi));
            SendDataString(printData + "\n");
            y += lineHeights[0];

            String firmaTel;
            if (im.firmatel.contains("-")) {
                String[] splitTel = im.firmatel.split("-");
                firmaTel = splitTel[0];
            } else
                firmaTel = im.firmatel;
            printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, firmaTel);
            SendDataString(printData + "\n");
            y += lineHeights[1];

            printData = LabelCommand.Add_Text_N_HBA805(10, y += 30, "Mus.No: " + im.sipno);
            SendDataString(printData + "\n");

            printData = LabelCommand.Add_Text_N(10, y += (lineHeights[1] + 50), "0", 0, 1, 1, changeTurkishCharaterP80F(im.musteriadi));
            SendDataString(printData + "\n");

            printData = LabelCommand.Add_Text_N(10, y += (lineHeights[1] + 15), "0", 0, 1, 1, "Toplam Adet: " + im.toplamadet);
            SendDataString(printData + "\n");

            printData = LabelCommand.Add_Text_N(530, 130, "0", 270, 1, 1, im.sipno + "-001");
            SendDataString(printData + "\n");

            SendDataString(LabelCommand.Add_Print(1, 1) + "\n");

            if (bDevice != null)
                sessionManager.SetValue("label_last_success_address", bDevice.getAddress());
            sessionManager.SetValue("lastInvoice", Common.gson.toJson(im));

            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }

        } else {
            Toast.makeText(activity, "Hata:Sipariş içeriği boş!", Toast.LENGTH_SHORT).show();
            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }
        }
        // Reset even though this layout ignores addCarpetCount, so the next job starts from a
        // cleared value.
        Common.addCarpetCount = 0;
    }

    //bluetoothetiket eski yazdırma
    private void LBPrint_P80FGeriCekmeliOld() {
        // Same per-piece loop and filter as LBPrint, but a partial reprint starts kalinan_indis at
        // i + 1 instead of i. Example: 5 carpets and addCarpetCount 2 give i 3 and kalinan_indis
        // 4, so the first label printed is numbered 5.
        if (im != null && im.hali != null && !im.hali.isEmpty()) {
            boolean carpetFilter = Common.carpetList != null;
            int itemCount = im.hali.size();
            int[] lineHeights = {32, 20};
            int i = 0;
            int kalinan_indis = 0;
            if (Common.addCarpetCount != 0) {
                i = itemCount - Common.addCarpetCount;
                kalinan_indis = i + 1;
            }
            Log.e("hata5", "LBPrint_P80FGeriCekmeli: im.OrderId: " + im.OrderId);
            orderManager.setValue(im.OrderId, "1");

            for (; i < itemCount; i++) {
                CarpetModel carpet = im.hali.get(i);
                int y = 0;
                int size = carpet.adedi == 0 ? 1 : carpet.adedi;
                for (int i1 = 1; i1 <= size; i1++) {
                    if (carpetFilter && (!carpet.adi.equals("Overlok") || !Common.carpetList.contains(0))) {
                        int next = kalinan_indis + 1;
                        if (!Common.carpetList.contains(next)) {
                            if (!carpet.adi.equals("Overlok"))
                                kalinan_indis = next;
                            continue;
                        }
                    }
                    if (carpetFilter && carpet.adi.equals("Overlok") && Common.carpetList != null && !Common.carpetList.isEmpty() && Common.carpetList.contains(0))
                        Common.carpetList.remove((Integer) 0);
                    SendDataString(LabelCommand.Add_Size(80, 35) + "\n");
                    SendDataString(LabelCommand.Add_GAP(2, 0) + "\n");
                    SendDataString(LabelCommand.Add_DIRECTION(0) + "\n");
                    SendDataString(LabelCommand.Add_FEED(3) + "\n");
                    SendDataString(LabelCommand.Add_DENSITY(6) + "\n");
                    SendDataString(LabelCommand.Add_SETPEEL("OFF") + "\n");
                    SendDataString(LabelCommand.Add_CLS() + "\n");
                    // Every label restarts its layout at y 20 after the setup commands.
                    y = 20;
                    if (Common.setting.companyNameShow) {
                        String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, changeTurkishCharaterP80F(Common.setting.barcodeShow ? (im.firmaadi.length() > 18 ? im.firmaadi.substring(0, 17) + "." : im.firmaadi) : (im.firmaadi.length() > 25 ? im.firmaadi.substring(0, 25) + "." : im.firmaadi)));
                        SendDataString(printData + "\n");
                        y += lineHeights[0];
                    }


                    if (Common.setting.phoneShow) {
                        // The company phone is cut at the first "-", or failing that at the first
                        // ","; the date follows at 12 dots per phone character.
                        String firmaTel = im.firmatel;
                        if (im.firmatel.contains("-")) {
                            String[] splitTel = im.firmatel.split("-");
                            firmaTel = splitTel[0];
                        } else if (im.firmatel.contains(",")) {
                            String[] splitTel = im.firmatel.split(",");
                            firmaTel = splitTel[0];
                        }
                        String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, firmaTel);
                        SendDataString(printData + "\n");
                        if (Common.setting.dateShow) {
                            printData = LabelCommand.Add_Text_N(10 + firmaTel.length() * 12, y, "0", 0, 1, 1, " - " + im.islemzamani.split(" ")[0]);
                            SendDataString(printData + "\n");
                        }
                        y += lineHeights[1];
                    } else {
                        if (Common.setting.dateShow) {
                            String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, "" + im.islemzamani.split(" ")[0]);
                            SendDataString(printData + "\n");
                        }
                        y += lineHeights[1];
                    }
                    y += 10;

                    // All three branches send the same "Adet" text, so m2Show and carpetNameShow
                    // do not change this line in this layout.
                    if (Common.setting.m2Show) {
                        String printData = LabelCommand.Add_Text_N_HBA805(10, y, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet);
                        SendDataString(printData + "\n");
                    } else {
                        if (Common.setting.carpetNameShow) {
                            String printData = LabelCommand.Add_Text_N_HBA805(10, y, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet);
                            SendDataString(printData + "\n");
                        } else {
                            String printData = LabelCommand.Add_Text_N_HBA805(10, y, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet);
                            SendDataString(printData + "\n");
                        }
                    }
                    y += (lineHeights[1] + 30);

                    if (Common.setting.orderNoShow) {
                        String printData = LabelCommand.Add_Text_N_HBA805(10, y, "S.No: ");
                        SendDataString(printData + "\n");
                        printData = LabelCommand.Add_Text_N_HBA805(142, y, im.sipno);
                        SendDataString(printData + "\n");
                    }
                    if (Common.setting.terminalNo) {
                        // Terminal x is estimated at 24 dots per character of "S.No: " plus sipno,
                        // plus 10: sipno "4521" gives 10 characters and x 250.
                        String printData = LabelCommand.Add_Text_N(("S.No: " + im.sipno).length() * 24 + 10, y + 10, "0", 0, 1, 1, " T:" + im.terminalno);
                        SendDataString(printData + "\n");
                    }
                    if (Common.setting.orderNoShow) {
                        // The order-number row's height is added only when that row was printed.
                        y += lineHeights[0] + 25;
                    }

                    if (Common.setting.custmNoShow) {
                        String printData = LabelCommand.Add_Text_N_HBA805(10, y, im.musterino);
                        SendDataString(printData + "\n");
                        String musteriAdi = im.musterino + "-" + im.musteriadi;
                        musteriAdi = musteriAdi.length() > 22 ? "-" + im.musteriadi.substring(0, 21 - im.musterino.length()) + "." : "-" + im.musteriadi;
                        printData = LabelCommand.Add_Text_N_HBA805(15 + im.musterino.length() * 22, y, changeTurkishCharaterP80F(musteriAdi));
                        SendDataString(printData + "\n");
                        y += (lineHeights[0] + 20);
                    } else {
                        String printData = LabelCommand.Add_Text_N_HBA805(10, y, (im.musteriadi.length() > 22 ? im.musteriadi.substring(0, 21) + "." : im.musteriadi));
                        SendDataString(printData + "\n");
                        y += (lineHeights[0] + 20);
                    }

                    String etiketSiraNo;
                    if (carpet.adi.equals("Overlok")) {
                        etiketSiraNo = "000";
                    } else {
                        if (Integer.toString(kalinan_indis).length() == 1) {
                            etiketSiraNo = "00" + kalinan_indis;
                        } else if (Integer.toString(kalinan_indis).length() == 2) {
                            etiketSiraNo = "0" + kalinan_indis;
                        } else {
                            etiketSiraNo = kalinan_indis + "";
                        }
                    }
                    if (Common.setting.barcodeShow) {
                        // QR code at a fixed position, 400,20, on every label; OrderId plus the
                        // three-digit suffix is the payload.
                        SendDataString(LabelCommand.Add_QRCODE_2(400, 20, 5, 0, im.OrderId + "-" + etiketSiraNo) + "\n");
                        String printData = LabelCommand.Add_Text_N(550, 160, "0", 270, 1, 1, im.sipno + "-" + etiketSiraNo);
                        SendDataString(printData + "\n");
                    }

                    if (Common.setting.addressShow) {
                        String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, changeTurkishCharaterP80F(im.musteriadres.length() > 45 ? im.musteriadres.substring(0, 45) : im.musteriadres));
                        SendDataString(printData + "\n");
                    }
                    SendDataString(LabelCommand.Add_Print(1, 1) + "\n");
                }
            }


            if (bDevice != null)
                sessionManager.SetValue("label_last_success_address", bDevice.getAddress());
            sessionManager.SetValue("lastInvoice", Common.gson.toJson(im));

            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }

        } else {
            Toast.makeText(activity, "Hata:Sipariş içeriği boş!", Toast.LENGTH_SHORT).show();
            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }
        }
        Common.addCarpetCount = 0;
    }

    private void LBPrint_P80FGeriCekmeli() {
        // Per-piece layout like the older one, with direction 360, m2 and carpet name options on
        // the count line, and partial reprints starting kalinan_indis at i + 1. It also serves as
        // the fallback of LBPrint_P80FOneWayDirection for partial reprints.
        if (im != null && im.hali != null && !im.hali.isEmpty()) {
            boolean carpetFilter = Common.carpetList != null;
            int itemCount = im.hali.size();
            int[] lineHeights = {32, 20};
            int i = 0;
            int kalinan_indis = 0;
            if (Common.addCarpetCount != 0) {
                i = itemCount - Common.addCarpetCount;
                kalinan_indis = i + 1;
            }
            Log.e("hata5", "LBPrint_P80FGeriCekmeli: im.OrderId: " + im.OrderId);
            orderManager.setValue(im.OrderId, "1");

            for (; i < itemCount; i++) {
                CarpetModel carpet = im.hali.get(i);
                int y = 0;
                int size = carpet.adedi == 0 ? 1 : carpet.adedi;
                for (int i1 = 1; i1 <= size; i1++) {
                    if (carpetFilter && (!carpet.adi.equals("Overlok") || !Common.carpetList.contains(0))) {
                        int next = kalinan_indis + 1;
                        if (!Common.carpetList.contains(next)) {
                            if (!carpet.adi.equals("Overlok"))
                                kalinan_indis = next;
                            continue;
                        }
                    }
                    if (carpetFilter && carpet.adi.equals("Overlok") && Common.carpetList != null && !Common.carpetList.isEmpty() && Common.carpetList.contains(0))
                        Common.carpetList.remove((Integer) 0);
                    SendDataString(LabelCommand.Add_Size(80, 35) + "\n");
                    SendDataString(LabelCommand.Add_GAP(2, 0) + "\n");
                    SendDataString(LabelCommand.Add_DIRECTION(360) + "\n");
                    SendDataString(LabelCommand.Add_FEED(3) + "\n");
                    SendDataString(LabelCommand.Add_DENSITY(6) + "\n");
                    SendDataString(LabelCommand.Add_SETPEEL("OFF") + "\n");
                    SendDataString(LabelCommand.Add_CLS() + "\n");
                    y = 20;
                    if (Common.setting.companyNameShow) {
                        String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, changeTurkishCharaterP80F(Common.setting.barcodeShow ? (im.firmaadi.length() > 18 ? im.firmaadi.substring(0, 17) + "." : im.firmaadi) : (im.firmaadi.length() > 25 ? im.firmaadi.substring(0, 25) + "." : im.firmaadi)));
                        SendDataString(printData + "\n");
                        y += lineHeights[0];
                    }

                    if (Common.setting.phoneShow) {
                        String firmaTel = im.firmatel.contains("-") ? im.firmatel.split("-")[0] : im.firmatel;
                        String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, firmaTel);
                        SendDataString(printData + "\n");
                        if (Common.setting.dateShow) {
                            // The date follows the phone number at 8 dots per phone character.
                            printData = LabelCommand.Add_Text_N(10 + firmaTel.length() * 8, y, "0", 0, 1, 1, " - " + im.islemzamani.split(" ")[0]);
                            SendDataString(printData + "\n");
                        }
                        y += lineHeights[1];
                    } else {
                        if (Common.setting.dateShow) {
                            String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, "" + im.islemzamani.split(" ")[0]);
                            SendDataString(printData + "\n");
                        }
                        y += lineHeights[1];
                    }
                    y += 10;
                    if (Common.setting.m2Show) {
                        String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet
                                + (Common.setting.carpetNameShow ? " " + carpet.adi : "") + " " + carpet.m2 + "m2");
                        SendDataString(printData + "\n");
                    } else {
                        if (Common.setting.carpetNameShow) {
                            String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet + " " + carpet.adi);
                            SendDataString(printData + "\n");
                        } else {
                            String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet);
                            SendDataString(printData + "\n");
                        }
                    }
                    // 35 dots between the count line and the order-number row.
                    y += (lineHeights[1] + 15);
                    if (Common.setting.orderNoShow) {
                        String printData = LabelCommand.Add_Text_N_HBA805(10, y, "S.No: ");
                        SendDataString(printData + "\n");
                        printData = LabelCommand.Add_Text_N_HBA805(142, y, im.sipno);
                        SendDataString(printData + "\n");
                    }
                    if (Common.setting.terminalNo) {
                        // Same terminal position estimate as the older layout: 24 dots per
                        // character of "S.No: " plus sipno, plus 10.
                        String printData = LabelCommand.Add_Text_N(("S.No: " + im.sipno).length() * 24 + 10, y + 10, "0", 0, 1, 1, " T:" + im.terminalno);
                        SendDataString(printData + "\n");
                    }
                    if (Common.setting.orderNoShow) {
                        y += lineHeights[0] + 25;
                    }

                    if (Common.setting.custmNoShow) {
                        String printData = LabelCommand.Add_Text_N_HBA805(10, y, im.musterino);
                        SendDataString(printData + "\n");
                        String musteriAdi = im.musterino + "-" + im.musteriadi;
                        musteriAdi = musteriAdi.length() > 22 ? "-" + im.musteriadi.substring(0, 21 - im.musterino.length()) + "." : "-" + im.musteriadi;
                        printData = LabelCommand.Add_Text_N_HBA805(15 + im.musterino.length() * 22, y, changeTurkishCharaterP80F(musteriAdi));
                        SendDataString(printData + "\n");
                        y += (lineHeights[0] + 20);
                    } else {
                        String printData = LabelCommand.Add_Text_N_HBA805(10, y, (im.musteriadi.length() > 22 ? im.musteriadi.substring(0, 21) + "." : im.musteriadi));
                        SendDataString(printData + "\n");
                        y += (lineHeights[0] + 20);
                    }

                    String etiketSiraNo;
                    if (carpet.adi.equals("Overlok")) {
                        etiketSiraNo = "000";
                    } else {
                        if (Integer.toString(kalinan_indis).length() == 1) {
                            etiketSiraNo = "00" + kalinan_indis;
                        } else if (Integer.toString(kalinan_indis).length() == 2) {
                            etiketSiraNo = "0" + kalinan_indis;
                        } else {
                            etiketSiraNo = kalinan_indis + "";
                        }
                    }
                    if (Common.setting.barcodeShow) {
                        SendDataString(LabelCommand.Add_QRCODE_2(400, 20, 5, 0, im.OrderId + "-" + etiketSiraNo) + "\n");
                        String printData = LabelCommand.Add_Text_N(550, 160, "0", 270, 1, 1, im.sipno + "-" + etiketSiraNo);
                        SendDataString(printData + "\n");
                    }

                    if (Common.setting.addressShow) {
                        String printData = LabelCommand.Add_Text_N(10, y, "0", 0, 1, 1, changeTurkishCharaterP80F(im.musteriadres.length() > 45 ? im.musteriadres.substring(0, 45) : im.musteriadres));
                        SendDataString(printData + "\n");
                    }
                    SendDataString(LabelCommand.Add_Print(1, 1) + "\n");
                }
            }


            if (bDevice != null)
                sessionManager.SetValue("label_last_success_address", bDevice.getAddress());
            sessionManager.SetValue("lastInvoice", Common.gson.toJson(im));

            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }

        } else {
            Toast.makeText(activity, "Hata:Sipariş içeriği boş!", Toast.LENGTH_SHORT).show();
            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }
        }
        Common.addCarpetCount = 0;
    }

    private void TSCVerticalPrint() {
        // Vertical label with text rotated 270 degrees: label setup is sent once before the loop,
        // then every label is cleared, drawn, printed and cleared again. The terminal number comes
        // from Common.user.postId, not from the order. When the order has no carpets nothing is
        // sent and the job is not ended; only addCarpetCount is reset.
        if (im != null && im.hali != null && !im.hali.isEmpty()) {

            boolean carpetFilter = Common.carpetList != null;
            int itemCount = im.hali.size();
            int[] lineHeights = {32, 20};
            int i = 0;
            int kalinan_indis = 0;
            String terminalNo = Common.user.postId;
            String firmaTel = im.firmatel.contains("-") ? im.firmatel.split("-")[0] : im.firmatel;
            String date = im.islemzamani.contains(" ") ? im.islemzamani.split(" ")[0] : im.islemzamani;
            SendDataString(TscCommand.Add_Size(40, 70) + "\n");
            SendDataString(TscCommand.Add_BLINE(3, 0) + "\n");
            SendDataString(TscCommand.Add_CLS() + "\n");
            SendDataString(TscCommand.Add_DIRECTION(0) + "\n");
            SendDataString(TscCommand.Add_REFERENCE(0, 0) + "\n");
            SendDataString(TscCommand.Add_TEAR("ON") + "\n");

            // tscVerticalMM is parsed as an integer, so a non-numeric setting throws
            // NumberFormatException; null counts as 0.
            int height = Common.setting.tscVerticalMM != null ? Integer.parseInt(Common.setting.tscVerticalMM) : 0;
            if (Common.addCarpetCount != 0) {
                i = itemCount - Common.addCarpetCount;
                kalinan_indis = i;
            }
            Log.e("hata5", "TSCVerticalPrint: im.OrderId: " + im.OrderId);
            orderManager.setValue(im.OrderId, "1");

            for (; i < itemCount; i++) {
                CarpetModel carpet = im.hali.get(i);
                int y = 0;
                int size = carpet.adedi == 0 ? 1 : carpet.adedi;
                for (int i1 = 1; i1 <= size; i1++) {
                    if (carpetFilter && (!carpet.adi.equals("Overlok") || !Common.carpetList.contains(0))) {
                        int next = kalinan_indis + 1;
                        if (!Common.carpetList.contains(next)) {
                            if (!carpet.adi.equals("Overlok"))
                                kalinan_indis = next;
                            continue;
                        }
                    }
                    if (carpetFilter && carpet.adi.equals("Overlok") && Common.carpetList.contains(0))
                        Common.carpetList.remove((Integer) 0);


                    SendDataString(TscCommand.Add_CLS() + "\n");

                    int mask = 520;
                    // mask is the second coordinate of every text line: 520 when no height is set,
                    // otherwise 570 minus (10 times height plus 20). Example: height 5 gives 570 -
                    // 70 = 500, so every line is drawn 20 dots lower along that axis than the
                    // default.
                    mask = (height == 0 ? mask : (570 - (10 * (height) + 20)));
                    y = 30;
                    if (Common.setting.companyNameShow) {
                        String name = Common.setting.barcodeShow ? (im.firmaadi.length() > 21 ? im.firmaadi.substring(0, 21) + "." : im.firmaadi) : (im.firmaadi.length() > 21 ? im.firmaadi.substring(0, 21) + "." : im.firmaadi);
                        // The running y is passed as the first coordinate and mask + 20 as the
                        // second, so with rotation 270 each new line advances along the first
                        // axis.
                        String printData = TscCommand.Add_Text_N(30, mask + 20, "4", 270, 1, 1, 0, changeTurkishCharater(name));
                        SendDataString(printData + "\n");
                        y = lineHeights[0] + 40;
                    }

                    if (Common.setting.phoneShow) {
                        String printData = TscCommand.Add_Text_N(y, mask + 20, "2", 270, 1, 1, 0, firmaTel);
                        SendDataString(printData + "\n");
                        y += lineHeights[1] + 10;
                    }
                    if (Common.setting.dateShow) {
                        String printData = TscCommand.Add_Text_N(y, mask + 20, "2", 270, 1, 1, 0, "Tarih:" + date);
                        SendDataString(printData + "\n");
                        y += lineHeights[1] + 10;
                    }

                    // The customer name is cut to 14 characters plus "." when longer than 15.
                    String name = im.musteriadi.length() > 15 ? im.musteriadi.substring(0, 14) + "." : im.musteriadi;
                    SendDataString(TscCommand.Add_Text_N(y, mask + 20, "4", 270, 1, 1, 0, changeTurkishCharater(name)) + "\n");
                    y += lineHeights[0] + 10;

                    if (Common.setting.custmNoShow) {
                        String printData = TscCommand.Add_Text_N(y, mask + 20, "2", 270, 1, 1, 0, "Mus. No:");
                        SendDataString(printData + "\n");

                        // Values sit beside their captions by moving the second coordinate: -95
                        // for the customer number, -55 for the count, -200 and -300 for terminal
                        // and order number.
                        printData = TscCommand.Add_Text_N(y - 5, mask - 95, "4", 270, 1, 1, 0, im.musterino);
                        SendDataString(printData + "\n");
                        y += lineHeights[0] + 10;
                    }
                    String printData = TscCommand.Add_Text_N(y, mask + 20, "2", 270, 1, 1, 0, "Adet:");
                    SendDataString(printData + "\n");


                    if (Common.setting.terminalNo) {
                        printData = TscCommand.Add_Text_N(y - 5, mask - 200, "2", 270, 1, 1, 0, "T:" + terminalNo);
                        SendDataString(printData + "\n");
                    }
                    // Overlok pieces show "0/total"; any other piece advances kalinan_indis before
                    // showing it.
                    if (carpet.adi.equals("Overlok"))
                        printData = TscCommand.Add_Text_N(y, mask - 55, "4", 270, 1, 1, 0, "0/" + im.toplamadet);
                    else
                        printData = TscCommand.Add_Text_N(y, mask - 55, "4", 270, 1, 1, 0, (kalinan_indis += 1) + "/" + im.toplamadet);
                    SendDataString(printData + "\n");


                    y += (lineHeights[0] + 10);
                    if (Common.setting.m2Show) {
                        String m2Print = (Common.setting.carpetNameShow ? carpet.adi : "") + " " + carpet.m2 + " m2";
                        printData = TscCommand.Add_Text_N(y, mask + 20, "2", 270, 1, 1, 0, m2Print);
                        SendDataString(printData + "\n");
                    } else {
                        if (Common.setting.carpetNameShow) {
                            printData = TscCommand.Add_Text_N(y, mask + 20, "2", 270, 1, 1, 0, carpet.adi);
                            SendDataString(printData + "\n");
                        }
                    }

                    if (Common.setting.orderNoShow) {
                        printData = TscCommand.Add_Text_N(y, mask - 200, "2", 270, 1, 1, 0, "Sip.No:");
                        SendDataString(printData + "\n");
                        printData = TscCommand.Add_Text_N(y - 10, mask - 300, "4", 270, 1, 1, 0, im.sipno);
                        SendDataString(printData + "\n");
                    }

                    String etiketSiraNo;
                    if (carpet.adi.equals("Overlok")) {
                        etiketSiraNo = "000";
                    } else {
                        if (Integer.toString(kalinan_indis).length() == 1) {
                            etiketSiraNo = "00" + kalinan_indis;
                        } else if (Integer.toString(kalinan_indis).length() == 2) {
                            etiketSiraNo = "0" + kalinan_indis;
                        } else {
                            etiketSiraNo = kalinan_indis + "";
                        }
                    }
                    if (Common.setting.barcodeShow) {
                        SendDataString(TscCommand.Add_QRCODE(65, mask - 490, "H", "4", "m", "0", "M2", "S0", im.OrderId + "-" + etiketSiraNo) + "\n");
                        // After the QR code, mask drops by 500 for the rotated order text; since
                        // mask is recalculated for each label, the shift affects only this label.
                        mask -= 500;
                        SendDataString(TscCommand.Add_Text_N(165, mask, "2", 180, 1, 1, 0, im.sipno + "-" + etiketSiraNo) + "\n");
                    }
                    // CLS after PRINT empties the image buffer before the next label is drawn.
                    SendDataString(TscCommand.Add_Print(1, 1) + "\n");
                    SendDataString(TscCommand.Add_CLS() + "\n");
                }
            }

            sessionManager.SetValue("lastInvoice", Common.gson.toJson(im));

            if (bDevice != null)
                sessionManager.SetValue("tsc_last_success_address", bDevice.getAddress());
            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }

        }
        Common.addCarpetCount = 0;
    }

    private void TSCHorizontalPrint() {
        // Horizontal TSC layout with the same per-piece loop, filter and partial-reprint start as
        // LBPrint (kalinan_indis = i), but drawn through TscCommand at x 50 with a QR code at the
        // right edge.
        if (im != null && im.hali != null && !im.hali.isEmpty()) {
            boolean carpetFilter = Common.carpetList != null;
            int[] lineHeights = {32, 20};
            int itemCount = im.hali.size();
            SendDataString(TscCommand.Add_CLS() + "\n");
            SendDataString(TscCommand.Add_Size(2.96, 1.34) + "\n");
            SendDataString(TscCommand.Add_GAP(0.13, 0.0) + "\n");
            SendDataString(TscCommand.Add_CLS() + "\n");
            SendDataString(TscCommand.Add_DENSITY(12) + "\n");
            int i = 0;
            int kalinan_indis = 0;
            if (Common.addCarpetCount != 0) {
                i = itemCount - Common.addCarpetCount;
                kalinan_indis = i;
            }
            Log.e("hata5", "TSCHorizontalPrint: im.OrderId: " + im.OrderId);
            orderManager.setValue(im.OrderId, "1");

            for (; i < itemCount; i++) {
                CarpetModel carpet = im.hali.get(i);
                int y = 0;
                int size = carpet.adedi == 0 ? 1 : carpet.adedi;
                for (int i1 = 1; i1 <= size; i1++) {
                    if (carpetFilter && (!carpet.adi.equals("Overlok") || !Common.carpetList.contains(0))) {
                        int next = kalinan_indis + 1;
                        if (!Common.carpetList.contains(next)) {
                            if (!carpet.adi.equals("Overlok"))
                                kalinan_indis = next;
                            continue;
                        }
                    }
                    if (carpetFilter && carpet.adi.equals("Overlok") && Common.carpetList.contains(0))
                        Common.carpetList.remove((Integer) 0);
                    SendDataString(TscCommand.Add_CLS() + "\n");
                    y = 0;
                    if (Common.setting.companyNameShow) {
                        // With barcodeShow the company name is cut to 15 characters plus "." so it
                        // stays left of the QR code; otherwise a name longer than 21 is cut to 20
                        // plus ".".
                        String name = Common.setting.barcodeShow ? (im.firmaadi.length() > 15 ? im.firmaadi.substring(0, 15) + "." : im.firmaadi) : (im.firmaadi.length() > 21 ? im.firmaadi.substring(0, 20) + "." : im.firmaadi);
                        SendDataString(TscCommand.Add_Text_N(50, y, "4", 0, 1, 1, 0, name) + "\n");
                        y += lineHeights[0] + 10;
                    }
                    if (Common.setting.phoneShow) {
                        SendDataString(TscCommand.Add_Text_N(50, y, "2", 0, 1, 1, 0, im.firmatel) + "\n");
                        y += lineHeights[1] + 10;
                    }
                    String printData;
                    if (Common.setting.m2Show) {
                        printData = TscCommand.Add_Text_N(50, y, "2", 0, 1, 1, 0, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet
                                + (Common.setting.carpetNameShow ? " " + carpet.adi : "") + " " + carpet.m2 + "m2");
                        SendDataString(printData + "\n");
                    } else {
                        if (Common.setting.carpetNameShow) {
                            printData = TscCommand.Add_Text_N(50, y, "2", 0, 1, 1, 0, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet + " " + carpet.adi);
                            SendDataString(printData + "\n");
                        } else {
                            printData = TscCommand.Add_Text_N(50, y, "2", 0, 1, 1, 0, "Adet:" + (carpet.adi.equals("Overlok") ? 0 : (kalinan_indis += 1)) + "/" + im.toplamadet);
                            SendDataString(printData + "\n");
                        }
                    }
                    y += (lineHeights[1] + 10);

                    if (Common.setting.custmNoShow) {
                        String musteriAdi = im.musterino + "-" + im.musteriadi;
                        musteriAdi = musteriAdi.length() > 22 ? "-" + im.musteriadi.substring(0, 21 - im.musterino.length()) + "." : "-" + im.musteriadi;
                        printData = TscCommand.Add_Text_N(50, y, "4", 0, 1, 1, 0, im.musterino);
                        SendDataString(printData + "\n");
                        // Customer name starts at 55 plus 22 dots per digit of the customer
                        // number, the same fitting rule as LBPrint with a 45-dot larger x.
                        printData = TscCommand.Add_Text_N(55 + im.musterino.length() * 22, y, "4", 0, 1, 1, 0, changeTurkishCharater(musteriAdi));
                        SendDataString(printData + "\n");
                        y += (lineHeights[0] + 10);
                    } else {
                        SendDataString(TscCommand.Add_Text_N(50, y, "4", 0, 1, 1, 0, changeTurkishCharater(im.musteriadi.length() > 22 ? im.musteriadi.substring(0, 21) + "." : im.musteriadi)) + "\n");
                        y += (lineHeights[1] + 10);
                    }
                    if (Common.setting.dateShow) {
                        if (Common.setting.orderNoShow) {
                            printData = TscCommand.Add_Text_N(50, y + 5, "2", 0, 1, 1, 0, im.islemzamani + "|S.No:");
                            SendDataString(printData + "\n");

                            // The order number's x is estimated at 12 dots per character of date
                            // plus "|S.No: ", plus 75.
                            printData = TscCommand.Add_Text_N(75 + (im.islemzamani + "|S.No: ").length() * 12, y - 5, "4", 0, 1, 1, 0, im.sipno);
                            SendDataString(printData + "\n");
                            if (Common.setting.terminalNo) {
                                printData = LabelCommand.Add_Text_N(50 + (im.islemzamani + "|S.No: " + im.sipno).length() * 12, y - 5, "0", 0, 1, 1, " T:" + im.terminalno);
                                SendDataString(printData + "\n");
                            }
                            y += lineHeights[0] + 5;
                        } else {
                            printData = TscCommand.Add_Text_N(50, y + 5, "2", 0, 1, 1, 0, im.islemzamani);
                            SendDataString(printData + "\n");
                            y += lineHeights[1] + 15;
                        }
                    } else if (Common.setting.orderNoShow) {
                        // With the date hidden, the order number's x is still derived from the
                        // length of islemzamani plus "S.No: ", while no "S.No:" caption is drawn.
                        SendDataString(TscCommand.Add_Text_N(50 + (im.islemzamani + "S.No: ").length() * 12, y + 5, "4", 0, 1, 1, 0, im.sipno) + "\n");
                        if (Common.setting.terminalNo) {
                            printData = LabelCommand.Add_Text_N(50 + (im.islemzamani + "S.No: " + im.sipno).length() * 12, y + 5, "0", 0, 1, 1, " T:" + im.terminalno);
                            SendDataString(printData + "\n");
                        }
                        y += lineHeights[0] + 10;
                    }

                    String etiketSiraNo;
                    if (carpet.adi.equals("Overlok")) {
                        etiketSiraNo = "000";
                    } else {
                        if (Integer.toString(kalinan_indis).length() == 1) {
                            etiketSiraNo = "00" + kalinan_indis;
                        } else if (Integer.toString(kalinan_indis).length() == 2) {
                            etiketSiraNo = "0" + kalinan_indis;
                        } else {
                            etiketSiraNo = kalinan_indis + "";
                        }
                    }


                    if (Common.setting.barcodeShow) {
                        SendDataString(TscCommand.Add_QRCODE(420, 0, "H", "4", "M", "0", "M2", "S0", im.OrderId + "-" + etiketSiraNo) + "\n");
                        SendDataString(TscCommand.Add_Text_N(510, 100, "2", 270, 1, 1, 0, im.sipno + "-" + etiketSiraNo) + "\n");
                    }

                    if (Common.setting.addressShow)
                        SendDataString(TscCommand.Add_Text_N(50, y, "2", 0, 1, 1, 0, changeTurkishCharater(im.musteriadres)) + "\n");

                    SendDataString(TscCommand.Add_Print(1, 1) + "\n");
                    SendDataString(TscCommand.Add_CLS() + "\n");


                }
            }
            if (bDevice != null)
                sessionManager.SetValue("tsc_last_success_address", bDevice.getAddress());
            sessionManager.SetValue("lastInvoice", Common.gson.toJson(im));

            if (printWithMac) {
                stopService();
            } else if (activity != null) {
                activity.onBackPressed();
            }
        } else if (activity != null) {
            Toast.makeText(activity, "Hata:Sipariş içeriği boş!", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
        }
        Common.addCarpetCount = 0;
    }

    /**
     * Widens each column in place to at least the length of its header text; wider data widths are
     * kept.
     */
    private void headSizeComparison(int[] array, String a, String b, String c) {
        if (array[0] < a.length()) {
            array[0] = a.length();
        }
        if (array[1] < b.length()) {
            array[1] = b.length();
        }
        if (array[2] < c.length()) {
            array[2] = c.length();
        }
    }

    private String space(int i) {
        // Builds a run of i spaces; zero or negative counts give an empty string, so a column
        // already at full width gets no padding instead of an error.
        String space = "";
        for (byte a = 0; a < i; a++) {
            space += " ";
        }
        return space;
    }

    /**
     * Longest text per column over all rows: name, "count/m2" and price as Double.toString prints
     * it. An empty list returns zeros, which headSizeComparison then raises to the header lengths.
     */
    private int[] spaceCal(List<CarpetModel> allCarpet) {
        String carpetA;
        String carpetAD;
        String carpetFiyat;
        int[] widths = {0, 0, 0};
        for (int i = 0, n = allCarpet.size(); i < n; i++) {
            CarpetModel carpet = allCarpet.get(i);
            carpetA = carpet.adi;
            carpetAD = carpet.adedi + "/" + carpet.m2;
            carpetFiyat = Double.toString(carpet.fiyat);
            if (widths[0] < carpetA.length()) {
                widths[0] = carpetA.length();
            }
            if (widths[1] < carpetAD.length()) {
                widths[1] = carpetAD.length();
            }
            if (widths[2] < carpetFiyat.length()) {
                widths[2] = carpetFiyat.length();
            }
        }
        return widths;
    }

    /****************************************************   Print Functions  ****************************************************/
    private void SendDataString(String data) {
        // Every outgoing command is logged at error level before any check.
        Log.e("hata", data);
        if (service == null || data == null) {
            Toast.makeText(activity, "Yazdırma ensasında bir problem oluştur!!!", Toast.LENGTH_SHORT).show();
            return;

        }
        // State 3 is the connected state; in any other state the data is dropped and a "not
        // connected" toast is shown.
        if (service.getState() != 3) {
            Toast.makeText(activity, resources.getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        // Empty strings are skipped; all other text is encoded as GBK, which leaves ASCII
        // unchanged and keeps the label commands as plain bytes.
        if (data.length() > 0) {
            try {
                service.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void SendDataByte(byte[] data) {
        // Byte sends fail silently when there is no service, and show the "not connected" toast
        // only while the host is not finishing.
        if (service == null || data == null) {
            return;

        }
        if (service.getState() != 3) {
            if (activity != null && !activity.isFinishing())
                Toast.makeText(activity, resources.getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        if (data.length > 0) {
            service.write(data);
        }
    }

    @SuppressLint("MissingPermission")
    private void enableDiscovery() {
        // A missing permission is requested with code 55, and onRequestPermissionsResult calls
        // this method again for that code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if(!EasyPermissions.hasPermissions(activity, BLUETOOTH_PERMISSIONS_S))
            {
                EasyPermissions.requestPermissions(activity,"Gerekli İzni Verin Lütfen.",55,BLUETOOTH_PERMISSIONS_S);
                return;
            }
        }
        // Both the device list and the adapter are emptied together so list positions keep
        // matching onItemClick's index into devices.
        devices.clear();
        textView.setText("Cihaz Listeleniyor...");
        DevicesArrayAdapter.clear();
        textView.setVisibility(View.VISIBLE);
        // A running scan is cancelled and restarted; in either case the method ends with
        // startDiscovery called and mReceiver registered for ACTION_FOUND, whose broadcasts fill
        // the list.
        if (bluetoothAdapter != null)
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
                // On Android 6 and later this may request location with code 1001, whose result
                // handler also starts a scan.
                checkBTPermission();
                bluetoothAdapter.startDiscovery();
                IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    activity.registerReceiver(mReceiver, discoverDevicesIntent,RECEIVER_EXPORTED);
                }else {
                    activity.registerReceiver(mReceiver, discoverDevicesIntent);}
            }
        if (bluetoothAdapter != null)
            if (!bluetoothAdapter.isDiscovering()) {
                checkBTPermission();
                bluetoothAdapter.startDiscovery();
                IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    activity.registerReceiver(mReceiver, discoverDevicesIntent,RECEIVER_EXPORTED);
                }else {
                    activity.registerReceiver(mReceiver, discoverDevicesIntent);}
            }
    }

    @SuppressLint("MissingPermission")
    private void enableBluetooth() {
        // Uses the same request code 55 as enableDiscovery, so granting the permission here leads
        // to a scan rather than to another call of this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            if(!EasyPermissions.hasPermissions(activity, BLUETOOTH_PERMISSIONS_S))
            {
                EasyPermissions.requestPermissions(activity,"Gerekli İzni Verin Lütfen.",55,BLUETOOTH_PERMISSIONS_S);
                return;
            }
        }
        if (bluetoothAdapter != null)
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            }
        // mReceiver only logs adapter state changes; enabling Bluetooth does not start a scan by
        // itself.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            activity.registerReceiver(mReceiver, filter,RECEIVER_EXPORTED);
        }else {
            activity.registerReceiver(mReceiver, filter);}
    }

    private void printLogo(final Bitmap mBitmap) {
        if (mBitmap != null) {
            // The bitmap is converted to printer raster bytes at width 384; ESC_Init and a line
            // feed are sent first, then the image.
            byte[] prBitmap = PrintPicture.POS_PrintBMP(mBitmap, 384, 0);
            SendDataByte(Command.ESC_Init);
            SendDataByte(Command.LF);
            SendDataByte(prBitmap);
        }
    }

    /**
     * Replaces the Turkish letters ı, İ, ş, Ş, ü, Ü, ç, Ç, ö, Ö, ğ and Ğ with their plain ASCII
     * base letters and copies every other character unchanged. Example: "Şükrü Çağ" becomes "Sukru
     * Cag". data must not be null, since its length is read first.
     */
    private String changeTurkishCharater(String data) {
        int i = 0;
        int size = data.length();
        String newData = "";
        char[] charArray = data.toCharArray();
        while (i < size) {
            switch (charArray[i]) {
                case '\u0131':
                    newData = newData + "i";
                    break;
                case '\u0130':
                    newData = newData + "I";
                    break;
                case '\u015e':
                    newData = newData + "S";
                    break;
                case '\u015f':
                    newData = newData + "s";
                    break;
                case '\u00fc':
                    newData = newData + "u";
                    break;
                case '\u00e7':
                    newData = newData + "c";
                    break;
                case '\u00f6':
                    newData = newData + "o";
                    break;
                case '\u00d6':
                    newData = newData + "O";
                    break;
                case '\u00dc':
                    newData = newData + "U";
                    break;
                case '\u011e':
                    newData = newData + "G";
                    break;
                case '\u011f':
                    newData = newData + "g";
                    break;
                case '\u00c7':
                    newData = newData + "C";
                    break;
                default:
                    newData = newData + charArray[i];
                    break;
            }
            i++;
        }
        return newData;
    }

    /**
     * Same letter mapping as changeTurkishCharater, and in addition every comma becomes a space.
     * Example: "Ana Cad, No 5" becomes "Ana Cad  No 5".
     */
    private String changeTurkishCharaterP80F(String data) {
        int i = 0;
        int size = data.length();
        String newData = "";
        char[] charArray = data.toCharArray();
        while (i < size) {
            switch (charArray[i]) {
                case '\u0131':
                    newData = newData + "i";
                    break;
                case '\u0130':
                    newData = newData + "I";
                    break;
                case '\u015e':
                    newData = newData + "S";
                    break;
                case '\u015f':
                    newData = newData + "s";
                    break;
                case '\u00fc':
                    newData = newData + "u";
                    break;
                case '\u00e7':
                    newData = newData + "c";
                    break;
                case '\u00f6':
                    newData = newData + "o";
                    break;
                case '\u00d6':
                    newData = newData + "O";
                    break;
                case '\u00dc':
                    newData = newData + "U";
                    break;
                case '\u011e':
                    newData = newData + "G";
                    break;
                case '\u011f':
                    newData = newData + "g";
                    break;
                case '\u00c7':
                    newData = newData + "C";
                    break;
                case ',':
                    newData = newData + " ";
                    break;
                default:
                    newData = newData + charArray[i];
                    break;
            }
            i++;
        }
        return newData;
    }

    private void getImageFromAssetsFile(final String fileName) {
        try {
            // Looks first in files/<app_name>/<fileName> under the app's internal storage, then
            // directly in files/<fileName>; the first file that exists is decoded and printed. If
            // neither exists a toast names the missing logo; an unreadable image decodes to null
            // and nothing is printed.
            String path = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator
                    + resources.getString(R.string.app_name) + File.separator;
            File file = new File(path + fileName);
            if (file.exists()) {
                InputStream image = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(image);
                if (bitmap != null)
                    printLogo(bitmap);
                image.close();
            } else {
                File internalFile = new File(activity.getFilesDir(), fileName);
                if (internalFile.exists()) {
                    InputStream image = new FileInputStream(internalFile);
                    Bitmap bitmap = BitmapFactory.decodeStream(image);
                    if (bitmap != null)
                        printLogo(bitmap);
                    image.close();
                } else {
                    Toast.makeText(activity, "Hata:Logo (" + fileName + ") bulunamadı. İlgili logoyu Logo Kontrol'den indirebilirsiniz.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * +++++++++++++++++++++ For Blutooth Connection ++++++++++++++++++++
     */

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, final Intent intent) {
            // One receiver handles three actions: adapter state changes are logged, found devices
            // are added to the list, and bond changes are received without any action.
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(TAG, "STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "STATE_ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d(TAG, "STATE_TURNING_ON");
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Add the name and address to an array adapter to show in a ListView
                Log.i(TAG, "onReceive:" + device.getName() + " " + device.getAddress());

                // Each ACTION_FOUND broadcast appends to both lists, so a device reported twice
                // appears twice, still at matching positions.
                devices.add(device);
                DevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                if (deviceListView.getVisibility() != View.VISIBLE) {
                    deviceListView.setVisibility(View.VISIBLE);
                }
                if (textView.getVisibility() != View.GONE) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                }

            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                switch (device.getBondState()) {

                    case BluetoothDevice.BOND_BONDED:
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_NONE:
                        break;
                    default:
                        break;
                }

            }
        }
    };

    @SuppressLint("MissingPermission")
    private void checkBTPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0
                // only when both location permissions are granted; any other sum triggers a
                // request with code 1001.
                int permissionCheck = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                permissionCheck += activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionCheck != 0) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1001); //Any number
                } else {
                    Log.i("BluetoothFragment", "SDK<LOLLIPOP");
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handled whether or not the permission was granted: 1001 starts a scan and
        // registers for ACTION_FOUND, 55 reruns enableDiscovery, 66 reruns ConnectBluetooth, and
        // 77 asks the user to reopen the screen.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        switch (requestCode) {
            case 1001:
                bluetoothAdapter.startDiscovery();
                IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    activity.registerReceiver(mReceiver, discoverDevicesIntent,RECEIVER_EXPORTED);
                }else {
                    activity.registerReceiver(mReceiver, discoverDevicesIntent);}
                break;
        }
        switch (requestCode) {
            case 55:
                enableDiscovery();
                break;
        }
        switch (requestCode) {
            case 66:
                ConnectBluetooth();
                break;
        }
        switch (requestCode){
            case 77:
                Toast.makeText(activity,"İzin Alındı Bir Adım Geriye Gidip Bu Sayfaya Tekrar Girin!",Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Discovery is cancelled before connecting; position indexes devices, which is filled in
        // step with the adapter the list shows.
        bluetoothAdapter.cancelDiscovery();
        BluetoothDevice device = devices.get(position);
        // An existing connection is stopped and restarted, then replaced below by a new service
        // that reports to mHandler.
        if (service != null) {
            service.stop();
            service.start();
        }
        try {
            bDevice = device;
            // createBond starts pairing while connect runs on the new service; the result reaches
            // mHandler and updates the buttons.
            device.createBond();
            service = new BluetoothService(activity, mHandler);
            service.connect(device);

            deviceListView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            // With a device chosen, the discovery button now disconnects instead of scanning.
            control = false;
        } catch (Exception e) {
            // On any exception the list is shown again and the button shows the failure text,
            // ready for a new scan.
            deviceListView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            discoveryBtn.setBackground(resources.getDrawable(R.drawable.discovery_btn_failed_background));
            discoveryBtn.setText(resources.getString(R.string.bdevice_failed));
            control = true;
        }
    }
}
