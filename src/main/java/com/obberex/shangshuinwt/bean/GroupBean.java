package com.obberex.shangshuinwt.bean;

import java.util.List;

/** The farm's plot groups, as the server lists them. */
public class GroupBean {
    public int code;
    public List<DataBean> data;

    public static class DataBean {
        public String lpag_id;
        public String lpag_group_name;
        /** Picked in the group dialog; not sent by the server. */
        public boolean isSelect;
    }
}
