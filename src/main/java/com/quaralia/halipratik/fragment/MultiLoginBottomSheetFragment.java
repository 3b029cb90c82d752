/*
 * Bottom sheet for switching between saved accounts or adding one, then choosing a POS terminal
 * and entering the menu. Saved accounts live in TinyDB under "multi_login". getMultiLoginData
 * loads them, adds the current Common.user if it is missing, puts the selected one first and shows
 * them in a list that calls back selectUser. Both selectUser and the login button run goLogin,
 * which logs in, fetches terminals, downloads logos and records the account as selected. The
 * terminal button then gets a push token in changeActivity, and sendToken registers it, stores the
 * session and starts MenuActivity, with Common.user, Common.setting and SessionManager keys as the
 * shared state.
 */
package com.quaralia.halipratik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quaralia.halipratik.MyApplication;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MainActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.adapter.MultiLoginUserAdapter;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.download.Downloading;
import com.quaralia.halipratik.download.PlayerID;
import com.quaralia.halipratik.helpers.TinyDB;
import com.quaralia.halipratik.interfaces.MultiLoginIF;
import com.quaralia.halipratik.models.PushRespone;
import com.quaralia.halipratik.models.Terminal;
import com.quaralia.halipratik.models.Terminals;
import com.quaralia.halipratik.models.User;
import com.quaralia.halipratik.models.UserData;
import com.quaralia.halipratik.models.UserMultiLogin;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements MultiLoginIF so the account adapter can call back selectUser and removeUser with a
 * list index.
 */
public class MultiLoginBottomSheetFragment extends BottomSheetDialogFragment implements MultiLoginIF {
    private final Context context;
    private ConstraintLayout terminalLayout;
    private TextView title;
    private RecyclerView allAccountRV;
    private LinearLayout loginLayout;
    private EditText companyCode, userName, passwd;
    private Button loginBtn, terminalsSelect;
    private View rootView;
    /**
     * Accounts shown in the list and written back to "multi_login" by syncData. Entries are
     * matched by company code plus user name.
     */
    private ArrayList<UserMultiLogin> userMultiLoginList;
    private MultiLoginUserAdapter multiLoginUserAdapter;
    /**
     * True opens the sheet on the empty login form; false opens it on the saved account list.
     */
    private final boolean addAnotherAccount;
    private TinyDB tinydb;
    private final SessionManager sessionManager;
    private LinearLayout parentLayout;
    private List<Terminal> terminalList;
    private Spinner terminalsSpin;
    /**
     * Spinner position of the chosen terminal, used as an index into terminalList. It starts at 0,
     * matching the first item the spinner is set to.
     */
    private int selectedTerminal = 0;
    /**
     * Push token filled in by changeActivity; it is an empty string when the token could not be
     * read.
     */
    private String playerId = "";

