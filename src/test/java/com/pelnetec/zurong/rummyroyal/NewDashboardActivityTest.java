/*
 * Robolectric tests of the main dashboard, run against StandInServer. They cover the account
 * refresh and login records on start, the refresh stopping once the activity is destroyed, and
 * routing through the bottom tabs and the drawer. They also cover logout that depends on the
 * server's answer, the exit dialog, returning to a table left mid-game, and Firebase registration
 * and pushes. Most tests call signIn and then launch; the lifecycle test builds its controller
 * itself. Server work is asynchronous, so those checks wait through waitFor and read recorded
 * requests through called. Static Constants fields outlive each test, so the table test resets
 * them before use.
 */
package com.pelnetec.zurong.rummyroyal;

import static com.pelnetec.zurong.rummyroyal.StandIn.called;
import static com.pelnetec.zurong.rummyroyal.StandIn.idle;
import static com.pelnetec.zurong.rummyroyal.StandIn.launch;
import static com.pelnetec.zurong.rummyroyal.StandIn.shown;
import static com.pelnetec.zurong.rummyroyal.StandIn.signIn;
import static com.pelnetec.zurong.rummyroyal.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnetec.zurong.rummyroyal.CashGame.Activity.CashPlayerBaseActivity;
import com.pelnetec.zurong.rummyroyal.CashGame.Fragments.CashPointRummyGameSelectFragment;
import com.pelnetec.zurong.rummyroyal.Constants.Constants;
import com.pelnetec.zurong.rummyroyal.Fragments.AddCashFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.LobyFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.MyAccountFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.MyProfileFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.PromotionsFragment;
import com.pelnetec.zurong.rummyroyal.FreeGame.Activity.FreePlayerBaseActivity;
import com.pelnetec.zurong.rummyroyal.FreeGame.Fragments.FreePointRummyGameSelectFragment;
import com.pelnetec.zurong.rummyroyal.GetterSetter.MultiTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewDashboardActivityTest {

    private static String text(NewDashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensForSignedInUserAndRefreshesTheAccount() throws Exception {
        signIn("1");
        NewDashboardActivity activity = launch();

        // The refer tab's label shows the signed-in username, ravi for user 1.
        assertEquals("ravi", text(activity, R.id.txtReferEarn));
        // The player count varies, so only its 500..1000 range is checked, after stripping the
        // label prefix.
        int online = Integer.parseInt(text(activity, R.id.txtOnlinePlayer).replace("Online Player ", ""));
        assertTrue(online >= 500 && online <= 1000);
        assertTrue(shown(activity) instanceof LobyFragment);
        SharedPreferences prefs = activity.getSharedPreferences("RummyStoreLogin", 0);
        // Balances land in the RummyStoreLogin preferences. The same wait covers the logo fetch,
        // the online-player calls and the login-history insert, whose match stops at ip=.
        waitFor(() -> "750.00".equals(prefs.getString("REAL_CHIPS", null)) && called("/images/logo.png")
                && called("insert_login_history.php {city=, country=, email=ravi@mail.example, ip=")
                && called("insert_online_player.php") && called("online_players.php"));
        assertEquals("5000", prefs.getString("PLAY_CHIPS", null));
        assertEquals("320.00", prefs.getString("REDEEM_BAL", null));
        // The password goes in the request's body, not in its URL
        assertTrue(called("POST localhost/user_details.php {password=ravi@123, username=ravi}"));
    }

    @Test
    public void closedDashboardStopsRefreshing() throws Exception {
        signIn("3");
        // Built by hand rather than through launch, so the test holds the controller it needs to
        // pause, stop and destroy the activity.
        ActivityController<NewDashboardActivity> dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup();
        // username=guest3 marks this activity's requests apart from those of other users.
        waitFor(() -> called("username=guest3"));
        dashboard.pause().stop().destroy();
        // Calls made before destroy are dropped, so the final check sees only requests sent
        // afterwards.
        StandInServer.calls.removeIf(call -> call.contains("username=guest3"));
        // About 5.5 seconds of idling lets any refresh still scheduled come due; none may reach
        // the server.
        for (long end = System.currentTimeMillis() + 5500; System.currentTimeMillis() < end; ) {
            idle();
        }
        assertFalse(called("username=guest3"));
    }

    @Test
    public void bottomTabsSwapTheFragmentAndTurnTheirTabRed() throws Exception {
        signIn("1");
        NewDashboardActivity activity = launch();
        // The arrays line up by index: tab, label, icon, plain and red drawables, and the fragment
        // shown. The Refer tab opens MyProfileFragment.
        int[] tabs = {R.id.promotionsLinear, R.id.addCashLinear, R.id.lobbyLinear, R.id.referLinear};
        int[] texts = {R.id.txtPromotion, R.id.txtAddCash, R.id.txtLobby, R.id.txtReferEarn};
        int[] images = {R.id.imgPromotion, R.id.imgAddCash, R.id.imgLobby, R.id.imgReferEarn};
        int[][] drawables = {{R.drawable.promotion, R.drawable.promotion_red}, {R.drawable.rupee_black, R.drawable.rupee_red},
                {R.drawable.loby, R.drawable.loby_red}, {R.drawable.refer_black, R.drawable.refer_red}};
        Class<?>[] fragments = {PromotionsFragment.class, AddCashFragment.class, LobyFragment.class, MyProfileFragment.class};
        int red = activity.getResources().getColor(R.color.firebrick);
        int black = activity.getResources().getColor(R.color.black);

        for (int tab = 0; tab < tabs.length; tab++) {
            activity.findViewById(tabs[tab]).performClick();
            assertEquals(fragments[tab], shown(activity).getClass());
            // After each click only the chosen tab is firebrick, in text and icon; every other tab
            // is black with its plain drawable.
            for (int other = 0; other < tabs.length; other++) {
                boolean chosen = other == tab;
                assertEquals(chosen ? red : black, ((TextView) activity.findViewById(texts[other])).getCurrentTextColor());
                ImageView image = activity.findViewById(images[other]);
                assertEquals(drawables[other][chosen ? 1 : 0], shadowOf(image.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void drawerMenuOpensFragmentsActivitiesAndPages() throws Exception {
        signIn("1");
        NewDashboardActivity activity = launch();
        ExpandableListView menu = activity.findViewById(R.id.left_drawer);
        // A group's children can be clicked only while that group is expanded.
        menu.expandGroup(0);

        // performItemClick takes a flat position that counts group headers and visible children
        // together. With group 0 expanded at the top, child (0,0) is at 1 and child (0,3) is at 4.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertEquals(MyAccountFragment.class, shown(activity).getClass());
        // Child 3 starts an activity instead of swapping the fragment.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3)), 3);
        assertEquals(UpdateKycActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Group 6 acts on expansion alone, with no child click, by starting the terms page.
        menu.expandGroup(6);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), terms.getComponent().getClassName());
        // The intent is replayed into a real PrivacyPolicyActivity to read which URL its WebView
        // loads; the WebView is the content root's first child.
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, terms).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.cardsite.example/termsconditions.php", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsTheUserOnlyWhenTheServerAgrees() throws Exception {
        signIn("1");
        NewDashboardActivity activity = launch();
        ((ExpandableListView) activity.findViewById(R.id.left_drawer)).expandGroup(8);
        // Group 8 logs out when expanded. What follows depends on the server's answer, so the test
        // waits for finish.
        waitFor(() -> activity.isFinishing());
        assertTrue(called("update_login_history.php {platform=unknown, user_id=1}"));
        assertEquals(LoginScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.getSharedPreferences("RummyStoreLogin", 0).getAll().isEmpty());

        // User 999 is unknown to the server, so logout is refused. The dialog closes, but the
        // activity stays, nothing starts and ISLOGIN stays set.
        signIn("999");
        NewDashboardActivity unknown = launch();
        ((ExpandableListView) unknown.findViewById(R.id.left_drawer)).expandGroup(8);
        waitFor(() -> !unknown.pd.isShowing());
        assertFalse(unknown.isFinishing());
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertTrue(unknown.getSharedPreferences("RummyStoreLogin", 0).getBoolean("ISLOGIN", false));
    }

    @Test
    public void backOnTheMainPageAsksBeforeClosing() throws Exception {
        signIn("1");
        NewDashboardActivity activity = launch();

        // On the main page, Back opens a confirm dialog instead of closing, and No only dismisses
        // it.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) dialog.findViewById(R.id.txtDialogMessage)).getText().toString());
        dialog.findViewById(R.id.btnDialogNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogYes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftTableReopensAndItsResultShowsTheGameSelection() throws Exception {
        signIn("1");
        // Each row holds the table type, the activity that type reopens, and the game-select
        // fragment its result shows.
        Object[][] games = {{"Free Game", FreePlayerBaseActivity.class, FreePointRummyGameSelectFragment.class},
                {"Cash Game", CashPlayerBaseActivity.class, CashPointRummyGameSelectFragment.class}};
        for (Object[] game : games) {
            MultiTable table = new MultiTable();
            table.table_type = (String) game[0];
            table.table_id = "7";
            table.table_name = "Table 7";
            table.table_min_entry = "10";
            table.poolamount = "80";
            // number_of_table_joined and player_left are static, so each round resets them to hold
            // just this table.
            Constants.number_of_table_joined.clear();
            Constants.number_of_table_joined.add(table);
            Constants.player_left = true;

            // With player_left set, launching the dashboard reopens the joined table for a result,
            // passing its id, name, minimum entry and pool as extras.
            NewDashboardActivity activity = launch();
            Intent reopened = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(((Class<?>) game[1]).getName(), reopened.getComponent().getClassName());
            assertEquals("7", reopened.getStringExtra("Group_Id"));
            assertEquals("Table 7", reopened.getStringExtra("Table_Name"));
            assertEquals("10", reopened.getStringExtra("Min_Table_Value"));
            assertEquals("80", reopened.getStringExtra("Pool_Amount"));
            // The flag is cleared once the table has been reopened.
            assertFalse(Constants.player_left);

            // The table activity is really run and finished, so its own result code, 1 for free
            // and 2 for cash, is what the dashboard receives.
            ActivityController<?> played = Robolectric.buildActivity((Class<? extends android.app.Activity>) game[1], reopened).setup();
            played.get().finish();
            shadowOf(activity).receiveResult(reopened, shadowOf(played.get()).getResultCode(), null);
            // Result 1 brings up FreePointRummyGameSelectFragment and result 2
            // CashPointRummyGameSelectFragment.
            assertEquals(game[2], shown(activity).getClass());
        }
    }

    @Test
    public void firebaseRegIdIsSentAndPushesAreShown() throws Exception {
        signIn("1");
        // The regId is stored in ah_firebase before launch, so the dashboard finds it on start and
        // sends it with the user id.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).edit().putString("regId", "reg-42").apply();
        NewDashboardActivity activity = launch();
        waitFor(() -> called("update_firebase_regId.php {regId=reg-42, userId=1}"));

        // setPackage limits the pushNotification broadcast to this app; the dashboard turns its
        // message extra into a prefixed toast.
        activity.sendBroadcast(new Intent("pushNotification").putExtra("message", "Table 7 starts").setPackage(activity.getPackageName()));
        // idle lets the receiver run before the toast is read.
        idle();
        assertEquals("Push notification: Table 7 starts", ShadowToast.getTextOfLatestToast());
    }
}
