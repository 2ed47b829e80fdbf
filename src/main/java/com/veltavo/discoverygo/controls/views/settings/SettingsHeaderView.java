/*
 * A settings row that shows the title of a SettingsHeaderRow in row_settings_header and reacts to
 * no input. initView must run before setModel, which writes the title without a null check. Models
 * of any other type leave the title unchanged.
 */
package com.veltavo.discoverygo.controls.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.settings.BaseSettingsRow;
import com.veltavo.discoverygo.models.settings.SettingsHeaderRow;
import com.veltavo.dsfgo.R;

/**
 * A settings row that shows a header title
 */
public final class SettingsHeaderView extends SettingsRowView
{
    private String TAG = Logger.getTag(getClass());

    // widgets
    RelativeLayout mContainer;
    TextView       mTitleTextView;

    public SettingsHeaderView(Context context)
    {
        super(context);
    }

    public SettingsHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SettingsHeaderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void initView()
    {
        // inflate the view
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        mContainer = (RelativeLayout) view.findViewById(R.id.container_settings);
        // The title view lives inside the inflated layout, so it is null until initView runs.
        mTitleTextView = (TextView) view.findViewById(R.id.txt_settings_desc);
        // Inflated without a parent, so the layout's root layout attributes are dropped and
        // addView applies default params.
        addView(view);
    }

    @Override
    public final void setModel(final BaseSettingsRow model)
    {
        if (model instanceof SettingsHeaderRow)
        {
            mTitleTextView.setText(model.getTitle());
        }
        else
        {
            new StringBuilder("setting model of type: ").append(model.getClass().getSimpleName()).append("; expecting: ")
                    .append(SettingsHeaderRow.class.getSimpleName());
            Logger.debug();
        }
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.row_settings_header;
    }
}
