package com.pelnetec.zurong.rummyroyal.CashGame.Activity;

import android.os.Bundle;

import com.pelnetec.zurong.rummyroyal.FreeGame.Activity.FreePlayerBaseActivity;

// The cash game table named by its extras: a table screen like the free one, but leaving it hands back 2.
public class CashPlayerBaseActivity extends FreePlayerBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(2);
    }
}
