/*
 * Base activity that SplashActivity and MainActivity extend; onCreate only calls through to
 * AppCompatActivity.
 */
package com.bribemex.treatments.screens;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
