package com.pelnetec.zurong.rummyroyal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

// The start, not a test: opens the launcher under Robolectric for a signed-in user of the stand-in's data, lets it
// run against the stand-in server for a few seconds, then prints what the screen shows and the calls answered.
// mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        StandIn.signIn("1");
        NewDashboardActivity activity = StandIn.launch();
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; ) {
            StandIn.idle();
        }
        System.out.println("The screen shows:");
        print(activity.getWindow().getDecorView());
        System.out.println("The stand-in server answered:");
        synchronized (StandInServer.calls) {
            for (String call : StandInServer.calls) {
                System.out.println("  " + call);
            }
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