    /**
     * The context is used for toasts, TinyDB, service lookup and starting activities, and is later
     * cast to Activity to finish it, so it must be an Activity.
     */
    public MultiLoginBottomSheetFragment(Context context, boolean addAnotherAccount) {
        this.context = context;
        this.addAnotherAccount = addAnotherAccount;
        sessionManager = new SessionManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.multi_login_bottom_sheet_layout, container, false);
        // Removes the dialog's title bar; requestFeature has to run before the dialog content is
        // shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        title = rootView.findViewById(R.id.title);
        allAccountRV = rootView.findViewById(R.id.allAccountRV);
        loginLayout = rootView.findViewById(R.id.loginLayout);
        companyCode = rootView.findViewById(R.id.companyCode);
        userName = rootView.findViewById(R.id.userName);
        passwd = rootView.findViewById(R.id.passwd);
        loginBtn = rootView.findViewById(R.id.loginBtn);
        parentLayout = rootView.findViewById(R.id.parentLayout);
        terminalsSelect = rootView.findViewById(R.id.terminalsSelect);
        terminalsSpin = rootView.findViewById(R.id.terminalsSpin);
        terminalLayout = rootView.findViewById(R.id.terminalLayout);
        tinydb = new TinyDB(context);
        // Runs in both modes, so the current user is saved to "multi_login" even when the sheet is
        // opened only to add an account.
        getMultiLoginData();
        if (addAnotherAccount) {
            title.setText(getResources().getString(R.string.add_another_account));
            loginLayout.setVisibility(View.VISIBLE);
            allAccountRV.setVisibility(View.GONE);
        } else {
            title.setText(getResources().getString(R.string.select_account));
            loginLayout.setVisibility(View.GONE);
            allAccountRV.setVisibility(View.VISIBLE);
        }
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLogin();
            }
        });

        terminalsSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedTerminal = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        terminalsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no terminals were loaded, an empty logo is passed on.
                if (terminalList != null && !terminalList.isEmpty()) {
                    changeActivity(terminalList.get(selectedTerminal).logo);
                } else {
                    changeActivity("");
                }
            }
        });
        return rootView;
    }

    private void getMultiLoginData() {
        ArrayList<Object> dataObject = tinydb.getListObject("multi_login", UserMultiLogin.class);
        userMultiLoginList = new ArrayList<>();
        if (dataObject.size() > 0) {
            setMultiLoginData(dataObject);
        }
        addCurrentUser();
        // Orders unselected entries before selected ones (ascending by 0 or 1), and the stable
        // sort keeps ties in place. Reversing then puts the selected account first: [A selected,
        // B, C] sorts to [B, C, A] and reverses to [A, C, B].
        Collections.sort(userMultiLoginList, new Comparator<UserMultiLogin>() {
            public int compare(UserMultiLogin o1, UserMultiLogin o2) {
                int selected = o2.isSelected() ? 1 : 0;
                return (o1.isSelected() ? 1 : 0) - selected;
            }
        });
        Collections.reverse(userMultiLoginList);
        multiLoginUserAdapter = new MultiLoginUserAdapter(context, userMultiLoginList, this);
        allAccountRV.setHasFixedSize(true);
        allAccountRV.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        allAccountRV.setAdapter(multiLoginUserAdapter);
    }

    /**
     * Parses the stored "setting" into Common.setting. It then adds Common.user as a selected
     * entry unless one with the same company (uname) and user already exists, and persists the
     * list. Opening the sheet again therefore never adds a second copy of the current account.
     */
    private void addCurrentUser() {
        final String strObj = sessionManager.GetValue("setting");
        Common.setting = Common.gson.fromJson(strObj, Setting.class);
        int addItem = 0;
        for (int i = 0; i < userMultiLoginList.size(); i++) {
            if (Common.user != null && Common.user.uname != null && userMultiLoginList.get(i).getCompany().equals(Common.user.uname)
                    && userMultiLoginList.get(i).getUserStr().equals(Common.user.user)) {
                addItem = 1;
            }
        }
        if (addItem == 0) {
            if (Common.user != null) {
                userMultiLoginList.add(
                        new UserMultiLogin(
                                Common.user.uname,
                                Common.user.user,
                                Common.user.pass_mobile,
                                Common.user.curr_logo,
                                true));
            }
        }
        syncData();
    }

    private void syncData() {
        // putListObject takes a list of Object, so the typed entries are copied one by one into a
        // new list.
        ArrayList<Object> userMultiLogin = new ArrayList<>();
        for (UserMultiLogin item : userMultiLoginList) {
            userMultiLogin.add(item);
        }
        tinydb.putListObject("multi_login", userMultiLogin);
    }

    /**
     * Each stored object is cast to UserMultiLogin, the class getListObject was asked to read.
     */
    private void setMultiLoginData(
            ArrayList<Object> dataObject) {
        for (Object item : dataObject) {
            userMultiLoginList.add((UserMultiLogin) item);
        }
    }

    @Override
    public void selectUser(int index) {
        companyCode.setText(userMultiLoginList.get(index).getCompany());
        userName.setText(userMultiLoginList.get(index).getUserStr());
        passwd.setText(userMultiLoginList.get(index).getPass());
        goLogin();
    }

    @Override
    public void removeUser(int index) {
        // Only rewrites "multi_login" from userMultiLoginList as it stands here; the index is not
        // used in this method.
        syncData();
    }


    /**
     * Checks the fields in the order company, user, password and reports only the first empty one.
     * With all three filled, the login request runs asynchronously and the rest happens in its
     * callbacks.
     */
    public void goLogin() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwd.getWindowToken(), 0);
        final String selected_company = companyCode.getText().toString();
        final String selected_user = userName.getText().toString();
        final String selected_passwd = passwd.getText().toString();
        if (selected_company.length() == 0) {
            Toast.makeText(context, getResources().getString(R.string.company_code_empty), Toast.LENGTH_LONG).show();
        } else if (selected_user.length() == 0) {
            Toast.makeText(context, getResources().getString(R.string.username_empty), Toast.LENGTH_LONG).show();
        } else if (selected_passwd.length() == 0) {
            Toast.makeText(context, getResources().getString(R.string.passwd_empty), Toast.LENGTH_LONG).show();
        } else {
            Common.restService.login(selected_company, selected_user, selected_passwd).enqueue(new Callback<UserData>() {
                @Override
                public void onResponse(Call<UserData> call, Response<UserData> response) {
                    UserData res = response.body();
                    // A result of 0 means success. Any other value, or an empty body, stops the
                    // loader and shows the server message if there is one.
                    if (res != null && res.result == 0) {
                        final String strObj = sessionManager.GetValue("setting");
                        // Falls back to a new Setting when nothing usable is stored, and the
                        // literal text "null" counts as nothing.
                        if (strObj != null && !strObj.equals("") && !strObj.equals("null"))
                            Common.setting = Common.gson.fromJson(strObj, Setting.class);
                        else
                            Common.setting = new Setting();

                        Common.setting.IsDiscount = res.IsDiscount;
                        Common.setting.TeslimataCek = res.TeslimataCek;
                        Common.setting.IsLogo = res.IsLogo;
                        Common.setting.IsAramaKaydi = res.IsAramaKaydi;
                        Common.setting.IsEditPrice = res.IsEditPrice;
                        Common.setting.IsCustomerUpdate = res.IsCustomerUpdate;
                        Common.setting.IsCustomerView = res.IsCustomerView;

                        Common.user = new User();
                        Common.user.uname = res.uname;
                        Common.user.pass = res.pass;
                        // User name and mobile password come from the form, not the response, so
                        // they match what the saved account entry will hold.
                        Common.user.user = selected_user;
                        Common.user.pass_mobile = selected_passwd;
                        Common.user.userid = res.userid;
                        Common.user.IsPrefix = res.IsPrefix;
                        Common.user.msgTeslimat = res.msgTeslimat;
                        Common.user.msgAlindi = res.msgAlindi;

                        // Terminals are requested only after a successful login, keyed by the user
                        // id from the login response.
                        Call<Terminals> call2 = Common.restService.postList(Common.user.userid, Common.user.user);
                        call2.enqueue(new Callback<Terminals>() {
                            @Override
                            public void onResponse(@NonNull Call<Terminals> call, @NonNull Response<Terminals> response) {
                                Terminals res = response.body();
                                if (res != null) {
                                    terminalList = res.terminals;
                                    final String logoPaths = Common.gson.toJson(res.logopaths);
                                    sessionManager.SetValue("logo_paths", logoPaths);
                                    // Fills the spinner first, then shows the terminal panel in
                                    // place of the login form and clears the entered credentials.
                                    updateTerminalPos();
                                    parentLayout.setVisibility(View.GONE);
                                    terminalLayout.setVisibility(View.VISIBLE);
                                    userName.setText("");
                                    passwd.setText("");
                                    companyCode.setText("");
                                    // Each logo path is joined to a fixed base address and
                                    // downloaded under its last path segment, so a path ending in
                                    // /logo1.png is saved as logo1.png. The first logo becomes
                                    // curr_logo and the logo stored with the account. With no
                                    // paths, firstLogoUrl stays empty.
                                    final int logo_len = res.logopaths.size();
                                    String firstLogoUrl = "";
                                    for (int l = 0; l < logo_len; l++) {
                                        final String logoUrl = "https://www.laundry-service.example" + res.logopaths.get(l).path;
                                        if (l == 0) {
                                            Common.user.curr_logo = logoUrl;
                                            firstLogoUrl = logoUrl;
                                        }
                                        final String[] logoArr = logoUrl.split("/");
                                        final String logoName = logoArr[logoArr.length - 1];
                                        new Downloading(MyApplication.getContext(), logoUrl, logoName, false, null);
                                    }
                                    sessionManager.SetValue("logoPaths", "");
                                    // Clears every selection flag and drops an earlier entry for
                                    // the same company and user, then appends the fresh entry as
                                    // selected. This makes the account just logged in the only
                                    // selected one, with its current password and logo. If several
                                    // entries matched, only the last one is removed.
                                    int removeItem = -1;
                                    for (int i = 0; i < userMultiLoginList.size(); i++) {
                                        userMultiLoginList.get(i).setSelected(false);
                                        if (userMultiLoginList.get(i).getCompany().equals(Common.user.uname) && userMultiLoginList.get(i).getUserStr().equals(Common.user.user)) {
                                            removeItem = i;
                                        }
                                    }
                                    if (removeItem != -1) {
                                        userMultiLoginList.remove(removeItem);
                                    }
                                    userMultiLoginList.add(
                                            new UserMultiLogin(
                                                    Common.user.uname,
                                                    Common.user.user,
                                                    Common.user.pass_mobile,
                                                    firstLogoUrl,
                                                    true));
                                    syncData();
                                }
                                // Runs whether or not the body was null, so the loader is stopped
                                // once the terminal response arrives.
                                Common.stopLoading();
                            }

                            @Override
                            public void onFailure(@NonNull Call<Terminals> call, Throwable t) {
                                Common.stopLoading();
                            }

                        });
                    } else {
                        Common.stopLoading();
                        if (res != null && res.message != null) Toast.makeText(context, res.message, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserData> call, @NonNull Throwable t) {
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(context, t.getMessage());
                    }
                    Common.stopLoading();
                }
            });
        }
    }

    /**
     * When there are terminals, it enables the select button, replaces the stored "terminalObject"
     * list with exactly the current posids and binds them to the spinner with the first item
     * selected. When there are none, it shows an empty-list toast and disables the button. The
     * loader is stopped in both branches.
     */
    private void updateTerminalPos() {
        List<String> posIdList;
        if (terminalList != null && !terminalList.isEmpty()) {
            terminalsSelect.setEnabled(true);
            posIdList = new ArrayList<>();
            int count = terminalList.size();
            Log.e("hata", "Terminal Size: " + count);
            for (int i = 0; i < count; i++) {
                Log.e("hata", "Terminal: " + terminalList.get(i).posid);
                posIdList.add(terminalList.get(i).posid);
            }
            Log.e("hata", "---------------------------");
            // The loaded list is cleared before refilling, so terminals stored earlier do not stay
            // in storage.
            ArrayList<String> terminalObject = tinydb.getListString("terminalObject");
            terminalObject.clear();
            for (Terminal terminal : terminalList) {
                terminalObject.add(terminal.posid);
            }
            tinydb.putListString("terminalObject", terminalObject);
            Log.e("hata", "terminalObject: " + terminalObject.size());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, posIdList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            terminalsSpin.setAdapter(adapter);
            terminalsSpin.setSelection(0);
            Common.stopLoading();

        } else {
            Toast.makeText(context, "Pos " + getResources().getString(R.string.listEmtpy), Toast.LENGTH_SHORT).show();
            terminalsSelect.setEnabled(false);
            Common.stopLoading();
        }
    }

    /**
     * Returns early when the fragment is no longer attached. The token request is asynchronous.
     * Its finally block stores whatever token was read, or an empty one on error, and always calls
     * sendToken, so entering the menu does not wait on a valid token.
     */
    private void changeActivity(final String logo) {

        if (getActivity() == null) {
            return;
        }
        FirebaseMessaging
                .getInstance()
                .getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            public void onComplete(@NonNull Task<String> task) {
                String token = "";
                try {
                    if (task.isComplete()) {
                        if (task.getResult() != null) {
                            Log.e("hata", "task.getResult(): " + task.getResult());
                            token = task.getResult();
                        }
                    }
                } catch (Exception e) {
                    Log.e("hata", "e:: " + e.getMessage());
                } finally {
                    playerId = token;
                    sendToken(logo);
                }
            }
        });
    }

    /**
     * Saves the settings, sends the push registration only for a real token, then stores the user
     * with the chosen posid, empties four order keys, downloads the terminal logo as logo.jpg,
     * starts MenuActivity and finishes the host. The push callback arrives after this method has
     * returned.
     */
    private void sendToken(String logo) {
        if (Common.setting != null) {
            final String jsonData = Common.gson.toJson(Common.setting);
            sessionManager.SetValue("setting", jsonData);
        }

        final String terminal_postid = terminalList.get(selectedTerminal).posid;
        // Both an empty token and the text "null" count as no token, so no registration is sent
        // for them.
        if (playerId != null && !playerId.equals("") && !playerId.equals("null")) {
            sessionManager.SetValue("playerId", playerId);
            PlayerID.setPlayerID(context, playerId);
            Call<PushRespone> call = Common.restService.push(terminal_postid, playerId, "2");
            call.enqueue(new Callback<PushRespone>() {
                @Override
                public void onResponse(@NonNull Call<PushRespone> call, @NonNull Response<PushRespone> response) {
                    // A result of 1 only shows the server message. Any other result, including an
                    // empty body, clears the stored user keys, sets "auto_login" and restarts at
                    // MainActivity.
                    if (response.body() != null && response.body().result == 1) {
                        Toast.makeText(context, response.body().message, Toast.LENGTH_LONG).show();
                    } else {
                        sessionManager.SetValue("auto_login", "auto_login");
                        sessionManager.SetValue("userId", "");
                        sessionManager.SetValue("user_data", "");
                        sessionManager.SetValue("user", "");
                        context.startActivity(new Intent(context, MainActivity.class));
                        ((Activity) context).finish();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PushRespone> call, Throwable t) {
                    if (t.getMessage() != null) {
                        Functions.showErrorMessage(context, t.getMessage());
                    }
                    Common.stopLoading();
                }
            });
        }
        // The chosen terminal's posid is written onto Common.user before it is serialised to
        // "user".
        Common.user.postId = terminal_postid;
        final String jsonUser = Common.gson.toJson(Common.user);
        sessionManager.SetValue("user", jsonUser);
        // Empties these four order keys before the menu opens for the chosen account and terminal.
        sessionManager.SetValue("all_order_1", "");
        sessionManager.SetValue("all_order_2", "");
        sessionManager.SetValue("all_order_3", "");
        sessionManager.SetValue("all_order_6", "");
        // Only a non-empty terminal logo path is downloaded; an empty or null logo skips the
        // download.
        if (logo != null && !logo.equals("")) {
            final String URL = "https://www.laundry-service.example" + logo;
            new Downloading(context, URL, "logo.jpg", false);
        }
        // Starting an activity from the fragment needs it attached and the host still running.
        // Otherwise the menu is not started here, but the host is still finished below.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (isAdded()) {
                startActivity(new Intent(context, MenuActivity.class));
            }
        }
        Functions.settingNullControl(context);
        // autoLogin is set after settingNullControl runs, and the setting is saved again so the
        // stored copy includes autoLogin = true.
        Common.setting.autoLogin = true;
        sessionManager.SetValue("setting", Common.gson.toJson(Common.setting));
        ((Activity) context).finish();
    }

    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
