/*
 * Sets up a navigation bar with a back button, a right button labelled text_submit and a visible
 * rightMore control.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.view.View;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;

public class CancelGoodsActivity extends BaseActivity implements View.OnClickListener
{
    private View backUp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_cancel_goods);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView()
    {
        setNavTitle(R.string.text_back_bills);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the back button is matched; a click on rightMore reaches no case, and rightBtn gets
        // no listener here.
        switch (v.getId())
        {
            case R.id.navbar_back_btn:
                // Closes the screen, followed directly by the right-push animation.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
}
