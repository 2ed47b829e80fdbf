/*
 * A settings row that inflates row_settings_button, shows the model's title and sends taps on the
 * whole row to the click listener of a SettingsButtonRow model. initView must run before setModel,
 * because setModel attaches its listener to mView without a null check, while setTitle quietly
 * skips a missing text view. Models of any other type leave the row unchanged.
 */
package com.veltavo.discoverygo.controls.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.settings.BaseSettingsRow;
import com.veltavo.discoverygo.models.settings.SettingsButtonRow;
import com.veltavo.dsfgo.R;

public class SettingsButtonView extends SettingsRowView
{
    private static final String TAG = Logger.getTag(SettingsButtonView.class);

    // widgets
    View mView;
    TextView mTitleTextView;

    public SettingsButtonView(Context context)
    {
        super(context);
    }

    public SettingsButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SettingsButtonView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void initView()
    {
        // inflate the view
        mView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        // May be null if the layout lacks this id; setTitle checks for that.
        mTitleTextView = (TextView) mView.findViewById(R.id.txt_settings_desc);
        // The layout was inflated without a parent, so its root layout attributes are dropped and
        // addView gives it default layout params.
        addView(mView);
    }

    @Override
    public void setModel(final BaseSettingsRow model)
    {
        if (model instanceof SettingsButtonRow)
        {
            setTitle(model.getTitle());
            // The model's listener is fetched at tap time and receives this row view rather than
            // mView; binding a new model replaces the previous listener.
            mView.setOnClickListener(new OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            ((SettingsButtonRow) model).getClickListener().onClick(SettingsButtonView.this);
                                        }
                                    }
            );
        }
        else
        {
            new StringBuilder("setting model of type: ").append(model.getClass().getSimpleName()).append("; expecting: ")
                    .append(SettingsButtonRow.class.getSimpleName());
            Logger.debug();
        }
    }

    public void setTitle(String title)
    {
        if (mTitleTextView != null)
        {
            mTitleTextView.setText(title);
        }
    }

    /**
     * <p>This method returns the layout ID for the layout to be inflated</p>
     *
     * @return -- current layout
     */
    @Override
    public int getLayoutId()
    {
        return R.layout.row_settings_button;
    }
}
