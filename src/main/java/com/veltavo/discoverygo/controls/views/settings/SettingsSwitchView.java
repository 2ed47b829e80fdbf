/*
 * A settings row that binds a SettingsSwitchRow to a titled switch: the checked state comes from
 * the model, and user taps are reported to the model's checked-change listener. initView must run
 * before setModel, which uses both widgets without null checks. Models of any other type leave the
 * row unchanged.
 */
package com.veltavo.discoverygo.controls.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.ThemeColors;
import com.veltavo.discoverygo.models.settings.BaseSettingsRow;
import com.veltavo.discoverygo.models.settings.SettingsButtonRow;
import com.veltavo.discoverygo.models.settings.SettingsSwitchRow;
import com.veltavo.dsfgo.R;

public class SettingsSwitchView extends SettingsRowView
{
    private static final String           TAG = Logger.getTag(SettingsSwitchView.class);
    private             TextView          mTitleTextView;
    private             Switch            mSettingSwitch;
    /**
     * Saved from whichever constructor ran and passed to ThemeColors when styling a checked
     * switch.
     */
    private Context mContext;

    public SettingsSwitchView(Context context)
    {
        super(context);
        mContext = context;
    }

    public SettingsSwitchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public SettingsSwitchView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public final void initView()
    {
        // Inflate the view
        final View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        mTitleTextView = (TextView) view.findViewById(R.id.txt_settings_desc);
        mSettingSwitch = (Switch) view.findViewById(R.id.switch_settings);
        addView(view);
    }

    @Override
    public void setModel(final BaseSettingsRow model)
    {
        if (model instanceof SettingsSwitchRow)
        {
            final SettingsSwitchRow switchRow = (SettingsSwitchRow) model;
            mTitleTextView.setText(switchRow.getTitle());
            // A click listener rather than a checked-change listener is used, so this programmatic
            // setChecked never reaches the model; only user taps do.
            mSettingSwitch.setChecked(switchRow.isChecked());
            if (mSettingSwitch.isChecked())
            {
                // Styling is applied only when the row is checked at bind time; unchecked rows and
                // later taps are not restyled here.
                ThemeColors.styleSwitch(mContext, mSettingSwitch);
            }
            mSettingSwitch.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // The switch has already toggled when onClick runs, so isChecked gives the new
                    // state, e.g. tapping an off switch reports true.
                    switchRow.getCheckedChangeListener().onCheckedChanged(mSettingSwitch, mSettingSwitch.isChecked());
                }
            });
        }
        else
        {
            new StringBuilder("setting model of type: ").append(model.getClass().getSimpleName()).append("; expecting: ")
                    .append(SettingsButtonRow.class.getSimpleName());
            Logger.debug();
        }
    }

    /**
     * <p>This method returns the layout ID for the layout to be inflated</p>
     * @return - current layout
     */
    @Override
    public int getLayoutId()
    {
        return R.layout.row_settings_switch;
    }
}
