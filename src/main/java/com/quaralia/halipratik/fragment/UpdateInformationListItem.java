/*
 * Builds, in code, a vertical list row for one UpdateInformation: its head in bold blue 18sp text
 * above its comment in 15sp text, padded and spaced by the five_dp dimension.
 */
package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.models.UpdateInformation;

public class UpdateInformationListItem extends LinearLayout {

    public UpdateInformationListItem(Context context, UpdateInformation information) {
        super(context);
        init(context, information);
    }

    private void init(Context context, UpdateInformation information)
    {
        LayoutParams _mainLay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(_mainLay);
        setOrientation(LinearLayout.VERTICAL);

        Resources resources = context.getResources();
        // getDimensionPixelOffset converts the dimension to whole pixels by truncating it.
        int spacing = resources.getDimensionPixelOffset(R.dimen.five_dp);
        this.setPadding(spacing, spacing, spacing, spacing);

        // The same LayoutParams object is given to both text views, so changing it later would
        // affect both.
        LayoutParams _textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        _textParams.setMargins(0, spacing, 0, 0);

        LayoutParams _lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        _lineParams.setMargins(0, spacing, 0, 0);

        TextView head = new TextView(context);
        head.setLayoutParams(_textParams);
        // setTextSize with one argument takes scaled pixels (sp), so the user's font-size setting
        // also applies.
        head.setTextSize(18);
        head.setTextColor(resources.getColor(R.color.colorBlue));
        head.setTypeface(Typeface.DEFAULT_BOLD);
        head.setText(information.head);

        TextView comment = new TextView(context);
        comment.setLayoutParams(_textParams);
        comment.setTextSize(15);
        comment.setText(information.comment);

        addView(head);
        addView(comment);
    }
}
