/*
 * Serializable holder of one tab entry with public fields and no logic, returned as a list by
 * BasicService's getTabList.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class TabModel implements Serializable {
    public int child_id;
    public int rid;
    public String cover_url;
    public String res_type;
    public String price;
    public String title;
    public String access_type;
    public String num;
    public String content;
    public int week_num;
}
