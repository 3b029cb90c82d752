package com.quaralia.halipratik.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.models.User;

/**
 * Launcher. Opens MenuActivity when auto login is on and the saved "user" holds a user with an id
 * and a terminal; otherwise opens the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SessionManager sessionManager = new SessionManager(this);
        Functions.settingNullControl(this);

        // On the very first run MenuActivity opens the settings once ("first_open_app").
        if (Common.setting.firstApp) {
            sessionManager.SetValue("first_open_app", "true");
            Common.setting.firstApp = false;
            sessionManager.SetValue("setting", Common.gson.toJson(Common.setting));
        }

        // A failed push clears "user" but leaves autoLogin on, so both are checked.
        User user = null;
        String userJson = sessionManager.GetValue("user");
        if (Common.setting.autoLogin && !userJson.equals("") && !userJson.equals("null")) {
            user = Common.gson.fromJson(userJson, User.class);
        }

        if (user != null && user.userid != null && !user.userid.equals("")
                && user.postId != null && !user.postId.equals("")) {
            Common.user = user;
            startActivity(new Intent(SplashActivity.this, MenuActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
        finish();
    }
}
