package com.pelnetec.zurong.rummyroyal.Constants;

import com.pelnetec.zurong.rummyroyal.GetterSetter.MultiTable;

import java.util.ArrayList;

public class Constants
{
    // The game server; the setting rummyroyal.base_url points it at another machine (tests and runs: this one)
    public static final String BASE_URL = System.getProperty("rummyroyal.base_url", "http://game-server.example/");
    public static final String LOGO_URL = BASE_URL + "images/logo.png";
    public static final String CALLBACK_URL = BASE_URL + "paytm_callback.php";

    // Payment gateway ids, filled in from get_payment_gateway_details.php
    public static String M_ID = "";
    public static String APPID = "";
    public static String SECREATEKEY = "";

    public static boolean is_main_page_visible = false;
    public static boolean onGameLoby = false;
    public static boolean player_left = false;
    public static ArrayList<MultiTable> number_of_table_joined = new ArrayList<MultiTable>();
}
