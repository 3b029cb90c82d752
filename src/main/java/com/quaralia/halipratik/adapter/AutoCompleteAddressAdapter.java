/*
 * Array adapter for an autocomplete field that narrows a list of place strings as the user types.
 * The filter always searches a private copy of the full list taken at construction. It then
 * replaces the adapter's displayed items with the matches, keeping the original order. Each row is
 * inflated from custom_item and shows the string in its text view.
 */
package com.quaralia.halipratik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.quaralia.halipratik.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAddressAdapter extends ArrayAdapter<String> {

    /**
     * A copy is needed because ArrayAdapter keeps the passed list as its backing store, and
     * publishResults clears it; without the copy, later searches would see only the previous
     * matches.
     */
    private List<String> allPlacesList;
    /**
     * Rebuilt from scratch on every filter pass and handed to publishResults through
     * FilterResults.
     */
    private List<String> filteredPlacesList;

    public AutoCompleteAddressAdapter(Context context, List<String> allPlacesList) {
        super(context, 0, allPlacesList);
        this.allPlacesList = new ArrayList<>(allPlacesList);
    }

    @Override
    public Filter getFilter() {
        return placeFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_item, parent, false);
        }
        TextView txt = convertView.findViewById(R.id.text);
        String item = getItem(position);
        // Text is set only for non-null, non-empty items.
        if (item != null) {
            if (!item.isEmpty()) {
                txt.setText(item);
            }
        }
        return convertView;
    }

    private Filter placeFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            filteredPlacesList = new ArrayList<>();
            // A null or empty constraint restores every place.
            if (constraint == null || constraint.length() == 0) {
                filteredPlacesList.addAll(allPlacesList);
            } else {
                // Matching is a case-insensitive substring test after trimming; for example, " ank
                // " becomes "ank" and matches "Ankara".
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (String item : allPlacesList) {
                    if (item.toLowerCase().contains(filterPattern)) {
                        filteredPlacesList.add(item);
                    }
                }
            }
            results.values = filteredPlacesList;
            results.count = filteredPlacesList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed items are replaced with the filter result and the view is told to
            // redraw.
            clear();
            addAll((List) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // A chosen suggestion is put into the text field exactly as listed.
            return (String) resultValue;
        }
    };
}
