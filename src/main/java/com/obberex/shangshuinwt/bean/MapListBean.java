package com.obberex.shangshuinwt.bean;

import java.util.List;

/** The farm's plots with their corner points. */
public class MapListBean {
    public List<DataBean> data;

    public static class DataBean {
        public String lpa_id;
        public List<DetailBean.PointBean> landParcelAreaPoints;
    }
}
