/*
 * Drives the sign-in screen: it checks the company code, user name and password, logs in through
 * Common.restService, fetches the user's terminals and logos, and swaps the login layout for a
 * terminal picker. Each successful step writes shared state into the static Common.setting and
 * Common.user and into SessionManager keys. Choosing a terminal first fetches the Firebase
 * messaging token, then runs tokenSend. tokenSend registers the token, stores the user and either
 * shows a one-time printer picker or opens SplashActivity. Every path that calls
 * Common.startLoading is expected to end in Common.stopLoading, either directly or through
 * updateTerminalPos or a push response.
 */
package com.quaralia.halipratik.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaralia.halipratik.MyApplication;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.download.Downloading;
import com.quaralia.halipratik.download.PlayerID;
import com.quaralia.halipratik.helpers.TinyDB;
import com.quaralia.halipratik.models.PushRespone;
import com.quaralia.halipratik.models.Terminal;
import com.quaralia.halipratik.models.Terminals;
import com.quaralia.halipratik.models.User;
import com.quaralia.halipratik.models.UserData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds two screen states in one layout, login and terminal selection, switched by visibility and
 * tracked by changeLayout.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set from each postList response and read by the spinner and changeActivity; null until the
     * first terminal list arrives.
     */
    private List<Terminal> terminalList;
    private EditText companyCode, userName, passwd;
    private TextView version;
    private Button loginBtn, terminalsSelect;
    private Spinner terminalsSpin;
    private FloatingActionButton refreshBtn;

    /**
     * Index into terminalList, kept in step with the spinner position; updateTerminalPos resets
     * the spinner to 0 for every new list.
     */
    private int selectedTerminal = 0;
    private ConstraintLayout terminalLayout;
    private LinearLayout loginLayout;
    /**
     * Only set once the printer picker has been built; tokenSend cancels it if it is still
     * showing.
     */
    private Dialog dialog;
    private SessionManager sessionManager;
    private String playerId = "";
    /**
     * True only after a login-driven terminal fetch, so back returns to the login form instead of
     * asking to exit.
     */
    private boolean changeLayout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sessionManager = new SessionManager(this);

        companyCode = findViewById(R.id.companyCode);
        userName = findViewById(R.id.userName);
        passwd = findViewById(R.id.passwd);
        version = findViewById(R.id.version);

        String androidVersion = android.os.Build.VERSION.RELEASE;
        // Stays empty if the package lookup throws, which makes the label below show only the
        // Android version.
        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            sessionManager.SetValue("appVersion", appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appVersion.equals("")) {
            version.setText(getResources().getString(R.string.android_version) + androidVersion);
        } else {
            // Html.fromHtml is needed so the bold tags added by parseVersion render instead of
            // showing as text.
            version.setText(Html.fromHtml(getResources().getString(R.string.app_version) + " " + parseVersion(appVersion) + "  |  " + getResources().getString(R.string.android_version) + " " + androidVersion));
        }

        loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goLogin();
            }
        });

        terminalsSelect = findViewById(R.id.terminalsSelect);
        terminalsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no terminals an empty logo is passed; changeActivity still reads
                // terminalList at selectedTerminal once the token task completes.
                if (terminalList == null || terminalList.isEmpty()) {
                    changeActivity("");
                } else {
                    changeActivity(terminalList.get(selectedTerminal).logo);
                }
            }
        });

        terminalsSpin = findViewById(R.id.terminalsSpin);
        terminalsSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedTerminal = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        loginLayout = findViewById(R.id.loginLayout);
        terminalLayout = findViewById(R.id.terminalLayout);

        refreshBtn = findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading indicator started here is stopped by updateTerminalPos on success or
                // by getPostList's else and failure branches.
                Common.startLoading(getSupportFragmentManager());
                getPostList();
            }
        });
    }

    // Wraps the last segment of a dotted version string in bold tags
    private String parseVersion(String text) {
        // Input without a dot is returned unchanged. For "2.4.17", split gives ["2","4","17"], so
        // the result is "2.4.<b>17</b>".
        if (text.contains(".")) {
            String[] temp = text.split("\\.");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < temp.length; i++) {
                if (i != temp.length - 1) {
                    builder.append(temp[i]).append(".");
                } else {
                    builder.append("<b>").append(temp[i]).append("</b>");
                }
            }
            text = builder.toString();
        }
        return text;
    }

    @Override
    public void onBackPressed() {
        // Showing the login layout again does not restore the version label, which stays hidden
        // after a successful terminal fetch.
        if(changeLayout) {
            loginLayout.setVisibility(View.VISIBLE);
            terminalLayout.setVisibility(View.GONE);
            changeLayout = false;
        } else {
            exit();
        }
    }

    public void goLogin() {
        // Hides the keyboard first so the toasts and the loading overlay are not covered by it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwd.getWindowToken(), 0);

        String company = companyCode.getText().toString();
        String userStr = userName.getText().toString();
        String pass = passwd.getText().toString();

        // Checks run in order (company, user, password) and stop at the first empty field, so only
        // one toast shows per tap.
        if (company.length() == 0) {
            Toast.makeText(getApplication(), getResources().getString(R.string.company_code_empty), Toast.LENGTH_LONG).show();
            return;
        }

        if (userStr.length() == 0) {
            Toast.makeText(getApplication(), getResources().getString(R.string.username_empty), Toast.LENGTH_LONG).show();
            return;
        }

        if (pass.length() == 0) {
            Toast.makeText(getApplication(), getResources().getString(R.string.passwd_empty), Toast.LENGTH_LONG).show();
            return;
        }

        Common.startLoading(getSupportFragmentManager());

        Log.e("logo", "URL: https://www.carpetservice.example/Supplier/Design/Android/Login.aspx");
        Log.e("logo", "company: " + company);
        Log.e("logo", "userStr: " + userStr);

        // Retrofit delivers both callbacks asynchronously; the nested postList call only starts
        // after a login result of 0.
        Common.restService.login(company, userStr, pass).enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(@NonNull Call<UserData> call, @NonNull Response<UserData> response) {
                UserData userData = response.body();
                // A result of 0 means success. Any other result, or a null body such as an error
                // status, goes to the else branch, which stops loading and shows the server
                // message if there is one.
                if (userData != null && userData.result == 0) {
                    String settingsStr = sessionManager.GetValue("setting");
                    // Previously saved settings are reused when present, and an empty value or the
                    // literal "null" counts as absent. The server flags below then overwrite their
                    // fields on every login.
                    if(settingsStr == null || settingsStr.equals("") || settingsStr.equals("null")) {
                        Common.setting = new Setting();
                    } else {
                        Common.setting = Common.gson.fromJson(settingsStr, Setting.class);
                    }
                    Common.setting.IsDiscount = userData.IsDiscount;
                    Common.setting.TeslimataCek = userData.TeslimataCek;
                    Common.setting.IsLogo = userData.IsLogo;
                    Common.setting.IsAramaKaydi = userData.IsAramaKaydi;
                    Common.setting.IsEditPrice = userData.IsEditPrice;
                    Common.setting.IsCustomerUpdate = userData.IsCustomerUpdate;
                    Common.setting.IsCustomerView = userData.IsCustomerView;

                    // A fresh User replaces any earlier one. The typed user name and password are
                    // kept next to the server's uname and pass, because later calls such as
                    // postList and getPostList pass userid and user.
                    Common.user = new User();
                    Common.user.uname = userData.uname;
                    Common.user.pass = userData.pass;
                    Common.user.user = userStr;
                    Common.user.pass_mobile = pass;
                    Common.user.userid = userData.userid;
                    Common.user.IsPrefix = userData.IsPrefix;
                    Common.user.msgTeslimat = userData.msgTeslimat;
                    Common.user.msgAlindi = userData.msgAlindi;

                    Log.e("logo", "userid: " + userData.userid);
                    Log.e("logo", "IsPrefix: " + userData.IsPrefix);
                    Log.e("logo", "Common.user.msgTeslimat: " + Common.user.msgTeslimat);
                    Log.e("logo", "Common.user.msgAlindi: " + Common.user.msgAlindi);

                    // Same request and success handling as getPostList, but it also clears the
                    // form, sets changeLayout and records the current logo.
                    Common.restService.postList(Common.user.userid, Common.user.user).enqueue(new Callback<Terminals>() {
                        @Override
                        public void onResponse(@NonNull Call<Terminals> call, @NonNull Response<Terminals> response) {
                            if (response.body() != null) {
                                Terminals terminals = response.body();
                                terminalList = terminals.terminals;
                                // The logo path list is stored as JSON under "logo_paths" so other
                                // screens can rebuild it from the session.
                                String logoToString = Common.gson.toJson(terminals.logopaths);
                                sessionManager.SetValue("logo_paths", logoToString);

                                // updateTerminalPos fills the spinner and stops the loading
                                // indicator, so this branch has no stopLoading call of its own.
                                updateTerminalPos();
                                loginLayout.setVisibility(View.GONE);
                                version.setVisibility(View.GONE);
                                terminalLayout.setVisibility(View.VISIBLE);
                                changeLayout = true;

                                userName.setText("");
                                passwd.setText("");
                                companyCode.setText("");

                                // Downloads every logo path. Each is prefixed with the fixed host
                                // and saved under its last path segment: a path "/img/x/logo7.png"
                                // is saved as "logo7.png".
                                for (int i = 0, sz = terminals.logopaths.size(); i < sz; i++) {
                                    String logo = "https://www.carpetservice.example" + terminals.logopaths.get(i).path;
                                    if (i == 0) {
                                        // The first logo becomes the current one. An empty
                                        // logopaths list leaves curr_logo untouched.
                                        Common.user.curr_logo = logo;
                                    }
                                    String[] finalLogo = logo.split("/");
                                    new Downloading(MyApplication.getContext(), logo, finalLogo[finalLogo.length - 1], false, null);
                                }
                                // Writes to the key "logoPaths", which differs from the
                                // "logo_paths" key written above.
                                sessionManager.SetValue("logoPaths", "");
                            } else {
                                // A null terminals body leaves the login form visible and only
                                // hides the loading indicator.
                                Common.stopLoading();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Terminals> call, @NonNull Throwable t) {
                            // Errors without a message produce no dialog, but the loading
                            // indicator is stopped either way.
                            if (t.getMessage() != null) {
                                Functions.showErrorMessage(MainActivity.this, t.getMessage());
                            }
                            Common.stopLoading();
                        }
                    });

                } else {
                    Common.stopLoading();
                    if (userData != null && userData.message != null) {
                        Toast.makeText(MainActivity.this, userData.message, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserData> call, @NonNull Throwable t) {
                Log.e("logo", "Hata: " + t.getMessage());
                t.printStackTrace();
                if (t.getMessage() != null) {
                    Functions.showErrorMessage(MainActivity.this, t.getMessage());
                }
                Common.stopLoading();
            }
        });
    }

    /**
     * Re-fetches terminals for the refresh button. It depends on Common.user having been filled by
     * a successful goLogin, and unlike the login path it keeps changeLayout, curr_logo and the
     * form fields as they are.
     */
    private void getPostList() {
        Common.restService.postList(Common.user.userid, Common.user.user).enqueue(new Callback<Terminals>() {
            @Override
            public void onResponse(@NonNull Call<Terminals> call, @NonNull Response<Terminals> response) {
                if (response.body() != null) {
                    Terminals terminals = response.body();
                    terminalList = terminals.terminals;
                    String logoToString = Common.gson.toJson(terminals.logopaths);
                    sessionManager.SetValue("logo_paths", logoToString);

                    // Stops loading and rebuilds the spinner before the logo downloads start.
                    updateTerminalPos();
                    loginLayout.setVisibility(View.GONE);
                    version.setVisibility(View.GONE);
                    terminalLayout.setVisibility(View.VISIBLE);

                    for (int i = 0, sz = terminals.logopaths.size(); i < sz; i++) {
                        String logo = "https://www.carpetservice.example" + terminals.logopaths.get(i).path;
                        String[] finalLogo = logo.split("/");
                        new Downloading(MyApplication.getContext(), logo, finalLogo[finalLogo.length - 1], false, null);
                    }
                } else {
                    Common.stopLoading();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Terminals> call, @NonNull Throwable t) {
                // On failure terminal selection is disabled, so a stale list cannot be confirmed
                // until a refresh succeeds.
                if (terminalsSelect != null) {
                    terminalsSelect.setEnabled(false);
                }
                if (t.getMessage() != null) {
                    Functions.showErrorMessage(MainActivity.this, t.getMessage());
                }
                Common.stopLoading();
            }
        });
    }

    private void updateTerminalPos() {
        // An empty or null list shows a toast and disables the select button. Both branches stop
        // the loading indicator.
        if (terminalList != null && !terminalList.isEmpty()) {
            terminalsSelect.setEnabled(true);
            List<String> terminals = new ArrayList<>();
            for (int i = 0, sz = terminalList.size(); i < sz; i++) {
                terminals.add(terminalList.get(i).posid);
            }
            // The stored "terminalObject" list is cleared and refilled, so it always mirrors only
            // the latest posid values, in server order.
            TinyDB db = new TinyDB(this);
            ArrayList<String> listString = db.getListString("terminalObject");
            listString.clear();
            for (String posId : terminals) {
                listString.add(posId);
            }
            db.putListString("terminalObject", listString);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, terminals);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            terminalsSpin.setAdapter(adapter);
            // Selects position 0, which triggers the spinner listener so selectedTerminal matches
            // the first entry.
            terminalsSpin.setSelection(0);
            Common.stopLoading();
        } else {
            Toast.makeText(getApplicationContext(), "Pos " + getResources().getString(R.string.listEmtpy), Toast.LENGTH_SHORT).show();
            terminalsSelect.setEnabled(false);
            Common.stopLoading();
        }
    }

    private void changeActivity(final String logo) {
        // Saves the current settings before the token request so they survive even if the flow
        // stops later.
        if (Common.setting != null) {
            String setting = Common.gson.toJson(Common.setting);
            sessionManager.SetValue("setting", setting);
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                String token = "";
                try {
                    // Task.getResult throws when the task failed. The catch keeps token empty, and
                    // finally still calls tokenSend so the flow always continues.
                    if (task.isComplete() && task.getResult() != null) {
                        Log.e("hata", "task.getResult(): " + task.getResult());
                        token = task.getResult();
                    }
                } catch (Exception e) {
                    Log.e("hata", "e:: " + e.getMessage());
                } finally {
                    // The posid is read at callback time, so a spinner change made while the token
                    // is pending is used.
                    String postId = terminalList.get(selectedTerminal).posid;
                    tokenSend(token, logo, postId);
                }
            }
        });
    }

    private void tokenSend(String token, String logo, String postId) {
        playerId = token;

        // The push registration only runs for a usable token. An empty or "null" token skips it
        // and falls straight to saving the user below.
        if (playerId != null && !playerId.equals("") && !playerId.equals("null")) {
            sessionManager.SetValue("playerId", playerId);

            PlayerID.setPlayerID(getApplicationContext(), playerId);

            // The push call is asynchronous, so the lines after this block run immediately and may
            // already have started SplashActivity or shown the printer picker before the response
            // arrives.
            Common.restService.push(postId, playerId, "2").enqueue(new Callback<PushRespone>() {
                @Override
                public void onResponse(@NonNull Call<PushRespone> call, @NonNull Response<PushRespone> response) {
                    Common.stopLoading();
                    // A result of 1 only shows the server message. Any other outcome clears the
                    // stored user keys, sets auto_login and restarts this activity.
                    if (response.body() != null && response.body().result == 1) {
                        Toast.makeText(MainActivity.this.getApplicationContext(), response.body().message, Toast.LENGTH_LONG).show();
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }

                        sessionManager.SetValue("auto_login", "auto_login");
                        sessionManager.SetValue("userId", "");
                        sessionManager.SetValue("user_data", "");
                        sessionManager.SetValue("user", "");

                        startActivity(new Intent(MainActivity.this, MainActivity.class));
                        finish();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PushRespone> call, @NonNull Throwable t) {
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(MainActivity.this, t.getMessage());
                    }
                    Common.stopLoading();
                }
            });
        }
        // The chosen posid is stored in the user, and the user is saved as JSON so later launches
        // can restore it.
        Common.user.postId = postId;
        sessionManager.SetValue("user", Common.gson.toJson(Common.user));
        // Clears the cached order lists for keys 1, 2, 3 and 6 so data from another terminal is
        // not reused.
        sessionManager.SetValue("all_order_1", "");
        sessionManager.SetValue("all_order_2", "");
        sessionManager.SetValue("all_order_3", "");
        sessionManager.SetValue("all_order_6", "");

        // The terminal's logo is fetched into the fixed file name "logo.jpg" only when the
        // terminal supplied one.
        if (logo != null && !logo.equals("")) {
            new Downloading(getApplicationContext(), "https://www.carpetservice.example" + logo, "logo.jpg", false);
        }

        // Runs before autoLogin is set, and the line below writes through Common.setting.
        Functions.settingNullControl(this);
        Common.setting.autoLogin = true;
        sessionManager.SetValue("setting", Common.gson.toJson(Common.setting));
        // An "ilk_giris" value of 0 sends the user to the one-time printer picker, which stores 1.
        // After that, login goes directly to SplashActivity.
        if (sessionManager.GetInt("ilk_giris") == 0) {
            firstTimePrinterSelection();
        } else {
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();
        }
    }

    private void firstTimePrinterSelection() {
        // Built with a transparent background and centred. It cannot be dismissed without a
        // choice, because of the settings at the end of this method.
        dialog = new Dialog(MainActivity.this, R.style.PopupStyle);
        dialog.setContentView(R.layout.popup_select_in_car_printer);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        RadioButton printer2 = dialog.findViewById(R.id.printer2);
        RadioButton yaziciYokRadio = dialog.findViewById(R.id.yaziciYokRadio);
        RadioButton printer1 = dialog.findViewById(R.id.printer1);
        RadioButton tsc = dialog.findViewById(R.id.tsc);

        // The radio buttons are disabled so that only the card taps below change them, which keeps
        // the four choices exclusive.
        yaziciYokRadio.setEnabled(false);
        printer2.setEnabled(false);
        printer1.setEnabled(false);
        tsc.setEnabled(false);

        CardView yaziciYokCard = dialog.findViewById(R.id.yaziciYokCard);
        CardView cardPrinter2 = dialog.findViewById(R.id.cardPrinter2);
        CardView cardPrinter1 = dialog.findViewById(R.id.cardPrinter1);
        CardView cardTsc = dialog.findViewById(R.id.cardTSC);

        Button closeDialog = dialog.findViewById(R.id.closeDialog);

        // Each card toggles its own radio and clears the other three. Tapping the same card twice
        // leaves nothing selected.
        yaziciYokCard.setOnClickListener(view -> {
            yaziciYokRadio.setChecked(!yaziciYokRadio.isChecked());
            printer2.setChecked(false);
            printer1.setChecked(false);
            tsc.setChecked(false);
        });

        cardPrinter2.setOnClickListener(view -> {
            yaziciYokRadio.setChecked(false);
            printer2.setChecked(!printer2.isChecked());
            printer1.setChecked(false);
            tsc.setChecked(false);
        });

        cardPrinter1.setOnClickListener(view -> {
            yaziciYokRadio.setChecked(false);
            printer2.setChecked(false);
            printer1.setChecked(!printer1.isChecked());
            tsc.setChecked(false);
        });

        cardTsc.setOnClickListener(view -> {
            yaziciYokRadio.setChecked(false);
            printer2.setChecked(false);
            printer1.setChecked(false);
            tsc.setChecked(!tsc.isChecked());
        });

        closeDialog.setOnClickListener(view -> {
            // Any checked option is accepted. With none checked only a toast shows and the dialog
            // stays open.
            if(yaziciYokRadio.isChecked() || printer2.isChecked()
                    || printer1.isChecked() || tsc.isChecked()) {
                String aracEtiketType = "";
                // At most one radio can be checked, so these assignments pick one label.
                // yaziciYokRadio matches none of them and leaves an empty string.
                aracEtiketType = printer2.isChecked() ? "Milestone 1" : aracEtiketType;
                aracEtiketType = printer1.isChecked() ? "Mini Termal Printer" : aracEtiketType;
                aracEtiketType = tsc.isChecked() ? "TSC" : aracEtiketType;
                Common.setting.aracEtiketType = aracEtiketType;
                Toast.makeText(MainActivity.this, "Başarılı!", Toast.LENGTH_SHORT).show();
                String setting = Common.gson.toJson(Common.setting);
                sessionManager.SetValue("setting", setting);
                // Setting "ilk_giris" to 1 stops this picker from being shown on later logins.
                sessionManager.SetValue("ilk_giris", 1);
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, SplashActivity.class));
                finish();
            } else {
                Toast.makeText(MainActivity.this, "Bir Seçenek Seçiniz!", Toast.LENGTH_SHORT).show();
            }
        });
        // Together with the outside-touch setting, this blocks back and outside taps, so the only
        // way out is a valid choice.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Showing a dialog on a finishing activity fails, so the check avoids that when the
        // activity is already closing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void exit() {
        // Non-cancelable confirm dialog: "no" only dismisses it, "yes" ends the app process.
        new AlertDialog.Builder(this).setTitle(R.string.exit_title)
                .setMessage(R.string.exit_msg)
                .setCancelable(false)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Killing the process ends execution here, so the finish and exit calls
                        // after it are not reached in practice.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        finish();
                        System.exit(0);
                    }
                }).show();
    }

    /**
     * Takes a View so it can be bound as a click handler. ACTION_DIAL only opens the dialer with
     * the number filled in and does not place the call.
     */
    public void callSupportPhone(View view) {
        String phone = "+905550000000";
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the fixed website in whichever app handles ACTION_VIEW for web links, also bindable as
     * a click handler.
     */
    public void openWeb(View view) {
        String url = "https://www.carpetservice.example";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
