/*
 * Starts PhoneOverlay from phone-state broadcasts: in incoming mode on RINGING when
 * Setting.incomingCall is on, and in outgoing mode on OFFHOOK when Setting.goingCall is on and no
 * ring came first. A running overlay is stopped before each start, so every call gets a fresh
 * service start. Broadcasts without a number are ignored.
 */
package com.quaralia.halipratik.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;

public class PhoneReceiver extends BroadcastReceiver {
    // Static because each broadcast gets a new receiver. True from RINGING until IDLE, so the
    // OFFHOOK of an answered call is not taken for an outgoing one.
    private static boolean ringing = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The handler checks Common.setting for null and starts nothing in that case.
        inComingCall(context, intent);

        Functions.settingNullControl(context);
    }

    private void inComingCall(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number;
        number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (number == null || number.equals("")) {
            number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        }
        // A missing or empty number ends handling, so such a broadcast changes nothing, not even
        // the ringing flag.
        if (number == null || number.equals("")) {
            return;
        }
        // The case labels are the string values of TelephonyManager's EXTRA_STATE constants.
        switch (state) {
            case "RINGING":
                ringing = true;
                if (Common.setting != null && Common.setting.incomingCall) {
                    // Stopping first makes the new start set up a new window instead of updating
                    // the old one.
                    if (PhoneOverlay.isCreateInstance()) {
                        context.stopService(new Intent(context, PhoneOverlay.class));
                    }

                    Intent phoneService = new Intent(context, PhoneOverlay.class);
                    phoneService.putExtra("phoneNumber", number);
                    phoneService.putExtra("out", false);
                    context.startService(phoneService);
                }
                break;

            // OFFHOOK opens the overlay in outgoing mode, gated by goingCall, unless it answers a
            // ringing call.
            case "OFFHOOK":
                if (!ringing && Common.setting != null && Common.setting.goingCall) {
                    if (PhoneOverlay.isCreateInstance()) {
                        context.stopService(new Intent(context, PhoneOverlay.class));
                    }

                    Intent phoneService = new Intent(context, PhoneOverlay.class);
                    phoneService.putExtra("phoneNumber", number);
                    phoneService.putExtra("out", true);
                    context.startService(phoneService);
                }
                break;

            case "IDLE":
                ringing = false;
                break;
        }
    }
}
