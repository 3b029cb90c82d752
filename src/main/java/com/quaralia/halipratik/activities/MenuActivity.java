/*
 * Runs the app's main screen: a navigation drawer, an options menu and one fragment container
 * whose screens changeFragment swaps, with a back stack for every screen except MainFragment.
 * onCreate restores the user and settings from SessionManager into the shared Common statics. It
 * handles notification extras that open order or customer creation, then asks for overlay,
 * notification and battery permissions before starting the Services background service. A network
 * receiver keeps internetDisable up to date; while it is set, back presses do nothing and the
 * connectDisable overlay replaces the drawer. Google sign-in builds a DriveService that uploads
 * picture files and reports each resulting file id to the REST service.
 */
package com.quaralia.halipratik.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.download.PlayerID;
import com.quaralia.halipratik.fragment.AboutUsFragment;
import com.quaralia.halipratik.fragment.AllOrdersFragment;
import com.quaralia.halipratik.fragment.CallHistoryFragment;
import com.quaralia.halipratik.fragment.ChangeTerminalFragment;
import com.quaralia.halipratik.fragment.CheckForDeliveryFragment;
import com.quaralia.halipratik.fragment.CustomerSearchFragment;
import com.quaralia.halipratik.fragment.DailyReportFragment;
import com.quaralia.halipratik.fragment.GpsLocationMotionFragment;
import com.quaralia.halipratik.fragment.LastUpdateInformationDialogFragment;
import com.quaralia.halipratik.fragment.LogoControlFragment;
import com.quaralia.halipratik.fragment.MainFragment;
import com.quaralia.halipratik.fragment.MultiLoginBottomSheetFragment;
import com.quaralia.halipratik.fragment.OrderSortFragment;
import com.quaralia.halipratik.fragment.OrdersCarpetsPicturesUpdateFragmentI;
import com.quaralia.halipratik.fragment.RatedProcessFragment;
import com.quaralia.halipratik.fragment.ScannerFragment;
import com.quaralia.halipratik.fragment.SettingFragment;
import com.quaralia.halipratik.fragment.VersionFragment;
import com.quaralia.halipratik.interfaces.IOrderCarpetPicturesRefresh;
import com.quaralia.halipratik.interfaces.IViewScale;
import com.quaralia.halipratik.models.Customer;
import com.quaralia.halipratik.models.ImageUpdateResponse;
import com.quaralia.halipratik.models.PushRespone;
import com.quaralia.halipratik.models.User;
import com.quaralia.halipratik.service.DriveService;
import com.quaralia.halipratik.service.Services;
import com.quaralia.halipratik.versioncheck.VersionCheck;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the drawer's item listener. Its public methods (changeFragment, signIn,
 * showInformationItem, setViewScale, restartService and others) act on this activity's drawer,
 * menu, container and service.
 */
