package com.pelnetec.zurong.rummyroyal.GetterSetter;

// A table the player has joined
public class MultiTable
{
    public String table_type = "";
    public String table_id = "";
    public String table_name = "";
    public String table_min_entry = "";
    public String poolamount = "";
}
