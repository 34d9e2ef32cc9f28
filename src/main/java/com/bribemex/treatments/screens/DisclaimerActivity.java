/*
 * Shows the disclaimer layout and ends on the first tap of either button, handing the choice back
 * to the activity that started it.
 */
package com.bribemex.treatments.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bribemex.treatments.R;

/**
 * Shown on first run; returns RESULT_OK with arg_agreed_discl telling whether the user agreed.
 */
public class DisclaimerActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        findViewById(R.id.disclaimer_btn_agree).setOnClickListener(this);
        findViewById(R.id.disclaimer_btn_decline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent result = new Intent();
        // True only for the agree button; the decline button, or any other view given to this
        // listener, reports false.
        result.putExtra("arg_agreed_discl", v.getId() == R.id.disclaimer_btn_agree);
        // RESULT_OK for both answers, so the caller must read the extra to learn the choice.
        setResult(RESULT_OK, result);
        finish();
    }
}
