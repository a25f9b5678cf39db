/*
 * Holds the main screen's search state as three option lists and a date string, with no logic
 * beyond the getters and the date setter.
 */
package com.torvovan.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The search conditions of the main screen: the selected times, pickup stores and ordering
 * stores, and the picked date ("" for none).
 */
public class BakeSearch {
    private List<BakeSearchVo> bakeSearchVoTimeSelectList;
    private List<BakeSearchVo> bakeSearchVoGetStoreSelectList;
    private List<BakeSearchVo> bakeSearchVoOrderStoreList;
    private String dateStr = "";

    public BakeSearch(List<BakeSearchVo> timeSelectList) {
        // The two empty, growable lists let callers add store options without null checks.
        this(timeSelectList, new ArrayList<BakeSearchVo>(), new ArrayList<BakeSearchVo>());
    }

    public BakeSearch(List<BakeSearchVo> timeSelectList, List<BakeSearchVo> getStoreSelectList,
                      List<BakeSearchVo> orderStoreList) {
        // The lists are kept as passed, not copied, and the getters return the same lists, so
        // changes made through either side show up in this search.
        this.bakeSearchVoTimeSelectList = timeSelectList;
        this.bakeSearchVoGetStoreSelectList = getStoreSelectList;
        this.bakeSearchVoOrderStoreList = orderStoreList;
    }

    public List<BakeSearchVo> getBakeSearchVoTimeSelectList() {
        return bakeSearchVoTimeSelectList;
    }

    public List<BakeSearchVo> getBakeSearchVoGetStoreSelectList() {
        return bakeSearchVoGetStoreSelectList;
    }

    public List<BakeSearchVo> getBakeSearchVoOrderStoreList() {
        return bakeSearchVoOrderStoreList;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }
}
