// Stand-in for com.sucho.placepicker.MapType of the PlacePicker library (no registry serves it).
// Only the value the app passes is declared.
package com.sucho.placepicker;

public enum MapType {
    NORMAL
}
