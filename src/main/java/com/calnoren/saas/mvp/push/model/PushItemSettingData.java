/*
 * Holds the push settings: on/off flags with day counts for visits, pushes and bill submission, a
 * range distance in kilometres, and a map of selected group ids. build loads the last saved
 * settings from a JSON file through Gson, or returns defaults when nothing is stored. writeToDisk
 * saves an instance back under the same file name. Group selection is kept as id to Boolean, and
 * getGropIdList and hasTheGroup count only ids mapped to true.
 */
package com.calnoren.saas.mvp.push.model;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushItemSettingData implements Serializable {
    /**
     * 当前单据推送设置
     */
    public static final String CURR_PUSH_SETTING_FILE_NAME = "curr_push_setting.json";


    private boolean isCheckVisit;
    private String visitDay;
    private static final String DEFALUT_VISIT_DAY = "5";
    private boolean isCheckPush;
    private String pushDay;
    private static final String DEFAULT_PUSH_DAY = "5";
    private boolean isCheckSubmitBill;
    private String submitBillDay;
    private static final String DEFAULT_SUBMIT_DAY = "5";
    private boolean isCheckRange;
    private String rangeDistance;
    //范围的默认值1公里
    private static final String DEFAULT_RANGE = "1";

    /**
     * Group id to selected flag. A null or empty map means no group filter, and hasTheGroup treats
     * it that way.
     */
    private HashMap<Long, Boolean> mGroupIdList;

    public boolean isCheckVisit() {
        return isCheckVisit;
    }

    public void setCheckVisit(boolean checkVisit) {
        isCheckVisit = checkVisit;
    }

    public String getVisitDay() {
        return visitDay;
    }

    public void setVisitDay(String visitDay) {
        this.visitDay = visitDay;
    }

    public boolean isCheckPush() {
        return isCheckPush;
    }

    public void setCheckPush(boolean checkPush) {
        isCheckPush = checkPush;
    }

    public String getPushDay() {
        return pushDay;
    }

    public void setPushDay(String pushDay) {
        this.pushDay = pushDay;
    }

    public boolean isCheckSubmitBill() {
        return isCheckSubmitBill;
    }

    public void setCheckSubmitBill(boolean checkSubmitBill) {
        isCheckSubmitBill = checkSubmitBill;
    }

    public String getSubmitBillDay() {
        return submitBillDay;
    }

    public void setSubmitBillDay(String submitBillDay) {
        this.submitBillDay = submitBillDay;
    }

    public boolean isCheckRange() {
        return isCheckRange;
    }

    public void setCheckRange(boolean checkRange) {
        isCheckRange = checkRange;
    }

    public String getRangeDistance() {
        return rangeDistance;
    }

    /**
     * Returns null rather than 0 when range checking is off, so callers can tell a disabled range
     * from a zero distance.
     */
    public Double getRangeMeterByIsCheck(){
        if(isCheckRange){
            return getRangeMeter();
        }else {
            return null;
        }
    }

    /**
     * Returns the parsed distance times 1000, so a parsed 2.5 gives 2500.0. A null or empty string
     * gives 0 without parsing.
     */
    public double getRangeMeter(){
        double mRange = 0;
        if(StringUtils.isEmpty(rangeDistance)){
            return 0;
        }
        mRange = Utils.parseDouble(rangeDistance)*1000;
        return mRange;
    }

    public void setRangeDistance(String rangeDistance) {
        this.rangeDistance = rangeDistance;
    }

    /**
     * Returns the live map, including any ids mapped to false.
     */
    public HashMap<Long, Boolean> getGroupIdList() {
        return mGroupIdList;
    }

    /**
     * Returns null, not an empty list, when the map is null or empty. Otherwise it returns only
     * the ids whose value is TRUE, in HashMap order. Example: {1=true, 2=false} gives [1], while a
     * non-empty map with no true values gives an empty list.
     */
    public List<Long> getGropIdList() {
        if (mGroupIdList == null || mGroupIdList.isEmpty()) {
            return null;
        }
        List<Long> groupIdList = new ArrayList<>();
        for (Map.Entry<Long, Boolean> entry : mGroupIdList.entrySet()) {
            if (entry != null && entry.getValue() != null && entry.getValue()) {
                groupIdList.add(entry.getKey());
            }
        }
        return groupIdList;
    }

    public void setGroupIdList(HashMap<Long, Boolean> groupIdList) {
        mGroupIdList = groupIdList;
    }

    /**
     * Creates the map on first use. Adding an id that is already present just keeps it true.
     */
    public void addGroupId(Long groupId){
        if (mGroupIdList == null) {
            mGroupIdList = new HashMap<>();
        }
        mGroupIdList.put(groupId, true);
    }

    /**
     * Deletes the key rather than storing false. Removing the last id therefore empties the map,
     * and hasTheGroup then treats every group as matching.
     */
    public void removeGroupId(Long groupId){
        if(mGroupIdList == null){
            return;
        }
        mGroupIdList.remove(groupId);
    }

    /**
     * An absent or empty map matches any id, even null. Otherwise a null id never matches, and an
     * id matches only when it is mapped to TRUE. Example: with {7=true}, id 7 gives true and id 8
     * gives false.
     */
    public boolean hasTheGroup(Long groupId) {
        if (mGroupIdList == null || mGroupIdList.isEmpty())
            return true;
        if (groupId == null)
            return false;
        if (mGroupIdList.get(groupId) != null && mGroupIdList.get(groupId)) {
            return true;
        }
        return false;
    }


    /**
     * Gson writes every instance field, including the group map, under
     * CURR_PUSH_SETTING_FILE_NAME. Static constants are not written.
     */
    public static void writeToDisk(PushItemSettingData item) {
        JsonUtils.writeToDisk(CURR_PUSH_SETTING_FILE_NAME, new Gson().toJson((item)));
    }

    public static PushItemSettingData build() {
        String itemJson = JsonUtils.readJsonFormDisk(CURR_PUSH_SETTING_FILE_NAME);
        PushItemSettingData item;
        // Null or empty file contents fall back to defaults. Nothing is written back here, so the
        // defaults are rebuilt on each call until writeToDisk stores an instance.
        if (StringUtils.isEmpty(itemJson)) {
            item = new PushItemSettingData();
            item.setCheckVisit(true);
            item.setVisitDay(DEFALUT_VISIT_DAY);
            item.setCheckPush(true);
            item.setPushDay(DEFAULT_PUSH_DAY);
            item.setCheckSubmitBill(true);
            item.setSubmitBillDay(DEFAULT_SUBMIT_DAY);
            item.setCheckRange(true);
            item.setRangeDistance(DEFAULT_RANGE);
        } else {
            // Values come from the saved JSON as stored. Fields missing from it keep Java defaults
            // (false or null) rather than the constants above.
            item = new Gson().fromJson(itemJson, PushItemSettingData.class);
        }
        return item;
    }
}
