/*
 * Holds one visit task as a list row shows it, with its detail rows in detailList and a
 * comma-joined consumerIds string. buildCustomerId removes duplicate consumers from detailList,
 * keeping the first row for each id in original order, and rebuilds consumerIds from what is left.
 * Equality and hash use only id, and isOpen is row expand state that the task row holder flips on
 * tap and reads when binding.
 */
package com.calnoren.saas.mvp.visitplan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * 拜访任务
 */

public class TaskBean implements Serializable {

    private int id;
    private int type;
    private int state;
    private String name;
    /**
     * Comma-joined consumer ids, e.g. "1,2,3"; buildCustomerId rewrites it only when detailList
     * has rows, otherwise it keeps its old value.
     */
    private String consumerIds;//客户ID集合:1,2,3
    private String remark;
    private String startTime;
    private String endTime;
    private ArrayList<TaskDetailsBean> detailList;
    private String expirationTime;
    public boolean isOpen = false;// true项打开的

    /**
     * Type 1 counts as a boss task; neither row holder offers cancelling for one.
     */
    public boolean isBossTask() {
        return type == 1;
    }

    /**
     * States 3 and 4 cannot be cancelled; the task row labels them as manually ended and as
     * cancelled.
     */
    public boolean isSupportCancel() {
        return (state != 3 && state != 4);
    }

    /**
     * 得到自己客户ID
     */
    public void buildCustomerId() {
        // Replaces detailList with a new deduplicated list before joining, e.g. rows with consumer
        // ids 5, 7, 5 become 5, 7, the loop builds "5,7," and cutting the last character leaves
        // "5,7".
        detailList = removeDuplicateConsumerById(detailList);
        if (detailList != null && detailList.size() > 0) {
            String newConsumerIds = "";
            for (TaskDetailsBean item : detailList) {
                newConsumerIds += item.getConsumerId() + ",";
            }
            consumerIds = newConsumerIds.substring(0, newConsumerIds.length() - 1);
        }
    }

    private static ArrayList<TaskDetailsBean> removeDuplicateConsumerById(final ArrayList<TaskDetailsBean> list) {
        if (list == null) return null;
        // Rows compare by the index where their consumer id first appears, so rows sharing an id
        // compare equal and the TreeSet keeps only the first one added; addAll walks the list in
        // order, so the kept rows also keep their original order.
        Set<TaskDetailsBean> set = new TreeSet<TaskDetailsBean>(new Comparator<TaskDetailsBean>() {
            @Override
            public int compare(TaskDetailsBean o1, TaskDetailsBean o2) {
                return firstIndexOfConsumer(list, o1) - firstIndexOfConsumer(list, o2);
            }
        });
        set.addAll(list);
        return new ArrayList<TaskDetailsBean>(set);
    }

    private static int firstIndexOfConsumer(ArrayList<TaskDetailsBean> list, TaskDetailsBean item) {
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(list.get(i).getConsumerId(), item.getConsumerId())) return i;
        }
        // Not reached for rows taken from list itself, since each row matches at least its own
        // position.
        return -1;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        // A null or empty remark reads as the placeholder "<无>", so the remark line always has
        // text after its label.
        if (TextUtils.isEmpty(remark)) {
            return "<无>";
        }
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public ArrayList<TaskDetailsBean> getDetailList() {
        return detailList;
    }

    public void setDetailList(ArrayList<TaskDetailsBean> detailList) {
        this.detailList = detailList;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskBean taskBean = (TaskBean) o;
        // Two tasks are equal when their ids match, whatever their other fields hold.
        return id == taskBean.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
