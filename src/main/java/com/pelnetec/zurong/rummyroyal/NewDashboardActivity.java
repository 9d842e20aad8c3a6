/*
 * Runs the main screen after login: a full-screen activity with a bottom row of four tabs, a side
 * drawer built from an expandable list, and a content frame whose fragment is swapped by tab taps
 * and drawer picks. onCreate must call init before initCall, since initCall opens the preferences
 * and builds the drawer data that the adapter and later steps read. A timer fires every five
 * seconds from a background thread. Each tick re-posts the saved username and password to refresh
 * account balances into the "RummyStoreLogin" preferences, fetches the server's online count, and
 * drifts the online number shown on screen. Logout, push-token updates and reopening a game table
 * after the player left it are handled through the drawer, the broadcast receiver, onResume and
 * onActivityResult.
 */
package com.pelnetec.zurong.rummyroyal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.pelnetec.zurong.rummyroyal.Adapters.ExpandableListAdapter;
import com.pelnetec.zurong.rummyroyal.CashGame.Activity.CashPlayerBaseActivity;
import com.pelnetec.zurong.rummyroyal.CashGame.Fragments.CashPointRummyGameSelectFragment;
import com.pelnetec.zurong.rummyroyal.Constants.Constants;
import com.pelnetec.zurong.rummyroyal.Fragments.AddCashFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.BankDetailFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.ChangePasswordFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.HelpFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.LobyFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.MyAccountFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.MyProfileFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.MyWithdrawalsFragment;
import com.pelnetec.zurong.rummyroyal.Fragments.PromotionsFragment;
import com.pelnetec.zurong.rummyroyal.FreeGame.Activity.FreePlayerBaseActivity;
import com.pelnetec.zurong.rummyroyal.FreeGame.Fragments.FreePointRummyGameSelectFragment;
import com.pelnetec.zurong.rummyroyal.GetterSetter.MultiTable;
import com.pelnetec.zurong.rummyroyal.Utility.Utility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDashboardActivity extends AppCompatActivity
{
    /**
     * Tag used by the Log calls that report the push registration id.
     */
    private static final String TAG = NewDashboardActivity.class.getSimpleName();
    /**
     * Loaded from preferences in onCreate after initCall. They are then sent as request parameters
     * by the login-history, push-token and message-count calls.
     */
    String email, username, userId ;
    TextView txtPromotion, txtAddCash, txtLobby, txtReferEarn, txtOnlinePlayer;
    LinearLayout lobbyLinear, addCashLinear, promotionsLinear, referLinear;
    private static final int LOCATION_PERMISSION_CODE = 124;
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    LocationManager locationManager;
    ProgressDialog pd;
    DrawerLayout mDrawerLayout;
    /**
     * Child lists are keyed by header text, so every header string must be distinct; a repeated
     * header would overwrite the earlier group's children in this map.
     */
    HashMap<String, List<String>> listDataChild;
    /**
     * Opened in initCall on the "RummyStoreLogin" file. The timer task and the response handlers
     * read or write it, so it must be set before the timer starts.
     */
    SharedPreferences preferences;
    ImageView imgPromotion, imgAddCash, imgLobby, imgReferEarn, notificationImg, img_logo, menuLinear;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * The online-player number shown on screen. It is seeded between 500 and 1000 in onCreate,
     * changed on the timer thread and read on the UI thread.
     */
    int random = 0;
    /**
     * ip and serialNo are filled in onCreate before insertLoginHistory runs. city, state and
     * country are still empty strings at that point, so they are sent empty.
     */
    String serialNo = "", ip = "", city = "", state = "", country = "";
    /**
     * Taken from the "LoginAs" intent extra; the value "SocialLogin" makes initCall open the
     * profile screen instead of leaving the lobby shown.
     */
    String loginAs = "";
    /**
     * Set to true only when the login-history insert answers with status "True".
     */
    boolean isLoginInsert = false;
    /**
     * Runs the periodic refresh task on its own thread, which is why that task may use blocking
     * HTTP calls; it is cancelled in onDestroy.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws because
        // content has already been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_dashboard);

        // getExtras() is null when the activity starts without extras; loginAs then stays "", so
        // the check in initCall cannot hit null.
        Intent intent = getIntent();
        if (intent.getExtras() != null)
        {
            loginAs = intent.getExtras().getString("LoginAs", "");
        }

        // init binds the views, and initCall then fills preferences, listDataHeader and
        // listDataChild. Reversing these calls, or building the adapter before them, would leave
        // those fields null.
        init();
        // While this shared flag is true, onBackPressed shows the exit dialog instead of popping
        // the back stack.
        Constants.is_main_page_visible = true;
        initCall();

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            // Returning false leaves the click unconsumed so the list's default handling still
            // runs after the fragment switch.
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id)
            {
                selectFragment(groupPosition, childPosition);
                return false;
            }
        });

        // Group 0 (My Account) only opens to show its nine children. Expanding any other group
        // acts at once, as if its first child were tapped, calling selectFragment(group, 0).
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            public void onGroupExpand(int groupPosition)
            {
                if (groupPosition != 0)
                {
                    selectFragment(groupPosition, 0);
                }
            }
        });

        username = preferences.getString("USERNAME", "");
        userId = preferences.getString("USERID", "");
        email  = preferences.getString("EMAILID", "");

        // The fourth tab's label shows the saved username; it keeps its layout text when no
        // username is stored.
        if (!TextUtils.isEmpty(username))
        {
            txtReferEarn.setText(username);
        }

        Random rand = new Random();
        // nextInt(501) returns 0 to 500, so the start value lies in 500..1000; for example, a draw
        // of 0 gives 500 and a draw of 500 gives 1000.
        random = rand.nextInt((1000 - 500) + 1) + 500;
        txtOnlinePlayer.setText("Online Player " + random);

        timer = new Timer();
        final TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // The preferences are re-read on every tick, so once logout clears them ISLOGIN
                // reads false and the tick does nothing further.
                String username = preferences.getString("USERNAME", "");
                String password = preferences.getString("PASSWORD", "");
                boolean isLogin = preferences.getBoolean("ISLOGIN", false);

                if (isLogin)
                {
                    // invokeUserLogin and getOnlinePlayer use SyncHttpClient, which blocks this
                    // timer thread until each response arrives. The two requests therefore run one
                    // after the other before the number is changed.
                    RequestParams params = new RequestParams();
                    params.put("username", username);
                    params.put("password", password);
                    invokeUserLogin(params);
                    getOnlinePlayer();

                    Random rand = new Random();
                    // nextInt(41) gives 0..40, shifted by -20 to give a step between -20 and +20.
                    int x = rand.nextInt((20 - (-20)) + 1) + (-20);

                    int generateRand = random + x;

                    // A step that reaches 1000 or more is reflected downwards, since random + x -
                    // 2x equals random - x. Example: 990 with x = 15 gives 1005, which becomes
                    // 1005 - 30 = 975. No lower bound is applied.
                    if (generateRand >= 1000)
                    {
                        generateRand = generateRand - x - x;
                    }
                    random = generateRand;

                    // The label is a view, so it must be changed on the main thread rather than
                    // the timer thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            txtOnlinePlayer.setText("Online Player " + random);
                        }
                    });
                }
            }
        };
        // Sent once, before the first tick; only the request matters, since no value from the
        // reply is kept.
        insertOnlinePlayer();
        // A delay of 0 makes the first tick run immediately; later ticks follow every 5000 ms.
        timer.schedule(task, 0, 5000);

        // Each tab replaces the content frame and pushes a back-stack entry named after the
        // fragment class. It then recolours all four tabs so only the chosen one is firebrick; the
        // other three handlers follow the same pattern.
        promotionsLinear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment promotionsFragment = new PromotionsFragment();
                String backStateName = promotionsFragment.getClass().getName();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, promotionsFragment).addToBackStack(backStateName).commit();

                imgPromotion.setImageResource(R.drawable.promotion_red);
                txtPromotion.setTextColor(getApplicationContext().getResources().getColor(R.color.firebrick));

                imgAddCash.setImageResource(R.drawable.rupee_black);
                txtAddCash.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgLobby.setImageResource(R.drawable.loby);
                txtLobby.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgReferEarn.setImageResource(R.drawable.refer_black);
                txtReferEarn.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
            }
        });

        addCashLinear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment addCashFragment = AddCashFragment.createFragment();
                String backStateName = addCashFragment.getClass().getName();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, addCashFragment).addToBackStack(backStateName).commit();

                imgPromotion.setImageResource(R.drawable.promotion);
                txtPromotion.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgAddCash.setImageResource(R.drawable.rupee_red);
                txtAddCash.setTextColor(getApplicationContext().getResources().getColor(R.color.firebrick));

                imgLobby.setImageResource(R.drawable.loby);
                txtLobby.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgReferEarn.setImageResource(R.drawable.refer_black);
                txtReferEarn.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
            }
        });

        lobbyLinear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment lobbyFragment = new LobyFragment();
                String backStateName = lobbyFragment.getClass().getName();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, lobbyFragment).addToBackStack(backStateName).commit();

                imgPromotion.setImageResource(R.drawable.promotion);
                txtPromotion.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgAddCash.setImageResource(R.drawable.rupee_black);
                txtAddCash.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgLobby.setImageResource(R.drawable.loby_red);
                txtLobby.setTextColor(getApplicationContext().getResources().getColor(R.color.firebrick));

                imgReferEarn.setImageResource(R.drawable.refer_black);
                txtReferEarn.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
            }
        });

        // The tab labelled with the username opens the profile fragment.
        referLinear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment myProfileFragment = new MyProfileFragment();
                String backStateName = myProfileFragment.getClass().getName();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myProfileFragment).addToBackStack(backStateName).commit();

                imgPromotion.setImageResource(R.drawable.promotion);
                txtPromotion.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgAddCash.setImageResource(R.drawable.rupee_black);
                txtAddCash.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgLobby.setImageResource(R.drawable.loby);
                txtLobby.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgReferEarn.setImageResource(R.drawable.refer_red);
                txtReferEarn.setTextColor(getApplicationContext().getResources().getColor(R.color.firebrick));
            }
        });

        // The expandable list is itself the drawer child. bringToFront and requestLayout keep it
        // drawn above the content frame once it is open.
        menuLinear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDrawerLayout.openDrawer(expListView);
                expListView.bringToFront();
                mDrawerLayout.requestLayout();
            }
        });


        notificationImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent notifyIntent = new Intent(NewDashboardActivity.this, NotificationActivity.class);
                startActivity(notifyIntent);
            }
        });

        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ip = Formatter.formatIpAddress(wifiMgr.getConnectionInfo().getIpAddress());

        // serialNo must be ready before insertLoginHistory here and before updateLoginHistory at
        // logout, since both send it as "platform"; it may be null.
        serialNo = getSerialNumber();
        insertLoginHistory();

        // Handles two actions: "registrationComplete" re-sends the stored push token, and
        // "pushNotification" shows the message extra as a toast. It is registered in onResume and
        // removed in onPause, so it only receives while this screen is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals("registrationComplete"))
                {
                    displayFirebaseRegId();
                }
                else if (intent.getAction().equals("pushNotification"))
                {
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };
        // Sends any token already stored, covering a registration that finished before this
        // activity existed.
        displayFirebaseRegId();
    }

    /**
     * Reads "regId" from the "ah_firebase" preferences. A null or empty id is only logged; any
     * other id is sent to the server.
     */
    private void displayFirebaseRegId()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", 0);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);

        if (!TextUtils.isEmpty(regId))
            updateFirebaseRegId(regId);
        else
            Log.e(TAG, "Firebase reg id: Not Registered");
    }

    /**
     * Sends userId and the token as GET parameters. A successful reply is parsed but changes
     * nothing here, and a network failure shows Utility.callTipDialog.
     */
    private void updateFirebaseRegId(String regId)
    {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("regId", regId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.BASE_URL + "update_firebase_regId.php?", params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String response = new String(responseBody);
                    Log.e("Response", response);
                    JSONObject mainObj = new JSONObject(response);
                    if (mainObj.optString("status").equals("True"))
                    {
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                Utility.callTipDialog(NewDashboardActivity.this);
            }
        });
    }

    /**
     * Records this login on the server with the user's identity, a fixed os value of "Android",
     * the Wi-Fi IP and the device serial as "platform".
     */
    private void insertLoginHistory()
    {
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("email", email);
        params.put("username", username);
        params.put("os", "Android");
        params.put("ip", ip);
        params.put("city", city);
        params.put("region", state);
        params.put("country", country);
        params.put("platform", serialNo);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.BASE_URL + "insert_login_history.php?", params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String response = new String(responseBody);
                    Log.e("Response", response);
                    JSONObject mainObj = new JSONObject(response);
                    // The status must be exactly "True", case included, for isLoginInsert to
                    // become true.
                    if (mainObj.optString("status").equals("True"))
                    {
                        isLoginInsert = true;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                Utility.callTipDialog(NewDashboardActivity.this);
            }
        });

    }

    /**
     * Because SyncHttpClient runs the request on the calling thread, this may only be called off
     * the main thread, as the timer task does.
     */
    private void invokeUserLogin(RequestParams params)
    {
        SyncHttpClient client = new SyncHttpClient();
        client.post(Constants.BASE_URL + "user_details.php?", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String response = new String(responseBody);
                    JSONObject mainObj = new JSONObject(response);
                    String valueUser = mainObj.optJSONObject("status").optString("user");

                    // Only a "valid" user saves balances; any other value leaves the stored
                    // account fields unchanged.
                    if (valueUser.equals("valid"))
                    {
                        JSONObject accountInfoObject = mainObj.optJSONObject("accounts_details");
                        String accountId = accountInfoObject.optString("account_id");
                        String playChips = accountInfoObject.optString("play_chips");
                        String realChips = accountInfoObject.optString("real_chips");
                        String redeemBal = accountInfoObject.optString("redeemable_balance");
                        String bonusBal = accountInfoObject.optString("bonus");
                        String playerClub = accountInfoObject.optString("player_club");
                        String playerStatus = accountInfoObject.optString("player_status");
                        String accountUpdatedDate = accountInfoObject.optString("updated_date");

                        // All eight account fields are stored as strings; apply writes them to
                        // disk in the background.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("ACCOUNT_ID", accountId);
                        editor.putString("PLAY_CHIPS", playChips);
                        editor.putString("REAL_CHIPS", realChips);
                        editor.putString("REDEEM_BAL", redeemBal);
                        editor.putString("BONUS", bonusBal);
                        editor.putString("PLAYER_CLUB", playerClub);
                        editor.putString("PLAYER_STATUS", playerStatus);
                        editor.putString("ACCOUNT_UPDATED_DATE", accountUpdatedDate);

                        editor.apply();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            }
        });
    }

    /**
     * Stores the server's count under the "OnlinePlayer" preference key, reading the JSON key
     * spelled "OnlinePlaye". The on-screen number comes from the random field, not from this
     * value.
     */
    private void getOnlinePlayer()
    {
        SyncHttpClient client = new SyncHttpClient();
        client.get(Constants.BASE_URL + "online_players.php?", new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String response = new String(responseBody);
                    JSONObject mainObj = new JSONObject(response);
                    String onlinePlayer = mainObj.optJSONObject("status").optString("OnlinePlaye");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("OnlinePlayer", onlinePlayer);
                    editor.apply();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            }
        });
    }

    /**
     * A single GET with no parameters, made once from onCreate.
     */
    private void insertOnlinePlayer()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.BASE_URL + "insert_online_player.php?", new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String response = new String(responseBody);
                    JSONObject mainObj = new JSONObject(response);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            }
        });
    }

    /**
     * Tries, in order, the system properties gsm.sn1, ril.serialnumber, ro.serialno and
     * sys.serialnumber through reflection, then Build.SERIAL. The first non-empty value wins. The
     * static get is invoked with the class as an ignored receiver, and it yields "" for an unset
     * property, hence the empty checks. Any reflection failure is caught and null is returned. On
     * recent Android versions Build.SERIAL gives "unknown", which is non-empty and so would be
     * returned.
     */
    public static String getSerialNumber()
    {
        String serialNumber = null;
        try
        {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String value = (String) get.invoke(c, "gsm.sn1");
            if (value.equals(""))
                value = (String) get.invoke(c, "ril.serialnumber");
            if (value.equals(""))
                value = (String) get.invoke(c, "ro.serialno");
            if (value.equals(""))
                value = (String) get.invoke(c, "sys.serialnumber");
            if (value.equals(""))
                value = Build.SERIAL;

            // Only a non-empty serial is returned
            if (!value.equals(""))
                serialNumber = value;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return serialNumber;
    }

    /**
     * Binds every view this activity changes, then loads the logo from Constants.LOGO_URL. Both
     * network and memory caching are bypassed, so each call fetches the logo again.
     */
    private void init()
    {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        expListView = (ExpandableListView) findViewById(R.id.left_drawer);

        promotionsLinear = (LinearLayout) findViewById(R.id.promotionsLinear);
        addCashLinear = (LinearLayout) findViewById(R.id.addCashLinear);
        lobbyLinear = (LinearLayout) findViewById(R.id.lobbyLinear);
        referLinear = (LinearLayout) findViewById(R.id.referLinear);

        imgPromotion = (ImageView) findViewById(R.id.imgPromotion);
        imgAddCash = (ImageView) findViewById(R.id.imgAddCash);
        imgLobby = (ImageView) findViewById(R.id.imgLobby);
        imgReferEarn = (ImageView) findViewById(R.id.imgReferEarn);

        txtOnlinePlayer = (TextView) findViewById(R.id.txtOnlinePlayer);
        txtPromotion = (TextView) findViewById(R.id.txtPromotion);
        txtAddCash = (TextView) findViewById(R.id.txtAddCash);
        txtLobby = (TextView) findViewById(R.id.txtLobby);
        txtReferEarn = (TextView) findViewById(R.id.txtReferEarn);

        menuLinear = (ImageView) findViewById(R.id.menuLinear);
        img_logo = (ImageView) findViewById(R.id.img_logo);
        notificationImg = (ImageView) findViewById(R.id.notificationImg);

        Picasso.with(getApplicationContext()).load(Constants.LOGO_URL)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(img_logo);

    }

    /**
     * Opens the preferences first, because onCreate reads them straight after this returns. It
     * then shows the lobby and builds the drawer data.
     */
    private void initCall()
    {
        preferences = getSharedPreferences("RummyStoreLogin", 0);
        Fragment lobbyFragment = new LobyFragment();
        String backStateName = lobbyFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, lobbyFragment).addToBackStack(backStateName).commit();

        // For a social login the profile replaces the lobby, and both transactions stay on the
        // back stack, so the lobby sits under the profile.
        if (loginAs.equalsIgnoreCase("SocialLogin"))
        {
            allTabBlack();
            Fragment myProfileFragment = new MyProfileFragment();
            String backStateName1 = myProfileFragment.getClass().getName();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myProfileFragment).addToBackStack(backStateName1).commit();
        }

        // Must run before onCreate builds the ExpandableListAdapter, which takes these two
        // collections.
        prepareListData();
    }

    /**
     * Group and child positions follow the order in prepareListData, so reordering that list means
     * changing this switch too. Branches that pick a fragment close the drawer in the common step
     * at the end. Branches that start an activity close the drawer themselves.
     */
    private void selectFragment(int groupPosition, int childPosition)
    {
        Fragment fragment = null;
        switch (groupPosition)
        {

            // Child positions 0..8 follow the myAccount list: account, profile, password, KYC,
            // game transactions, withdrawals, bank details, cash transactions and login history.
            case 0:
                if (childPosition == 0)
                {
                    allTabBlack();
                    fragment = new MyAccountFragment();
                }
                else if (childPosition == 1)
                {
                    allTabBlack();
                    fragment = new MyProfileFragment();
                }
                else if (childPosition == 2)
                {
                    allTabBlack();
                    fragment = new ChangePasswordFragment();
                }
                else if (childPosition == 3)
                {
                    mDrawerLayout.closeDrawer(expListView);
                    Intent intent = new Intent(NewDashboardActivity.this, UpdateKycActivity.class);
                    startActivity(intent);
                }
                else if (childPosition == 4)
                {
                    mDrawerLayout.closeDrawer(expListView);
                    Intent intent = new Intent(NewDashboardActivity.this, GameTransactionActivity.class);
                    startActivity(intent);
                }
                else if (childPosition == 5)
                {
                    allTabBlack();
                    fragment = new MyWithdrawalsFragment();
                }
                else if (childPosition == 6)
                {
                    allTabBlack();
                    fragment = new BankDetailFragment();
                }
                else if (childPosition == 7)
                {
                    mDrawerLayout.closeDrawer(expListView);
                    Intent intent = new Intent(NewDashboardActivity.this, CashTransactionActivity.class);
                    startActivity(intent);
                }
                else if (childPosition == 8)
                {
                    mDrawerLayout.closeDrawer(expListView);
                    Intent intent = new Intent(NewDashboardActivity.this, LoginHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            // Lobby choice: highlights the lobby tab, as the lobby tab's own handler does, before
            // swapping in a new lobby fragment.
            case 1:
                imgPromotion.setImageResource(R.drawable.promotion);
                txtPromotion.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgAddCash.setImageResource(R.drawable.rupee_black);
                txtAddCash.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgLobby.setImageResource(R.drawable.loby_red);
                txtLobby.setTextColor(getApplicationContext().getResources().getColor(R.color.firebrick));

                imgReferEarn.setImageResource(R.drawable.refer_black);
                txtReferEarn.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                fragment = new LobyFragment();
                break;
            case 2:
                mDrawerLayout.closeDrawer(expListView);
                Intent intent = new Intent(NewDashboardActivity.this, BonusSummaryActivity.class);
                startActivity(intent);
                break;
            case 3:
                imgPromotion.setImageResource(R.drawable.promotion);
                txtPromotion.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgAddCash.setImageResource(R.drawable.rupee_red);
                txtAddCash.setTextColor(getApplicationContext().getResources().getColor(R.color.firebrick));

                imgLobby.setImageResource(R.drawable.loby);
                txtLobby.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                imgReferEarn.setImageResource(R.drawable.refer_black);
                txtReferEarn.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

                fragment = AddCashFragment.createFragment();
                break;
            case 4:
                mDrawerLayout.closeDrawer(expListView);
                Intent referIntent = new Intent(NewDashboardActivity.this, MyReferralActivity.class);
                startActivity(referIntent);
                break;
            // Help ignores childPosition, so both entries in this group show the same fragment.
            case 5:
                allTabBlack();
                fragment = new HelpFragment();
                break;
            case 6:
                mDrawerLayout.closeDrawer(expListView);
                // Opens the terms page through PrivacyPolicyActivity's start helper, passing the
                // page address; case 7 does the same for the privacy page.
                PrivacyPolicyActivity.startActivity(NewDashboardActivity.this, "https://www.cardsite.example/termsconditions.php" );
                break;
            case 7:
                mDrawerLayout.closeDrawer(expListView);
                PrivacyPolicyActivity.startActivity(NewDashboardActivity.this, "https://www.cardsite.example/privacy-policy.php" );
                break;
            case 8:
                // Logout goes through the server. The drawer is not closed here; success ends the
                // activity.
                updateLoginHistory();
                break;
            default:
                break;
        }

        // fragment stays null for branches that started an activity or logged out, so no
        // transaction is made for them.
        if (fragment != null)
        {
            String backStateName = fragment.getClass().getName();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(backStateName).commit();
            mDrawerLayout.closeDrawer(expListView);
        }
    }

    /**
     * Resets all four tabs to black icons and text, for drawer screens that are not one of the
     * tabs.
     */
    public void allTabBlack()
    {
        imgPromotion.setImageResource(R.drawable.promotion);
        txtPromotion.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

        imgAddCash.setImageResource(R.drawable.rupee_black);
        txtAddCash.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

        imgLobby.setImageResource(R.drawable.loby);
        txtLobby.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

        imgReferEarn.setImageResource(R.drawable.refer_black);
        txtReferEarn.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
    }

    /**
     * Builds nine headers and their child lists. Each header maps to its children by its text, in
     * the same order selectFragment expects. The help group ends up with two entries, "Help" and
     * "How To Play".
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // Adding header data
        listDataHeader.add(getResources().getString(R.string.my_account));
        listDataHeader.add(getResources().getString(R.string.game_lobby));
        listDataHeader.add(getResources().getString(R.string.bonus_summary));
        listDataHeader.add(getResources().getString(R.string.add_cash));
        listDataHeader.add("My Referral");
        listDataHeader.add(getResources().getString(R.string.help_support));
        listDataHeader.add("Terms & Conditions");
        listDataHeader.add("Privacy Policy");
        listDataHeader.add(getResources().getString(R.string.logout));

        // Adding child data
        List<String> myAccount = new ArrayList<String>();
        myAccount.add("My Account");
        myAccount.add("My Profile");
        myAccount.add("Change Password");
        myAccount.add("Update KYC");
        myAccount.add("Game Transaction");
        myAccount.add("My Widthdrawals");
        myAccount.add("Bank Details");
        myAccount.add("Cash Transaction");
        myAccount.add("Login History");

        List<String> gameLobby = new ArrayList<String>();
        gameLobby.add("Game Lobby");

        List<String> bonusSummary = new ArrayList<String>();
        bonusSummary.add("Bonus Summary");

        List<String> addCash = new ArrayList<String>();
        addCash.add("Add Cash");

        List<String> referFriend = new ArrayList<String>();
        referFriend.add("My Referral");

        List<String> tickets = new ArrayList<String>();

        List<String> promotions = new ArrayList<String>();

        List<String> help = new ArrayList<String>();
        help.add("Help");

        List<String> termsCondi = new ArrayList<String>();
        termsCondi.add("Term & Conditions");

        List<String> privacyPolicy = new ArrayList<String>();
        privacyPolicy.add("Privacy Policy");

        List<String> howToPlay = new ArrayList<String>();
        help.add("How To Play");

        List<String> logout = new ArrayList<String>();
        logout.add("Logout");

        listDataChild.put(listDataHeader.get(0), myAccount);
        listDataChild.put(listDataHeader.get(1), gameLobby);
        listDataChild.put(listDataHeader.get(2), bonusSummary);
        listDataChild.put(listDataHeader.get(3), addCash);
        listDataChild.put(listDataHeader.get(4), referFriend);
        listDataChild.put(listDataHeader.get(5), help);
        listDataChild.put(listDataHeader.get(6), termsCondi);
        listDataChild.put(listDataHeader.get(7), privacyPolicy);
        listDataChild.put(listDataHeader.get(8), logout);
    }

    /**
     * Replaces the content frame and pushes a back-stack entry named after the fragment class;
     * callFragmentSelect below does exactly the same.
     */
    private void callFragment(Fragment fragment)
    {
        String backStateName = fragment.getClass().getName();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(backStateName).commit();
    }

    private void callFragmentSelect(Fragment fragment)
    {
        String backStateName = fragment.getClass().getName();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(backStateName).commit();
    }

    /**
     * While the shared main-page flag is set, back never pops fragments and only offers to exit.
     * Otherwise the default back runs and Constants.onGameLoby is cleared.
     */
    @Override
    public void onBackPressed()
    {
        if (Constants.is_main_page_visible)
        {
            OpenCloseAppConfirmationDialog();
        }
        else
        {
            super.onBackPressed();
            Constants.onGameLoby = false;
        }
    }

    public void OpenCloseAppConfirmationDialog()
    {
        // The transparent window background lets the dialog_confirmation layout's own shape show.
        // "No" only dismisses the dialog, while "Yes" also finishes this activity.
        final Dialog dialog = new Dialog(NewDashboardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_confirmation);
        TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        TextView txtDialogMessage = (TextView) dialog.findViewById(R.id.txtDialogMessage);

        Button btnDialogNo = (Button) dialog.findViewById(R.id.btnDialogNo);
        Button btnDialogYes = (Button) dialog.findViewById(R.id.btnDialogYes);

        txtDialogTitle.setText("Close App");
        txtDialogMessage.setText("Are you sure you want to exit?");

        btnDialogNo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        btnDialogYes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, and dismisses it on success and on failure
     * alike. A reply with status "True" clears every "RummyStoreLogin" preference, which makes
     * later timer ticks idle, then opens the login screen and finishes. A JSON parse error leaves
     * the user logged in without any message.
     */
    private void updateLoginHistory()
    {
        pd = new ProgressDialog(NewDashboardActivity.this);
        pd.setMessage("\tLoading...");
        pd.setCancelable(false);
        pd.show();
        RequestParams params = new RequestParams();
        params.put("user_id",userId );
        params.put("platform", serialNo);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.BASE_URL + "update_login_history.php?", params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                pd.dismiss();
                try
                {
                    String response = new String(responseBody);
                    Log.e("Response",response);
                    JSONObject mainObj = new JSONObject(response);
                    if (mainObj.optString("status").equals("True"))
                    {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.apply();
                        startActivity(new Intent(NewDashboardActivity.this, LoginScreenActivity.class));
                        finish();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Logout failed", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                pd.dismiss();
                Utility.callTipDialog(NewDashboardActivity.this);
            }
        });
    }

    /**
     * Requested on every onResume. The counts are read only when "response" is "true", case
     * ignored, and "total_unread_message" is non-empty.
     */
    private void getMessageCount()
    {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("userId", userId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.BASE_URL + "get_unread_message_count.php?", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String response = new String(responseBody);
                    Log.e("Response",response);
                    JSONObject mainObj = new JSONObject(response);
                    {
                        if (mainObj.optString("response").equalsIgnoreCase("true"))
                        {
                            if (mainObj.optString("total_unread_message") != null &&
                                    !mainObj.optString("total_unread_message").equalsIgnoreCase(""))
                            {
                                int messageCount = Integer.parseInt(mainObj.optString("total_unread_message"));
                                int notificationCount = Integer.parseInt(mainObj.optString("total_unread_notification"));
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                Utility.callTipDialog(NewDashboardActivity.this);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        IntentFilter filter = new IntentFilter("registrationComplete");
        filter.addAction("pushNotification");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app.
        registerReceiver(mRegistrationBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // Reopen the last joined table after the player left it
        if (Constants.player_left)
        {
            // Uses the most recently added table. Only the exact types "Free Game" and "Cash Game"
            // launch a table, with request codes 1 and 2; any other type does nothing.
            if (Constants.number_of_table_joined.size() > 0)
            {
                MultiTable multiTable = Constants.number_of_table_joined.get(Constants.number_of_table_joined.size()-1);
                if (multiTable.table_type.equals("Free Game"))
                {
                    Intent intent = new Intent(NewDashboardActivity.this, FreePlayerBaseActivity.class);
                    intent.putExtra("Min_Table_Value",multiTable.table_min_entry);
                    intent.putExtra("Group_Id",multiTable.table_id);
                    intent.putExtra("Table_Name",multiTable.table_name);
                    intent.putExtra("Pool_Amount", multiTable.poolamount);

                    startActivityForResult(intent, 1);
                }
                else if (multiTable.table_type.equals("Cash Game"))
                {
                    Intent intent = new Intent(NewDashboardActivity.this, CashPlayerBaseActivity.class);
                    intent.putExtra("Min_Table_Value",multiTable.table_min_entry);
                    intent.putExtra("Group_Id",multiTable.table_id);
                    intent.putExtra("Table_Name",multiTable.table_name);
                    intent.putExtra("Pool_Amount", multiTable.poolamount);

                    startActivityForResult(intent, 2);
                }
            }
            // Cleared even when the list is empty, so a left table is reopened at most once per
            // player_left event.
            Constants.player_left = false;
        }

        // Runs on every return to this screen, not just the first start.
        getMessageCount();
    }

    @Override
    protected void onPause()
    {
        // Pairs with the registration in onResume; unregistering a receiver that was not
        // registered would throw.
        unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Stops further ticks; a tick already running still finishes its blocking requests.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code, not the request code, picks the game-selection fragment: 1 gives the
        // free point-rummy list and 2 the cash one. Any other result leaves the content unchanged.
        if (resultCode == 1)
        {
            callFragmentSelect(new FreePointRummyGameSelectFragment());
        }
        else if (resultCode == 2)
        {
            callFragmentSelect(new CashPointRummyGameSelectFragment());
        }
    }
}
