package com.quaralia.halipratik.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.models.Version;

/**
 * One release note: the version name as a bold blue heading, the comment below it and a grey 2 px
 * divider, padded on all sides by five_dp.
 */
public class VersionListItem extends LinearLayout {

    public VersionListItem(Context context, Version version) {
        super(context);
        init(context, version);
    }

    private void init(Context context, Version version)
    {
        LayoutParams _mainLay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(_mainLay);
        setOrientation(LinearLayout.VERTICAL);

        Resources resources = context.getResources();
        int spacing = resources.getDimensionPixelOffset(R.dimen.five_dp);
        this.setPadding(spacing, spacing, spacing, spacing);

        // Both text views share this one params object, so changing it affects both.
        LayoutParams _textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        _textParams.setMargins(0, spacing, 0, 0);

        LayoutParams _lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        _lineParams.setMargins(0, spacing, 0, 0);

        TextView name = new TextView(context);
        name.setLayoutParams(_textParams);
        name.setTextSize(18);
        name.setTextColor(resources.getColor(R.color.colorBlue));
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setText(version.name);

        TextView comment = new TextView(context);
        comment.setLayoutParams(_textParams);
        comment.setTextSize(15);
        comment.setText(version.comment);

        View line = new View(context);
        line.setBackground(new ColorDrawable(resources.getColor(R.color.colorGrey)));
        line.setLayoutParams(_lineParams);

        addView(name);
        addView(comment);
        addView(line);
    }
}
