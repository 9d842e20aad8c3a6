package com.pelnetec.zurong.rummyroyal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

// Test helper: the stand-in server, a signed-in user of its data, the launcher, and waiting on the app's threads
public class StandIn {
    /**
     * Starting the server is safe to repeat, because start returns early once it has run. An id
     * with no user in the data still signs in: for "7" the stored username is "guest7", the
     * password is "unknown", and the email and mobile are empty.
     */
    public static void signIn(String userId) throws Exception {
        StandInServer.start();
        JsonObject user = StandInServer.user(userId) != null ? StandInServer.user(userId) : new JsonObject();
        JsonObject profile = user.has("profile") ? user.getAsJsonObject("profile") : new JsonObject();
        RuntimeEnvironment.getApplication().getSharedPreferences("RummyStoreLogin", 0).edit()
                .putString("USERID", userId)
                .putString("USERNAME", user.has("username") ? user.get("username").getAsString() : "guest" + userId)
                .putString("PASSWORD", user.has("password") ? user.get("password").getAsString() : "unknown")
                .putString("EMAILID", profile.has("email") ? profile.get("email").getAsString() : "")
                .putString("MOBILENO", profile.has("mobile_no") ? profile.get("mobile_no").getAsString() : "")
                .putBoolean("ISLOGIN", true)
                .apply();
    }

    // Opens the manifest's launcher activity
    public static NewDashboardActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserting the launcher component first means a manifest change fails here, instead of
        // quietly building NewDashboardActivity from an intent that names another activity.
        assertEquals(NewDashboardActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() drives the activity through creation until it is resumed and visible, so its
        // views exist when the activity is returned.
        return Robolectric.buildActivity(NewDashboardActivity.class, launcher).setup().get();
    }

    public static Fragment shown(NewDashboardActivity activity) {
        // Idling first lets pending fragment transactions, such as one posted by a click, run
        // before content_frame is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls on wall-clock time for up to 10 s. Each round costs about 60 ms (a 10 ms sleep
        // plus 50 ms of looper time), and the condition is checked only after an idle.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for the app");
    }

    // Lets the app's network threads answer and the main looper handle what they posted
    public static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Advances the paused main looper's clock by 50 ms and runs every task due within it,
        // including delayed ones posted by background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static boolean called(String call) {
        // Iterating a synchronizedList needs the list's own lock, because server threads add calls
        // while this loop runs.
        synchronized (StandInServer.calls) {
            for (String each : StandInServer.calls) {
                // A substring match, so a test can name a call by any part of its "METHOD
                // host/path params body" text.
                if (each.contains(call)) {
                    return true;
                }
            }
        }
        return false;
    }
}
