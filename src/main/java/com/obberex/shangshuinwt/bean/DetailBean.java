/*
 * Holds the plot-detail reply in public fields: data carries the plot's name, its group's id and
 * name, and its corners as PointBean strings, a type MapListBean also reuses.
 */
package com.obberex.shangshuinwt.bean;

import java.util.List;

/** One plot with its group and corner points. */
public class DetailBean {
    public int code;
    public DataBean data;

    public static class DataBean {
        public String group_name;
        public String lpa_lpag_id;
        public String lpa_area_name;
        public List<PointBean> landParcelAreaPoints;
    }

    public static class PointBean {
        public String lpad_latitude;
        public String lpad_longitudde;
    }
}
