/*
 * Only sets its layout; the click handler has an empty body, so registering this activity as a
 * listener has no effect.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.view.View;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;

public class BarCodeCaptureActivity extends BaseActivity implements View.OnClickListener
{
    private View backUp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_barcodecapture);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
    }
}
