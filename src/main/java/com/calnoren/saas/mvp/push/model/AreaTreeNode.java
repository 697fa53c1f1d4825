/*
 * Models one node of an area tree whose leaves can be chosen. A leaf keeps its own consumer list
 * and a chosen/not-chosen state that setChoose toggles. A parent stores neither: getChooseState
 * and getConsumerNum walk its children recursively on every call. A node counts as a leaf whenever
 * its children list is null or empty, so adding children changes how the same node answers.
 */
package com.calnoren.saas.mvp.push.model;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaTreeNode {
    private static final String TAG = "AreaTreeNode";
    private static final String AREALEVEL = "areaLevel";

    /**
     * Leaves only ever hold NO_CHOOSE or ALL_CHOOSE; PART_CHOOSE arises only as a parent's derived
     * state.
     */
    public static final int NO_CHOOSE = 0;
    public static final int PART_CHOOSE = 1;
    public static final int ALL_CHOOSE = 2;


    private Long id;                //节点id
    private String text;            //文本标记
    private String description;     //描述
    private String state = "";          //节点的展开状态:closed/open
    private boolean isExpend = false; // 判断是否展开
    private int chooseState = NO_CHOOSE; // 当前节点选择状态 0 没选择 1 部分选择 2 全选
    private Integer consumerNum;
    private List<ConsumerForPush> mConsumerForPushList = null;//当前区域的客户列表

    /**
     * Starts empty, so a fresh node is a leaf until children are added or a list is set.
     */
    private List<AreaTreeNode> children=new ArrayList<AreaTreeNode>();//当前树节点的子节点
    private Map<String, String> extra = new HashMap<>();
    public AreaTreeNode(){
    }
    public AreaTreeNode(Long id, String text, String state) {
        super();
        this.id = id;
        this.text = text;
        this.state = state;
    }



    public List<ConsumerForPush> getConsumerForPushList() {
        return mConsumerForPushList;
    }

    public void setConsumerForPushList(List<ConsumerForPush> consumerForPushList) {
        mConsumerForPushList = consumerForPushList;
    }

    public void addConsumerForPush(ConsumerForPush consumerForPush){
        if(consumerForPush == null){
            return;
        }

        if(mConsumerForPushList == null){
            mConsumerForPushList = new ArrayList<>();
        }
        mConsumerForPushList.add(consumerForPush);
    }

    /**
     * 获取当前区域的选择状态
     * @return
     */
    public int getChooseState() {
        // Leaves return the stored value; parents compare the chosen-child count with the child
        // count. With 4 children, a count of 0 gives NO_CHOOSE, 4 gives ALL_CHOOSE and 1 gives
        // PART_CHOOSE.
        if(isChild()){
            return chooseState;
        }
        float chooseChildCount = getChooseChildCount();
        if(chooseChildCount <= 0){
            return NO_CHOOSE;
        }else if(chooseChildCount >= children.size()){
            return ALL_CHOOSE;
        }else{
            return PART_CHOOSE;
        }
    }

    /**
     * 获取已经选择的个数
     * @return 返回选择个数信息
     */
    private float getChooseChildCount() {
        if(children == null || children.isEmpty()){
            return 0;
        }
        int chooseCount = 0;
        int partChooseCount = 0;

        for(AreaTreeNode node : children){
            if(node != null){
                if(node.getChooseState() == ALL_CHOOSE){
                    chooseCount++;
                }else if(node.getChooseState() == PART_CHOOSE){
                    partChooseCount++;
                }
            }
        }
        if(partChooseCount > 0){
            return children.size() / 2f;
        }
        return chooseCount;
    }

    /**
     * 获取该区域的客户数
     * @return 返回客户数
     */
    public Integer getConsumerNum() {
        // A leaf counts the entries in its own list, 0 when the list is null; a parent sums its
        // children recursively, so the result follows the current lists rather than a stored
        // number.
        if(isChild()){
            if(mConsumerForPushList == null){
                return 0;
            }
            return mConsumerForPushList.size();
        }

        // 非叶子节点汇总子节点的客户数
        int consumerNum = 0;
        for(AreaTreeNode node : children){
            consumerNum += node.getConsumerNum();
        }
        return consumerNum;

    }

    public void setConsumerNum(Integer consumerNum) {
        this.consumerNum = consumerNum;
    }

    /**
     * 判断是否为叶子节点
     * @return
     */
    public boolean isChild(){
        return (children == null || children.isEmpty());
    }

    /**
     * 判断是否为父亲节点
     * @return
     */
    public boolean isParent(){
        return (children != null && children.isEmpty() == false);
    }

    /**
     * 切换选择状态，仅叶子节点可选
     * @return
     */
    public boolean setChoose() {
        // Returns true only when a leaf's state flipped; for a parent it flips the expanded flag
        // instead and returns false, leaving chooseState untouched.
        if(isChild()){
            if(chooseState == NO_CHOOSE){
                chooseState = ALL_CHOOSE;
            }else{
                chooseState = NO_CHOOSE;
            }
            return  true;
        }else{// 对于非叶子节点，点击时切换展开状态
            setExpend(!isExpend);
            Log.i(TAG, "parent cannot setChoose = "+isExpend);
        }

        return false;
    }

    /**
     * Resets only this node and deselects its own consumers; it does not descend into children, so
     * clearing a subtree needs a call for each node.
     */
    public void clearChooseState() {

        chooseState = NO_CHOOSE;

        if(mConsumerForPushList != null && mConsumerForPushList.isEmpty() == false){

            for(ConsumerForPush temp : mConsumerForPushList){
                temp.setSelect(false);
            }
        }
    }

    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads the "areaLevel" entry of extra and gives 0 when that entry is missing or empty.
     */
    public int getAreaLevel() {
        int nAreaLevel = 0;
        final String strAreaLevel = extra.get(AREALEVEL);
        if (StringUtils.isNotEmpty(strAreaLevel)) {
            nAreaLevel = Utils.parseInt(strAreaLevel);
        }
        return nAreaLevel;
    }


    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public List<AreaTreeNode> getChildren() {
        return children;
    }
    public void setChildren(List<AreaTreeNode> children) {
        this.children = children;
    }

    /**
     * Recreates the map when setExtra(null) left it null, so this getter never returns null.
     */
    public Map<String, String> getExtra() {
        if (extra == null) {

            extra = new HashMap<String, String>();
        }
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

}
