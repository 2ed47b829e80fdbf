package com.veltavo.discoverygo.controls.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.veltavo.discoverygo.models.settings.BaseSettingsRow;

/**
 * The view of one settings row: it inflates its layout when created, then binds its row model.
 */
public abstract class SettingsRowView extends FrameLayout {

    public SettingsRowView(Context context) {
        super(context);
        initView();
    }

    public SettingsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SettingsRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public abstract void initView();

    public abstract void setModel(BaseSettingsRow model);

    public abstract int getLayoutId();
}
