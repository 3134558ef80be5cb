/*
 * Holds a report's header fields and its blacklist content, which arrives as a JSON string in
 * result. getHolderList parses that string with Gson into data. It then builds view holders
 * grouped by type, where each type's title holder is followed by its detail holders. The groups
 * are ordered A to E, and getTypeTitle supplies each type code's display title.
 */
package com.quatatec.credit.info;

import com.google.gson.Gson;
import com.vellevex.adapter.BaseViewHolder;
import com.quatatec.credit.viewholder.ReportDetailHolder;
import com.quatatec.credit.viewholder.ReportTitleHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportInfo {

    public class ReportContent {
        public ArrayList<ReportTitleInfo> totalCounts;
        public ArrayList<ReportDetailInfo> list;
    }

    public class ReportTitleInfo {
        public String blackType;
        public String title;
        public int blackCount;
    }

    public class ReportDetailInfo {
        public String blackRiskType;
        public String blackFactsType;
        public String blackHappenDate;
        public String blackFacts;
    }
    public String time;
    public String name;
    public String idCard;
    public String result;//黑名单内容
    public ReportContent data;//黑名单内容
    public String creditValue;//信用分
    public int level;


    public ArrayList<BaseViewHolder> getHolderList() {
        Gson gson = new Gson();
        // Each call reparses result and overwrites data.
        data = gson.fromJson(result, ReportContent.class);

        HashMap<String, ArrayList<BaseViewHolder>> holderListMap = new HashMap();

        // Each title starts a new list keyed by its type, and a repeated type replaces the earlier
        // list.
        for (ReportTitleInfo titleInfo : data.totalCounts) {
            titleInfo.title = getTypeTitle(titleInfo.blackType);
            ArrayList<BaseViewHolder> typedList = new ArrayList();
            typedList.add(new ReportTitleHolder(titleInfo));
            holderListMap.put(titleInfo.blackType, typedList);
        }

        for (ReportDetailInfo detailInfo : data.list) {
            // Every detail's blackRiskType must match a title's blackType, otherwise get returns
            // null here.
            holderListMap.get(detailInfo.blackRiskType).add(new ReportDetailHolder(detailInfo));
        }

        ArrayList<BaseViewHolder> holderList = new ArrayList<>();
        // Titles for all five types A to E must be present. This fixed order, not the JSON order,
        // decides the order of the output.
        holderList.addAll(holderListMap.get("A"));
        holderList.addAll(holderListMap.get("B"));
        holderList.addAll(holderListMap.get("C"));
        holderList.addAll(holderListMap.get("D"));
        holderList.addAll(holderListMap.get("E"));

        holderListMap.clear();

        return holderList;
    }

    private String getTypeTitle(String blackType) {
        String title = null;
        // A null blackType makes the String switch throw NullPointerException, and codes other
        // than A to E give a null title.
        switch (blackType) {
            case "A":
                title = "严重违法";
                break;
            case "B":
                title = "信贷逾期";
                break;
            case "C":
                title = "法院涉诉";
                break;
            case "D":
                title = "潜在风险";
                break;
            case "E":
                title = "多头借贷";
                break;
        }
        return title;
    }
}
