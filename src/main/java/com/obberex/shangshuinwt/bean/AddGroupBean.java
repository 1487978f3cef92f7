package com.obberex.shangshuinwt.bean;

/** The server's reply to a new group. */
public class AddGroupBean {
    public int code;
    public DataBean data;

    public static class DataBean {
        public String lpag_id;
        public String lpag_group_name;
    }
}