public class MenuActivity  extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;
    private TextView terminalNo, companyName;
    private Button yeniHesap, hesabaGecisYap,closeApp;
    private SessionManager sessionManager;
    /**
     * These stay null until onCreateOptionsMenu has run, so every method that shows or hides them
     * checks for null first.
     */
    private MenuItem informationItem,mDriveLogoutItem,mAllOrderPrint;
    /**
     * Set only after a Google sign-in succeeds in handleSignInIntent. signIn uses null here to
     * decide whether to sign in before uploading.
     */
    private DriveService driveService = null;

    /**
     * Stored by signIn and read by updateCarpetImage. Entries are removed one by one as the server
     * accepts each uploaded picture.
     */
    private List<File> picturesFiles;
    private IOrderCarpetPicturesRefresh picturesRefresh = null;
    /**
     * Full-screen offline view, shown in place of the drawer by openInternetDialog.
     */
    private ConstraintLayout connectDisable;

    private IViewScale iViewScale;
    /**
     * Current text scale. It starts at 1, moves in steps of 0.2 on volume keys, and each new value
     * is pushed to iViewScale.
     */
    private float scale = 1f;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Must exist before anything below reads stored values such as user, setting or
        // lastVersion.
        sessionManager = new SessionManager(this);

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Common.resources = getResources();
        // Other classes reach this activity and its resources through these shared statics.
        Common.activity = this;

        // The user is read back from its stored JSON only when the static is empty, for example
        // after the process was restarted. If nothing was stored, Gson yields null, and the header
        // code further down guards against that.
        if (Common.user == null) {
            String userJson = sessionManager.GetValue("user");
            Common.user = Common.gson.fromJson(userJson, User.class);
        }

        // The version check runs only when Functions.checkVersionTimeControl accepts the stored
        // check time. The drawer item mVersionControl runs the same check with true instead of
        // false.
        if(Functions.checkVersionTimeControl(MenuActivity.this,sessionManager.GetLong("checkVersionTime"))) {
            VersionCheck versionCheck = new VersionCheck(this,false);
            versionCheck.execute();
        }
        // Starts from the stored value, so if the package lookup fails the comparison below sees
        // no change and no dialog appears.
        String currentVersion = sessionManager.GetValue("lastVersion");
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The dialog appears only when an earlier version was recorded and it differs. For
        // example, stored 2.3 and installed 2.4 shows it; storing 2.4 on the next line means it
        // appears once. A first install has nothing stored and shows nothing.
        if (!sessionManager.GetValue("lastVersion").equals("") && !sessionManager.GetValue("lastVersion").equals(currentVersion))
            new LastUpdateInformationDialogFragment(this).show(getSupportFragmentManager(), "");
        sessionManager.SetValue("lastVersion", currentVersion);

        // Added, not replaced, as the base screen and kept off the back stack. A recreated activity
        // gets its fragments back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_contain, new MainFragment()).commit();

        // Extras come from the call notification that launched this activity.
        Bundle bundle = getIntent().getExtras();
        if(bundle !=null){
            // getInt reads a missing key as 0, so notification id 0 is cancelled in that case.
            Integer phone_notify_id    = bundle.getInt("call_notification_id");

            if(phone_notify_id!=null){
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.cancel(phone_notify_id);
            }

            // Two actions are recognised. open_new_order carries customer JSON and opens
            // CreateOrderActivity. open_new_customer carries a phone number and opens
            // CreateCustomerActivity.
            String phoneServiceAction = bundle.getString("phone_service");

            if(phoneServiceAction!=null && phoneServiceAction.equals("open_new_order")){
                String messageStr = bundle.getString("phone_service_data");

                // The literal text null is rejected along with empty text, because a serialised
                // null can arrive as that string.
                if(messageStr!=null && !messageStr.equals("") && !messageStr.equals("null") ) {
                    Customer customerBundle = Common.gson.fromJson(messageStr, Customer.class);
                    if(customerBundle!=null){
                        Intent intent = new Intent(MenuActivity.this, CreateOrderActivity.class);
                        // The customer is parsed and serialised again, so CreateOrderActivity
                        // receives JSON produced by Common.gson.
                        intent.putExtra("customer",Common.gson.toJson(customerBundle));
                        startActivity(intent);
                    }
                }
            }else if(phoneServiceAction!=null && phoneServiceAction.equals("open_new_customer")){
                Intent intent = new Intent(MenuActivity.this, CreateCustomerActivity.class);
                intent.putExtra("phone",bundle.getString("phone_service_number"));
                startActivity(intent);
            }
        }



        // On the first launch the settings screen opens once on top of MainFragment; the flag is
        // then set to false so it does not open again.
        if(sessionManager.GetValue("first_open_app").equals("true")){
            changeFragment(new SettingFragment());
            sessionManager.SetValue("first_open_app","false");
        }

        // A pending all_order action clears the two stored order filters and opens the order list.
        // The action is then cleared so it runs only once.
        String notification_action = sessionManager.GetValue("notification_action");
        if(notification_action!=null && notification_action.equals("all_order")){
            sessionManager.SetValue("all_order_1","");
            sessionManager.SetValue("all_order_6","");
            changeFragment(new AllOrdersFragment());
            sessionManager.SetValue("notification_action","");
        }


        // Falls back to a fresh Setting when nothing usable is stored, so Common.setting is
        // non-null for startServices and the key handling below.
        String jsonSetting = sessionManager.GetValue("setting");
        if (jsonSetting != null && !jsonSetting.equals("null") && !jsonSetting.equals("")) {
            Common.setting = Common.gson.fromJson(jsonSetting, Setting.class);
        } else {
            Common.setting = new Setting();
        }

        connectDisable = findViewById(R.id.connectDisable);
        // The button on the offline overlay ends the whole process, not just this activity.
        closeApp = findViewById(R.id.closeApp);
        closeApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
                System.exit(0);
            }
        });
        drawer = findViewById(R.id.drawer_layout);
        // The toggle keeps the home button in step with the drawer. onOptionsItemSelected forwards
        // taps to it so the button opens the drawer.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.navigationView);

        navigationView.setNavigationItemSelectedListener(this);
        // Header view 0 holds the company name, the terminal number and the two account buttons.
        View headerView = navigationView.getHeaderView(0);


        companyName = headerView.findViewById(R.id.companyName);
        terminalNo = headerView.findViewById(R.id.terminalNo);
        yeniHesap = headerView.findViewById(R.id.yeniHesap);
        hesabaGecisYap = headerView.findViewById(R.id.hesabaGecisYap);


        // The user can still be null here when nothing was stored, which leaves the header texts
        // unset.
        if (Common.user != null) {
            companyName.setText(Common.user.uname);
            terminalNo.setText(Common.user.postId);
        }

        // yeniHesap and hesabaGecisYap open the same bottom sheet; they differ only in the boolean
        // passed, true here and false below. The drawer is closed first so the sheet is not
        // covered.
        yeniHesap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                MultiLoginBottomSheetFragment addAccountBottomSheet = new MultiLoginBottomSheetFragment(MenuActivity.this,true);
                addAccountBottomSheet.show(getSupportFragmentManager(), "");
            }
        });
        hesabaGecisYap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                MultiLoginBottomSheetFragment addAccountBottomSheet = new MultiLoginBottomSheetFragment(MenuActivity.this,false);
                addAccountBottomSheet.show(getSupportFragmentManager(), "");
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A no-op if the options menu has not been created yet, since the items are still null
        // then.
        hideMenus();
        // The receiver registered here is unregistered in onDestroy.
        connectListener();

        // Starts the background service now if the overlay permission is already held; otherwise
        // this first goes through the settings screens.
        checkDrawOverlayPermission();
        notificationPermission(); //Bildirim izni
        Functions.requestBatteryOptimizationExemption(this);

    }
    /**
     * From API level S_V2 up, requests POST_NOTIFICATIONS when it is not granted; the callback
     * ignores the answer. The launcher is registered during onCreate, which the Activity Result
     * API requires to happen before the activity is started.
     */
    private void notificationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return;
            }else{
                ActivityResultLauncher<String> requestPermissionLauncher =
                        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                        });
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
    /**
     * From Android M up, the service starts only once the app may draw overlays. Until then, the
     * vendor auto-start screen is tried and the overlay settings page opens under request 4009.
     * onActivityResult calls this method again on return, so the settings page reopens each time
     * until permission is granted.
     */
    public void checkDrawOverlayPermission() {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             if (!Settings.canDrawOverlays(this)) {
                 addAutoStartup();
                 Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                         Uri.parse("package:" + getPackageName()));
                 startActivityForResult(intent, 4009);
             } else {
                 startServices();
             }
         } else {
             startServices();
         }
    }

    /**
     * For a few device makers, matched case-insensitively on Build.MANUFACTURER, targets the
     * maker's auto-start settings screen by explicit component. Any other maker leaves the intent
     * without a component.
     */
    private void addAutoStartup() {
        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            // Launches only when the package manager resolves the intent to at least one activity,
            // so a screen missing on the device is skipped. Any exception is logged and swallowed.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivityForResult(intent,4010);
            }

        } catch (Exception e) {
            Log.e("exc", String.valueOf(e));
        }
    }


    /**
     * Starts Services only when auto-login is on, incoming or outgoing calls are enabled, and
     * Services.isStarting() reports it is not already running. gpsLocation is not part of this
     * condition, unlike in onDestroy and restartService.
     */
    private void startServices() {
        Functions.settingNullControl(MenuActivity.this);
        if(Common.setting.autoLogin && (Common.setting.incomingCall ||
               Common.setting.goingCall)){

            Intent serviceIntent = new Intent(this, Services.class);
            if (!Services.isStarting()) {
                // From API 26 up, a background-capable start needs startForegroundService, called
                // here on the application context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().startForegroundService(serviceIntent);
                }else{
                    startService(serviceIntent);
                }
            }
        }
    }


    /**
     * Listens for connectivity and Wi-Fi state broadcasts. From API 33 up, registerReceiver needs
     * an explicit export flag, here RECEIVER_EXPORTED.
     */
    private void connectListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.setPriority(1000);
        changeReceiver = new NetworkChangeReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(changeReceiver,intentFilter, Context.RECEIVER_EXPORTED);
        }else {
            registerReceiver(changeReceiver,intentFilter);
        }
    }

    /**
     * Treats the device as offline when neither the Wi-Fi nor the mobile network is connected. It
     * then sets internetDisable and shows the overlay only if the current screen allows it. Any
     * connection clears the flag and hides the overlay.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            try
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // getNetworkInfo returns null for a network type the device lacks. The
                // NullPointerException that follows is caught below, leaving the previous state
                // unchanged.
                if (!wifiInfo.isConnected() && !mobileInfo.isConnected()) {
                    internetDisable = true;
                    if(internetOpenDialog) {
                        openInternetDialog();
                    }

                } else {
                    internetDisable = false;
                    closeInternetDialog();
                }
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    }
    private NetworkChangeReceiver changeReceiver = null;
    /**
     * False while AllOrdersFragment is shown, as set by changeFragment; that screen then stays
     * visible even when offline.
     */
    private boolean internetOpenDialog = true;
    /**
     * Last connectivity state reported by the receiver. While it is true, back presses are
     * ignored.
     */
    private  boolean internetDisable = false;
    /**
     * Whether the offline overlay is currently shown, so changeFragment does not open it twice.
     */
    private  boolean isInternetOpenedDialog = false;
    /**
     * While offline, back does nothing. Otherwise it closes the drawer, hides the per-screen menu
     * items, resets the soft-input mode, and pops one back-stack entry. With nothing left to pop
     * it asks whether to exit.
     */
    @Override
    public void onBackPressed() {
        if(!internetDisable) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }

            hideMenus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            // If the asynchronous pop throws, the immediate pop is tried, and its own failure is
            // ignored.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                try {
                    getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    try {
                        getSupportFragmentManager().popBackStackImmediate();
                    } catch (Exception b) {

                    }
                }
            } else {
                exit();
            }
        }
    }

    /**
     * Changes only the header text; the stored user's postId stays as it is.
     */
    public void changeTerminalNo(String terminal) {

        this.terminalNo.setText(terminal);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bar, menu);

        // The three items are kept so other screens can show or hide them through hideMenus,
        // showInformationItem and showDriveLogoutItem.
        informationItem = menu.findItem(R.id.mInformation);
        mDriveLogoutItem = menu.findItem(R.id.mDriveLogout);
        mAllOrderPrint = menu.findItem(R.id.mAllOrderPrint);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Informational screens are pushed on top of the current one, and the drawer is closed
        // after each.
        if (id == R.id.mAboutUs) {
            changeFragment(new AboutUsFragment());
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.mLogoControl) {
            changeFragment(new LogoControlFragment());
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.mGPSMotion) {
            changeFragment(new GpsLocationMotionFragment());
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.mVersionNote) {
            changeFragment(new VersionFragment());
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.mDriveLogout) {
            myAccount();
        }

        // Every item, including ones handled above, is also offered to the toggle. This is how the
        // home button opens and closes the drawer.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Main removes every fragment and clears the back stack before placing MainFragment, which
        // changeFragment never adds to the back stack.
        if (id == R.id.mMain) {
            removeStackFragment();
            changeFragment(new MainFragment());
        } else if (id == R.id.mAllOrder) {
            // Most screens pop the back stack first, so each sits one level above the base screen
            // and back returns straight to it.
            removePrevFragments();
            changeFragment(new  AllOrdersFragment());
        } else if (id == R.id.mRatedProcess) {
            removePrevFragments();
            changeFragment(new  RatedProcessFragment());
        } else if (id == R.id.mCustomers) {
            removePrevFragments();
            changeFragment(new  CustomerSearchFragment());
        } else if (id == R.id.mCallHistory) {
            removePrevFragments();
            changeFragment(new  CallHistoryFragment());
        } else if (id == R.id.mScanQR) {
            startActivity(new Intent(MenuActivity.this, QRActivity.class));
        } else if (id == R.id.mScanner) {
            removePrevFragments();
            changeFragment(new ScannerFragment());
        }else if (id == R.id.mCheckDelivery) {
            removePrevFragments();
            changeFragment(new  CheckForDeliveryFragment());
        }else if (id == R.id.mDailyReport) {
            removePrevFragments();
            changeFragment(new  DailyReportFragment());
        }else if (id == R.id.mOrderSorting) {
            removePrevFragments();
            changeFragment(new OrderSortFragment());
        }else if (id == R.id.mOrderPicture) {
            removePrevFragments();
            changeFragment(new OrdersCarpetsPicturesUpdateFragmentI());
        }else if (id == R.id.mVersionControl) {
            VersionCheck versionCheck = new VersionCheck(this,true);
            versionCheck.execute();
        }else if (id == R.id.mComments) {
            startActivity(new Intent(MenuActivity.this, CommentActivity.class));
        }else if (id == R.id.mSetting) {
            // Settings and terminal change are pushed without clearing, so back returns to the
            // screen that was open before.
            changeFragment(new SettingFragment());
        } else if (id == R.id.mTerminalChange) {
            changeFragment(new ChangeTerminalFragment());
        } else if (id == R.id.mLogout) {
            logout();
        }

        drawer.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped item unhighlighted in the drawer.
        return false;
    }

    /**
     * Keeps the files and the refresh callback for updateCarpetImage. Without a DriveService it
     * starts Google sign-in with the drive.file scope under request 60010, and the upload resumes
     * in handleSignInIntent. Otherwise it uploads at once.
     */
    public void signIn(List<File> picturesFiles,IOrderCarpetPicturesRefresh picturesRefresh){
        this.picturesRefresh = picturesRefresh;
        this.picturesFiles = picturesFiles;
        if(driveService==null) {
            Toast.makeText(this, getResources().getString(R.string.drive_connecting), Toast.LENGTH_SHORT).show();
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                    .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
            startActivityForResult(googleSignInClient.getSignInIntent(), 60010);
        }else{
           updateCarpetImage();
        }
    }

    /**
     * On success it stores the account's name, email and photo URL with g_login set to 1. It then
     * builds a Drive client bound to that account for the drive.file scope, wraps it in
     * DriveService and starts the upload. On failure only the message is shown, and driveService
     * stays null.
     */
    private void handleSignInIntent(Intent data) {
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {

                        Toast.makeText(MenuActivity.this, getResources().getString(R.string.success_login_account) , Toast.LENGTH_LONG).show();
                        sessionManager.SetValue("g_login", 1);
                        sessionManager.SetValue("g_name", googleSignInAccount.getDisplayName());
                        sessionManager.SetValue("g_email", googleSignInAccount.getEmail());
                        // An empty photo value is stored when the account has no photo, so
                        // myAccount always finds a string to load.
                        if (googleSignInAccount.getPhotoUrl() != null) {
                            sessionManager.SetValue("g_photo", googleSignInAccount.getPhotoUrl().toString());
                        } else {
                            sessionManager.SetValue("g_photo", "");
                        }

                        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                                MenuActivity.this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                        credential.setSelectedAccount(googleSignInAccount.getAccount());

                        Drive googleDriveService = new Drive.Builder(
                                AndroidHttp.newCompatibleTransport(),
                                new GsonFactory(), credential)
                                .setApplicationName("Halipratik")
                                .build();

                        driveService = new DriveService(googleDriveService,MenuActivity.this);

                        updateCarpetImage();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(MenuActivity.this,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uploads each file separately, then reports each Drive file id to the server against its
     * order. The upload listeners run on the main thread after this loop ends, so removals from
     * picturesFiles cannot happen during the loop.
     */
    private void updateCarpetImage(){
        // Nothing to do without files or before Drive sign-in has produced a service. signIn calls
        // this again once sign-in succeeds.
        if(picturesFiles==null || picturesFiles.size()==0 || driveService==null){
            return;
        }

        int fileSize = picturesFiles.size();
        Toast.makeText(MenuActivity.this,getResources().getString(R.string.installation_process),Toast.LENGTH_LONG).show();

        for(int i=0;i<fileSize;i++){
            File file = picturesFiles.get(i);
            driveService.updateFileImage(file).addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String fileId) {
                    // The order id is the part of the file name before the first underscore;
                    // 1234_2.jpg gives 1234. A name without an underscore gives the whole name.
                    String orderId = file.getName().split("_")[0];


                    if(orderId==null || fileId==null) return;

                    Common.restService.updateOrderImage(orderId,fileId).enqueue(new Callback<ImageUpdateResponse>() {
                        @Override
                        public void onResponse(Call<ImageUpdateResponse> call, Response<ImageUpdateResponse> response) {
                            if(response.body()!=null) {

                                // Result 0 means the server accepted the image. The local file is
                                // then deleted, dropped from the list, and the screen is told to
                                // refresh.
                                if(response.body().result==0) {
                                    if (file != null && file.exists())
                                    {
                                        file.delete();
                                        try{
                                            picturesFiles.remove(file);
                                        }catch (Exception e){

                                        }
                                        if(picturesRefresh!=null){
                                            picturesRefresh.carpetPicturesRefresh();
                                        }
                                        System.gc();
                                    }
                                }else{
                                    if(response.body().message!=null){
                                        Toast.makeText(MenuActivity.this,response.body().message,Toast.LENGTH_SHORT).show();
                                    }
                                    driveService.removeDriveFile(fileId);
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<ImageUpdateResponse> call, Throwable t) {
                            if (t.getMessage() != null) {
                                Functions.showErrorMessage(MenuActivity.this, t.getMessage());
                            }
                            // A network failure also removes the uploaded Drive file. The local
                            // file stays, so it can be sent again later.
                            driveService.removeDriveFile(fileId);
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // An upload that fails is only logged; the local file stays in the list.
                    Log.e("hata", "Exc: "+e.getLocalizedMessage());
                }
            });
        }
    }
    /**
     * The positive button is labelled no and only dismisses. The negative button, labelled yes,
     * ends the process. The dialog cannot be cancelled, so only a button closes it.
     */
    private void exit() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        finish();
                        System.exit(0);
                    }
                }).create();

        // The window exists only after create(), and the buttons are available only after show(),
        // so styling follows show.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();

        if (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

            buttonPositive.setTextColor(getResources().getColor(R.color.colorWhite));
            buttonPositive.setBackgroundColor(getResources().getColor(R.color.colorGreen));

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
            layoutParams.setMargins(10, 10, 10, 10);
        }

    }

    /**
     * On confirmation it turns auto-login off and saves that, clears the stored user, and sends
     * the push call with the player id when one is known. It then clears the stored Google account
     * fields, signs out of Google, opens MainActivity and finishes.
     */
    private void logout() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.logout_title)
                .setMessage(R.string.logout_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.logout_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.logout_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Functions.settingNullControl(MenuActivity.this);
                        Common.setting.autoLogin = false;
                        sessionManager.SetValue("setting", Common.gson.toJson(Common.setting));

                        sessionManager.SetValue("user","");
                        // The player id comes from the session, or from PlayerID when none is
                        // stored. Empty or null text skips the push call.
                        String playerId = sessionManager.GetValue("playerId");
                        if(playerId.equals("")){
                            playerId = PlayerID.getPlayerID(getApplicationContext());
                        }
                        if(!playerId.equals("") && !playerId.equals("null")) {
                            Common.restService.push(Common.user.postId, playerId, 1).enqueue(new Callback<PushRespone>() {
                                @Override
                                public void onResponse(@NotNull Call<PushRespone> call, @NotNull Response<PushRespone> response) {
                                    if (response.body() != null)
                                        Toast.makeText(MenuActivity.this, response.body().message, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure(@NotNull Call<PushRespone> call, @NotNull Throwable t) {
                                    if (t.getMessage() != null) {
                                        Functions.showErrorMessage(MenuActivity.this, t.getMessage());
                                    }
                                }
                            });
                        }
                        sessionManager.SetValue("g_login",0);
                        sessionManager.SetValue("g_photo","");
                        sessionManager.SetValue("g_name","");
                        sessionManager.SetValue("g_email","");
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
                        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(MenuActivity.this, gso);
                        googleSignInClient.signOut();
                        Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).create();

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();

        if (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

            buttonPositive.setTextColor(getResources().getColor(R.color.colorWhite));
            buttonPositive.setBackgroundColor(getResources().getColor(R.color.colorGreen));

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
            layoutParams.setMargins(10, 10, 10, 10);
        }

    }

    /**
     * All screen changes go through here. It clears Common.orderRefresh and sets the offline
     * overlay rule. It resets all_order_status except for OrderDetailContainerFragment and
     * BluetoothFragment. It then replaces the container.
     */
    public void changeFragment(Fragment fragment) {
        Common.orderRefresh = null;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        String fragmentTag = fragment.getClass().getSimpleName();
        // Screens are matched by simple class name. Any screen other than AllOrdersFragment allows
        // the overlay again and opens it at once if the device is offline.
        if(fragmentTag.equals("AllOrdersFragment")){
            internetOpenDialog = false;
        }else{
            internetOpenDialog = true;
            if(internetDisable && !isInternetOpenedDialog){
                openInternetDialog();
            }
        }
        if(!fragmentTag.equals("OrderDetailContainerFragment") && !fragmentTag.equals("BluetoothFragment")){
            sessionManager.SetValue("all_order_status","");
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_contain, fragment);
        // MainFragment is the base screen and is never put on the back stack. Every other screen
        // is pushed under its own class name.
        if(!fragmentTag.equals("MainFragment")) {
            fragmentTransaction.addToBackStack(fragmentTag);
        }
        // Allowing state loss means a change made after the state was saved does not throw, though
        // it may be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Handles the Google sign-in request, 60010, and the return from the overlay settings, 4009;
     * results for 4010 are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 60010){
            if(resultCode ==  RESULT_OK){
                handleSignInIntent(data);
            }else{
                Log.e("hata", "resultCode: "+resultCode);
                // On a failed or cancelled sign-in this also logs the returned intent.
                Log.e("hata", "resultCode: "+data.toString());
                Toast.makeText(this, getResources().getString(R.string.drive_connection_failed) , Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4009) {
            // Rechecks the overlay permission, which either starts the service or reopens the
            // settings page.
            checkDrawOverlayPermission();
        }
    }

    /**
     * Removes every attached fragment, including the base screen, and then pops every back-stack
     * entry immediately. The caller then places a fresh MainFragment.
     */
    public void removeStackFragment(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Pops only back-stack entries and keeps the base screen, which changeFragment never put on
     * the back stack.
     */
    public void removePrevFragments(){
        while (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        // Clears any loading indicator so none is left when the screen goes to the background.
        Common.stopLoading();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The stored order status is cleared so it does not carry into the next session.
        sessionManager.SetValue("all_order_status","");

        Functions.settingNullControl(this);
        // The service keeps running after this activity ends only if auto-login is on and at least
        // one of incoming calls, outgoing calls or GPS location is enabled.
        if(!Common.setting.autoLogin || (!Common.setting.incomingCall &&
                !Common.setting.goingCall && !Common.setting.gpsLocation)){
            if (Services.isStarting()) {
                stopService(new Intent(this, Services.class));
            }
        }

        // Unregisters the receiver registered in connectListener before the activity goes away.
        if(changeReceiver!=null) {
            unregisterReceiver(changeReceiver);
        }
        super.onDestroy();

    }

    /**
     * Always stops the service, then restarts it if any of the three features is enabled. Unlike
     * startServices, this does not check auto-login.
     */
    public void restartService(){
        Intent serviceIntent = new Intent(this, Services.class);
        stopService(serviceIntent);
        if(Common.setting!=null && (Common.setting.goingCall ||
                Common.setting.incomingCall || Common.setting.gpsLocation)){
            // Restarts on the application context, which stays valid beyond this activity.
            serviceIntent = new Intent(getApplicationContext(), Services.class);
            Context context = getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            }else{
                startService(serviceIntent);
            }
        }
    }


    /**
     * Called on back presses and from onCreate, so per-screen items do not stay visible on the
     * next screen. Each item is checked for null.
     */
    public void hideMenus(){
        if(informationItem!=null){
            informationItem.setVisible(false);
        }
        if(mDriveLogoutItem!=null){
            mDriveLogoutItem.setVisible(false);
        }
        if(mAllOrderPrint!=null){
            mAllOrderPrint.setVisible(false);
        }
    }

    /**
     * Shows the information item and replaces any listener a previous screen set on it.
     */
    public void showInformationItem(MenuItem.OnMenuItemClickListener listener){
        if(informationItem!=null){
            informationItem.setVisible(true);
            informationItem.setOnMenuItemClickListener(listener);
        }
    }
    public void showDriveLogoutItem(){
        if(mDriveLogoutItem!=null){
            mDriveLogoutItem.setVisible(true);
        }
    }

    /**
     * Hides the drawer and action bar behind the offline view. It needs the views from onCreate,
     * so calls made before those exist do nothing.
     */
    public void openInternetDialog(){
        if(connectDisable!=null && drawer!=null) {
            connectDisable.setVisibility(View.VISIBLE);
            drawer.setVisibility(View.GONE);
            getSupportActionBar().hide();
            isInternetOpenedDialog = true;
        }
    }
    public void closeInternetDialog(){
        if(connectDisable!=null && drawer!=null) {
            connectDisable.setVisibility(View.GONE);
            drawer.setVisibility(View.VISIBLE);
            getSupportActionBar().show();
            isInternetOpenedDialog = false;
        }
    }

    /**
     * Shows the Google account dialog. When g_login is 1 it shows the account details and offers
     * sign-out; otherwise it offers sign-in under request 60010, as signIn does. That sign-in path
     * leaves picturesFiles untouched, so after success updateCarpetImage uploads only a list
     * already stored by signIn.
     */
    private void myAccount() {
        Button closeDialog,loginLogoutAccount;
        LinearLayout loginView;
        CircularImageView accountProfile;
        TextView accountName,accountEmail;
        final Dialog dialog = new Dialog(MenuActivity.this, R.style.PopupStyle);
        dialog.setContentView(R.layout.popup_g_account);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        loginView = dialog.findViewById(R.id.loginView);
        accountProfile= dialog.findViewById(R.id.accountProfile);
        accountName = dialog.findViewById(R.id.accountName);
        accountEmail = dialog.findViewById(R.id.accountEmail);

        loginLogoutAccount = dialog.findViewById(R.id.loginLogoutAccount);
        closeDialog = dialog.findViewById(R.id.closeDialog);

        boolean login = sessionManager.GetInt("g_login")==1 ? true : false;
        loginView.setVisibility(login ? View.VISIBLE : View.GONE);
        loginLogoutAccount.setText(getResources().getString(login ?R.string.account_logout: R.string.account_login));
        loginLogoutAccount.setBackgroundResource(login ? R.drawable.button_red_r5 : R.drawable.button_green_r5);
        Glide.with(this).load(sessionManager.GetValue("g_photo")).into(accountProfile);
        accountName.setText(sessionManager.GetValue("g_name"));
        accountEmail.setText(sessionManager.GetValue("g_email"));

        loginLogoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sessionManager.GetInt("g_login")==1){
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();
                    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(MenuActivity.this, gso);
                    // The completion listener runs whether or not sign-out succeeded, so the
                    // stored fields are cleared in both cases. On failure the failure toast shows
                    // as well.
                    googleSignInClient.signOut().addOnCompleteListener(MenuActivity.this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            sessionManager.SetValue("g_login",0);
                            sessionManager.SetValue("g_photo","");
                            sessionManager.SetValue("g_name","");
                            sessionManager.SetValue("g_email","");
                            Toast.makeText(MenuActivity.this, getResources().getString(R.string.success_logout_account) , Toast.LENGTH_LONG).show();
                            dialog.cancel();
                        }}).addOnFailureListener(MenuActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(MenuActivity.this, "Hesaptan çıkış işlemi başarısız. Lütfen tekrar deneyin." , Toast.LENGTH_LONG).show();
                        }
                    });
                }else{
                    dialog.cancel();
                    Toast.makeText(MenuActivity.this, getResources().getString(R.string.drive_connecting), Toast.LENGTH_SHORT).show();
                    GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                            .build();
                    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(MenuActivity.this, signInOptions);
                    startActivityForResult(googleSignInClient.getSignInIntent(), 60010);
                }
            }
        });


        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Showing a dialog for an activity that is finishing can fail, so it is skipped then.
        if(!isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Lets other screens see the connectivity state last reported by the receiver.
     */
    public boolean getInternetDisable(){
        return internetDisable;
    }

    /**
     * Registers the view that receives scale changes, along with its current scale, which the
     * volume keys then adjust.
     */
    public void setViewScale(IViewScale _iViewScale,float _scale){
        iViewScale = _iViewScale;
        scale = _scale;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent msg) {
        int action = msg.getAction();
        int keyCode = msg.getKeyCode();
        // Volume keys change the text scale when enabled; the event is still passed on
        if(Common.setting!=null && Common.setting.textScale){
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Up acts on key release and down on key press. The bounds are checked before
                    // each step: from 1 the scale goes 1.2, 1.4 and so on up to about 2, and stops
                    // lowering once it is no longer above 1.
                    if(action==KeyEvent.ACTION_UP){
                        if(scale<2){
                            scale+=0.2;
                            if(iViewScale!=null) {
                                iViewScale.setScale(scale);
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if(action==KeyEvent.ACTION_DOWN){
                        if(scale>1){
                            scale-=0.2;
                            if(iViewScale!=null) {
                                iViewScale.setScale(scale);
                            }
                        }
                    }
                    break;
            }
        }
        // The event is still passed on while the activity is active, so the volume keys keep their
        // normal effect. Once it is finishing, no event is dispatched.
        if (!isFinishing()) {
            return super.dispatchKeyEvent(msg);
        } else {
            return false;
        }
    }



}
