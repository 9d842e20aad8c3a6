/*
 * Adds nothing to AppCompatActivity: no layout and no lifecycle code.
 */
package com.pelnetec.zurong.rummyroyal;

import androidx.appcompat.app.AppCompatActivity;

public class LoginScreenActivity extends AppCompatActivity
{
}
