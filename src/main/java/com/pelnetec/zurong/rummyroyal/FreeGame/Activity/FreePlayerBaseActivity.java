package com.pelnetec.zurong.rummyroyal.FreeGame.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// A game table screen, named by its extras; the game itself is played on the server. Leaving it hands back 1.
public class FreePlayerBaseActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView txtTableName = new TextView(this);
        txtTableName.setText(getIntent().getStringExtra("Table_Name"));
        setContentView(txtTableName);
        setResult(1);
    }
}
