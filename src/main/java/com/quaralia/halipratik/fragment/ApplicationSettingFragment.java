/*
 * Shows switches for the shared Common.setting flags and writes them back when the save button is
 * pressed. onCreateView seeds each switch from Common.setting and records whether GPS tracking and
 * call tracking were on at the start; click listeners keep the live state of those two current.
 * Saving copies all six switches into Common.setting and stores it as JSON, plus the GPS flag on
 * its own, through SessionManager. It then asks the user to open location settings if GPS tracking
 * is wanted but the GPS provider is off, and restarts the activity's service only when GPS or call
 * tracking differs from the last baseline.
 */
package com.quaralia.halipratik.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.Functions;
import com.quaralia.halipratik.common.SessionManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ApplicationSettingFragment extends Fragment {
	private View rootView;
	private MenuActivity activity;
	private SessionManager sessionManager;
	private Switch incomingCallsSwitch, goingCallsSwitch, receivingPrepaymentSwitch, AddOrderNoteSwitch,gpsLocationSwitch, textScaleSwitch;
	private FloatingActionButton saveBtn;
	/**
	 * The first* flags hold the state at the last baseline (fragment creation or last restart) and
	 * the change* flags hold the switches' live state; saving compares them to decide on a
	 * restart.
	 */
	private boolean firstGpsControl, changeGpsControl;
	private boolean firstCallControl, changeCallControl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.application_setting_fragment, container, false);

		// The cast requires the host to be a MenuActivity; any other host throws
		// ClassCastException here.
		activity = (MenuActivity) getActivity();
		activity.hideMenus();
		sessionManager = new SessionManager(activity);

		incomingCallsSwitch = rootView.findViewById(R.id.incomingCallsSwitch);
		incomingCallsSwitch.setChecked(Common.setting.incomingCall);
		goingCallsSwitch = rootView.findViewById(R.id.goingCallsSwitch);
		goingCallsSwitch.setChecked(Common.setting.goingCall);

		// Call tracking counts as on when either call switch is checked. Both flags start equal,
		// so saving without toggling restarts nothing; for example, with incoming on and outgoing
		// off both are true, and turning incoming off makes the live flag false.
		firstCallControl = incomingCallsSwitch.isChecked() || goingCallsSwitch.isChecked();
		changeCallControl = incomingCallsSwitch.isChecked() || goingCallsSwitch.isChecked();
		incomingCallsSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recomputed from both switches, since either one can flip the combined state.
				changeCallControl = incomingCallsSwitch.isChecked() || goingCallsSwitch.isChecked();
			}
		});

		goingCallsSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCallControl = incomingCallsSwitch.isChecked() || goingCallsSwitch.isChecked();
			}
		});


		receivingPrepaymentSwitch = rootView.findViewById(R.id.receivingPrepaymentSwitch);
		receivingPrepaymentSwitch.setChecked(Common.setting.receivingPrepayment);
		AddOrderNoteSwitch = rootView.findViewById(R.id.AddOrderNoteSwitch);
		AddOrderNoteSwitch.setChecked(Common.setting.addOrderNote);
		// GPS Lokasyon durumu
		gpsLocationSwitch = rootView.findViewById(R.id.gpsLocationSwitch);
		gpsLocationSwitch.setChecked(Common.setting.gpsLocation);


		firstGpsControl = gpsLocationSwitch.isChecked();
		changeGpsControl = gpsLocationSwitch.isChecked();
		gpsLocationSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeGpsControl = gpsLocationSwitch.isChecked();

				// Only switching GPS on calls Functions.openLoc here; switching it off takes
				// effect only on save.
				if (changeGpsControl){
					Functions.openLoc(false,activity);
				}

			}
		});

		//textBoyutunu organizayor mu
		textScaleSwitch = rootView.findViewById(R.id.textScaleSwitch);
		textScaleSwitch.setChecked(Common.setting.textScale);

		saveBtn = rootView.findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.setting.incomingCall = incomingCallsSwitch.isChecked();
				Common.setting.goingCall = goingCallsSwitch.isChecked();
				Common.setting.receivingPrepayment = receivingPrepaymentSwitch.isChecked();
				Common.setting.addOrderNote = AddOrderNoteSwitch.isChecked();
				Common.setting.gpsLocation = gpsLocationSwitch.isChecked();
				Common.setting.textScale = textScaleSwitch.isChecked();
				// The GPS flag is stored twice: as the text "true" or "false" under its own key,
				// and inside the JSON written below.
				sessionManager.SetValue("gpsLocationEnable", Boolean.toString(gpsLocationSwitch.isChecked()));

				Toast.makeText(activity, Common.resources.getString(R.string.process_success), Toast.LENGTH_SHORT).show();

				// Serialised after all six fields are copied, so the stored JSON holds the new
				// values.
				String settingJson = Common.gson.toJson(Common.setting);

				sessionManager.SetValue("setting", settingJson);

				LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
				// The prompt appears only when GPS tracking is on and the GPS provider is
				// disabled; the settings are saved whether or not the user follows it.
				if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && Common.setting.gpsLocation) {

					new AlertDialog.Builder(activity).setTitle(Common.resources.getString(R.string.gps_title))
							.setMessage(Common.resources.getString(R.string.gps_msg))
							.setPositiveButton(Common.resources.getString(R.string.gps_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
											}
										});
									}

									dialog.dismiss();

								}
							}).show();

				}


				// After a restart the baseline takes the current values, so a second save with no
				// further toggles does not restart the service again.
				if((firstGpsControl != changeGpsControl || firstCallControl != changeCallControl) && activity != null) {
					activity.restartService(); //servis başlatıyoruz
					firstGpsControl = changeGpsControl;
					firstCallControl = changeCallControl;
				}
			}
		});

		// Keeps the fragment instance across configuration changes, so the baseline flags survive
		// a rotation.
		setRetainInstance(true);
		return rootView;
	}
}
