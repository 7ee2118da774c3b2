package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The home page: recommended items, the newest item, the category tabs and the titled groups.
 */
public class HomeModel {
    private List<RecommendBean> recommend;
    private RecommendBean newlist;
    private ArrayList<TabBean> tab;
    private List<DatalistBean> datalist;

    public List<RecommendBean> getRecommend() {
        return recommend;
    }

    public RecommendBean getNewlist() {
        return newlist;
    }

    public ArrayList<TabBean> getTab() {
        return tab;
    }

    public List<DatalistBean> getDatalist() {
        return datalist;
    }

    /**
     * One item that opens a resource: res_type and rid say what, child_id and week_num where.
     */
    public static class RecommendBean {
        private String title;
        private String cover_url;
        private String res_type;
        private int rid;
        private int child_id;
        private int week_num;

        public String getTitle() {
            return title;
        }

        public String getCover_url() {
            return cover_url;
        }

        public String getRes_type() {
            return res_type;
        }

        public int getRid() {
            return rid;
        }

        public int getChild_id() {
            return child_id;
        }

        public int getWeek_num() {
            return week_num;
        }
    }

    /**
     * A category tab; Serializable because the tab list travels in an Intent.
     */
    public static class TabBean implements Serializable {
        private int id;
        private String title;
        private String pic;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }
    }

    public static class DatalistBean {
        private String title;
        private String pic;
        private List<RecommendBean> list;

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public List<RecommendBean> getList() {
            return list;
        }
    }
}
