/*
 * Lets the user pick a POS terminal from a server-supplied list, make it the current terminal and
 * then re-register the push token against it. onCreateView shows the loading indicator and calls
 * getPostList, whose response fills terminalList, saves the settings and logo paths, and starts
 * the logo downloads. updateTerminalPos then fills the spinner with each terminal's posid, and the
 * spinner listener keeps selectedTerminal in step with it. The select button uses that index to
 * update and persist Common.user and clear stored order data. It then chains registerPushToken
 * into sendToken, whose callbacks stop the loading indicator and leave the screen.
 */
package com.quaralia.halipratik.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.download.Downloading;
import com.quaralia.halipratik.download.PlayerID;
import com.quaralia.halipratik.models.Path;
import com.quaralia.halipratik.models.PushRespone;
import com.quaralia.halipratik.models.Terminal;
import com.quaralia.halipratik.models.Terminals;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeTerminalFragment extends Fragment {

    private View rootView;

    private SessionManager sessionManager;
    /**
     * Null until the first response with a body arrives; its order is the spinner's order, so a
     * spinner position is also an index into this list.
     */
    private List<Terminal> terminalList;
    private Spinner terminalsSpin;
    private Button terminalsSelect;
    private FloatingActionButton refreshBtn;
    /**
     * Spinner position of the chosen terminal; starts at 0, which matches the setSelection(0) done
     * whenever the adapter is rebuilt.
     */
    private int selectedTerminal = 0;

    private MenuActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.change_terminal_fragment, container, false);

        activity = (MenuActivity) getActivity();
        sessionManager = new SessionManager(activity);
        // Stopped later by updateTerminalPos or by the list request's onFailure.
        Common.startLoading(activity.getSupportFragmentManager());
        activity.getSupportActionBar().setTitle(Common.resources.getString(R.string.terminal_change));
        activity.getSupportActionBar().setSubtitle("");
        activity.hideMenus();


        terminalsSpin = rootView.findViewById(R.id.terminalsSpin);

        terminalsSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTerminal = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        terminalsSelect = rootView.findViewById(R.id.terminalsSelect);
        terminalsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the list has loaded, or when it came back empty, do nothing, so
                // get(selectedTerminal) below cannot go out of range.
                if(terminalList==null||terminalList.isEmpty()) {
                    return;
                }
                Common.user.postId = terminalList.get(selectedTerminal).posid;
                // The whole user, with its new postId, is written back as JSON so the choice is
                // kept in the session store.
                sessionManager.SetValue("user",Common.gson.toJson(Common.user));
                // Four stored all_order_* entries are blanked whenever the terminal changes.
                sessionManager.SetValue("all_order_1","");
                sessionManager.SetValue("all_order_2","");
                sessionManager.SetValue("all_order_3","");
                sessionManager.SetValue("all_order_6","");
                String logoURL = terminalList.get(selectedTerminal).logo;
                // The logo path from the server is relative; it is joined to the fixed host prefix
                // and saved as logo.jpg, and is skipped when it is null or empty.
                if(logoURL!=null && !logoURL.equals("")){
                    new Downloading(activity.getApplicationContext(),"https://www.rug-service.example" + logoURL,"logo.jpg",false);
                }
                activity.changeTerminalNo(Common.user.postId);
                // This second loading indicator is stopped in sendToken's response or failure
                // callback.
                Common.startLoading(activity.getSupportFragmentManager());
                registerPushToken();

            }
        });

        refreshBtn = rootView.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.startLoading(activity.getSupportFragmentManager());
                getPostList();
            }
        });

        getPostList();

        // Keeps this instance across configuration changes, so terminalList and selectedTerminal
        // are not lost on rotation.
        setRetainInstance(true);

        return rootView;
    }



    // Fetches the Firebase push token and registers it for the selected terminal.
    private void registerPushToken() {

        // A stored playerId is preferred; PlayerID is asked only when the stored value is empty.
        String playerId = sessionManager.GetValue("playerId");
        if(playerId.equals("")){
            playerId = PlayerID.getPlayerID(activity.getApplicationContext());
        }
        // The token request goes ahead if a player id was found or the fragment is still attached
        // to its activity.
        if (!playerId.equals("") || getActivity() != null) {

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // Stays empty unless a result is read; getResult throws on a failed task, and
                    // the finally block still calls sendToken, so a failed token fetch sends an
                    // empty token.
                    String token = "";
                    try {
                        if (task.isComplete() && task.getResult()!=null) {
                            Log.e("hata", "task.getResult() received");
                            token = task.getResult();
                        }
                    } catch (Exception e) {
                        Log.e("hata", "e:: " + e.getMessage());
                    } finally {
                        sendToken(token);
                    }
                }
            });
        }
    }

    private void sendToken(String token){
        // The token can only be registered once a user with a non-empty postId is set; otherwise
        // the user is sent to login.
        if (Common.user != null && !Common.user.postId.equals("")) {

            Common.restService.push(Common.user.postId, token, "2").enqueue(new Callback<PushRespone>() {
                @Override
                public void onResponse(@NonNull Call<PushRespone> call, @NonNull Response<PushRespone> response) {
                    Common.stopLoading();
                    if (response.body() != null && response.body().message != null) {

                        Toast.makeText(activity,
                                response.body().message,
                                Toast.LENGTH_LONG).show();

                    }
                    // The screen is left after any response, whether or not it carried a message.
                    activity.onBackPressed();
                }

                @Override
                public void onFailure(@NonNull Call<PushRespone> call, @NonNull Throwable t) {
                    Common.stopLoading();
                    if (t.getMessage() != null) {

                        String message = t.getMessage();

                        Functions.showErrorMessage(activity, message);
                        // On failure the error is shown and the screen is left only when the
                        // throwable has a message.
                        activity.onBackPressed();
                    }

                }
            });
        } else {
            Functions.errorGoLogin(activity);
        }

    }

    private void getPostList() {
        // The list is requested only for a logged-in user with a non-empty user name.
        if (!Common.user.user.equals("")) {
            Common.restService.postList(Common.user.userid,Common.user.user).enqueue(new Callback<Terminals>() {
                @Override
                public void onResponse(Call<Terminals> call, Response<Terminals> response) {
                    // A null body, such as from an error status, leaves terminalList as it was
                    // before the call.
                    Terminals terminals = response.body();
                    if(terminals!=null) {
                        terminalList = terminals.terminals;
                        // Common.setting is saved as it already is; this response does not change
                        // it.
                        String setting = Common.gson.toJson(Common.setting);
                        sessionManager.SetValue("setting", setting);
                        String logopathsJson = Common.gson.toJson(terminals.logopaths);
                        sessionManager.SetValue("logo_paths", logopathsJson);
                        List<Path> pathList = terminals.logopaths;
                        String path;
                        if(pathList!=null && !pathList.isEmpty()){
                            int pathListSize = pathList.size();
                            for(int i = 0;i<pathListSize;i++){
                                path = pathList.get(i).path;
                                if(path!=null && !path.equals("")){
                                    // Each logo is saved under the last segment of its path, so a
                                    // path like /img/a/b.png is stored as b.png.
                                    String[] pathArr = path.split("/");
                                    new Downloading(activity,"https://www.rug-service.example" + path, pathArr[pathArr.length - 1],false);
                                }
                            }
                        }
                    }
                    // Runs whether or not a body arrived, so an empty or missing list still stops
                    // the loading indicator and shows the empty-list message.
                    updateTerminalPos();
                }

                @Override
                public void onFailure(Call<Terminals> call, Throwable t) {
                    Common.stopLoading();
                    if(terminalsSelect!=null) {
                        // No new list arrived, so selection stays disabled until a later refresh
                        // succeeds.
                        terminalsSelect.setEnabled(false);
                    }
                    if (t.getMessage() != null) {
                        String message = t.getMessage();

                        Functions.showErrorMessage(activity, message);

                    }
                }
            });

        } else {
            Functions.errorGoLogin(activity);
        }
    }

    private void updateTerminalPos() {

        if (terminalList != null && !terminalList.isEmpty()) {
            terminalsSelect.setEnabled(true);
            List<String> spinerList = new ArrayList<String>();

            int size = terminalList.size();

            for (int i = 0; i < size; i++) {
                // Spinner labels are the raw posid values, in list order.
                spinerList.add(terminalList.get(i).posid);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    activity, android.R.layout.simple_spinner_item,
                    spinerList);

            adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            terminalsSpin.setAdapter(adapter);
            terminalsSpin.setSelection(0);
            Common.stopLoading();
        } else {
            // The empty-list path also stops loading and disables the select button, so a stale
            // selection cannot be sent.
            Toast.makeText(activity, "Pos " + Common.resources.getString(R.string.listEmtpy), Toast.LENGTH_SHORT).show();
            Common.stopLoading();
            terminalsSelect.setEnabled(false);
        }
    }

}
