/*
 * Shows a message in an alert whose single OK button only closes it; callTipDialog reuses this for
 * the no-connection message.
 */
package com.pelnetec.zurong.rummyroyal.Utility;

import android.app.Activity;
import android.app.AlertDialog;

public class Utility
{
    public static void callDialog(String message, Activity activity)
    {
        // Needs a live Activity rather than an application Context, since the dialog must attach
        // to that Activity's window.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    // The tip shown when the server can't be reached
    public static void callTipDialog(Activity activity)
    {
        callDialog("Sorry,Unable to connect. Please check your internet connection.", activity);
    }
}
