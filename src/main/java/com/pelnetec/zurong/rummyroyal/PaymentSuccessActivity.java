/*
 * Lists a payment's fields, taken from its intent extras, as one "NAME: value" line each in a
 * single TextView.
 */
package com.pelnetec.zurong.rummyroyal;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// Shows the transaction it is handed
public class PaymentSuccessActivity extends AppCompatActivity
{
    /**
     * These names are the extra keys the caller must set; their order here is the line order
     * shown.
     */
    private static final String[] FIELDS = {"STATUS", "TXNID", "ORDERID", "TXNAMOUNT", "TXNDATE", "PAYMENTMODE", "COUPONCODE", "COUPONAMOUNT"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StringBuilder builder = new StringBuilder();
        for (String field : FIELDS)
        {
            // A missing extra prints as "null", because StringBuilder.append writes that word for
            // a null String.
            builder.append(field).append(": ").append(getIntent().getStringExtra(field)).append("\n");
        }
        TextView txtTransaction = new TextView(this);
        txtTransaction.setText(builder.toString());
        setContentView(txtTransaction);
    }
}
