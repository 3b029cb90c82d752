// Stand-in for com.sucho.placepicker.PlacePickerActivity of the PlacePicker library (no registry
// serves it). No map: two fields for latitude and longitude, prefilled with the builder's initial
// point, and an OK button that returns the point as AddressData under PlacePicker.ADDRESS_INTENT.
package com.sucho.placepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlacePickerActivity extends Activity {
    private EditText latitudeEdit, longitudeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        latitudeEdit = coordinateEdit("Enlem", intent.getDoubleExtra(PlacePicker.EXTRA_LATITUDE, 0));
        longitudeEdit = coordinateEdit("Boylam", intent.getDoubleExtra(PlacePicker.EXTRA_LONGITUDE, 0));
        layout.addView(latitudeEdit);
        layout.addView(longitudeEdit);

        Button okButton = new Button(this);
        okButton.setText("Tamam");
        okButton.setOnClickListener(v -> returnPoint());
        layout.addView(okButton);

        setContentView(layout);
    }

    private EditText coordinateEdit(String hint, double value) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setText(String.valueOf(value));
        return editText;
    }

    private void returnPoint() {
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(latitudeEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            latitudeEdit.setError("?");
            return;
        }
        try {
            longitude = Double.parseDouble(longitudeEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            longitudeEdit.setError("?");
            return;
        }
        Intent result = new Intent();
        result.putExtra(PlacePicker.ADDRESS_INTENT, new AddressData(latitude, longitude));
        setResult(RESULT_OK, result);
        finish();
    }
}
