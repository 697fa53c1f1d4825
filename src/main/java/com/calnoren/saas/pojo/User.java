/*
 * Holds the signed-in user's profile, company, department, tokens and per-user lists. Gson fills
 * part of it from server JSON, and readFromLoginUser copies the login name, password, company id,
 * user id and three tokens from a LoginUser. Most getters return fields as stored, but a few shape
 * them: the two name getters substitute a placeholder prompt, and two token getters add a "Bearer
 * " prefix. The area and brand id strings are built lazily from their lists and cached in
 * companion fields. setAreaTreeList clears the area cache so the next getAreaListIds call rebuilds
 * it from the new tree.
 */
package com.calnoren.saas.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.calnoren.common.app.bean.LoginUser;
import com.calnoren.saas.pojo.server.GoodsRemark;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.CommonService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */
public class User implements Serializable {
    private Long uid;
    private Long cid;
    private String cname;
    private String realname;
    private String headUrl;
    private String token;

    private Long deptId;
    private String deptName;

    private String phone;
    private String duty;
    private int accounttype; //账户类型(0老板,1管理员,2业务员)
    private Long deviceId;  //设备id


    //商品备注列表
    private List<GoodsRemark> goodsRemark;

    //商品品牌
    private List<Long> deptRelatedBrand;
    /**
     * Cache for getDeptRelatedBrandIds. While it is null the getter rebuilds it from
     * deptRelatedBrand, and nothing in this class resets it, so once built it keeps its value.
     */
    private String deptRelatedBrandIds;

    //仓库信息
    @SerializedName("warehouse") private List<Warehouse> warehouseList;

    //区域
    private List<TreeNode> areaTreeList; //服务器返回的
    /**
     * null means not built yet; setAreaTreeList puts it back to null.
     */
    private String areaTreeListIds;      //区域各个节点id用逗号拼接得到的最终字符串

    //签到切换工单员开关是否打开
    private boolean showWorkoperSwitch = true;
    public boolean isGeo = false;

    /**
     * Only the value 1 counts as on; 0 and any other value give false.
     */
    public boolean isOpenVoiceBill() {
        return isOpenVoiceBill == 1;
    }

    /**
     * The stored token is kept bare and the scheme prefix is added on every read, so storing an
     * already prefixed token would yield the prefix twice.
     */
    public String getGlobalToken() {
        return "Bearer " + globalToken;
    }

    public String getCname() {
        // TextUtils.isEmpty treats both null and "" as empty, so callers get the placeholder
        // prompt instead of null or an empty name.
        if (TextUtils.isEmpty(cname))
            return "请设置";
        return cname;
    }

    public String getRealname() {
        if (TextUtils.isEmpty(realname))
            return "请设置";
        return realname;
    }

    public Long getId() {
        return uid;
    }

    public Long getCid() {
        return cid;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getToken() {
        return token;
    }

    public String getDeptName() {
        return deptName;
    }

    public Long getDeptId() {
        return deptId;
    }

    public String getPhone() {
        return phone;
    }

    public String getDuty() {
        return duty;
    }

    public int getAccounttype() {
        return accounttype;
    }

    /**
     * True for account types 0 and 1 (boss and administrator), false for 2 and any other value.
     */
    public boolean isBoss() {
        return accounttype == 0 || accounttype == 1;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isShowWorkoperSwitch() {
        return showWorkoperSwitch;
    }

    public List<Warehouse> getWarehouseList() {
        return warehouseList;
    }

    public List<GoodsRemark> getGoodsRemark() {
        return goodsRemark;
    }

    //获取被记住过的商品备注
    public List<GoodsRemark> getGoodsRemarkInRemember() {
        // A new list is built on every call and is empty when goodsRemark is null, so callers may
        // change it without touching the stored list.
        List<GoodsRemark> remarkList = new ArrayList<>();
        if (goodsRemark != null) {
            for (GoodsRemark remark : goodsRemark) {
                // Only isRemember == 0 is skipped; any other value keeps the remark.
                if (remark.getIsRemember() == 0) {//没有记住对应商品的备注
                    continue;
                }
                remarkList.add(remark);
            }
        }
        return remarkList;
    }


    public List<TreeNode> getAreaTreeList() {
        return areaTreeList;
    }

    public void setAreaTreeList(List<TreeNode> areaTreeList) {
        this.areaTreeList = areaTreeList;
        // Clearing the cached string makes getAreaListIds rebuild from the new tree instead of
        // returning the ids of the old one.
        this.areaTreeListIds = null; //下次取值的时候再去获取
    }

    //区域树中所有节点id,用逗号分割 没有数据 则为空串
    public String getAreaListIds() {
        if (areaTreeListIds == null) {
            // Only the children of the first root are handed to the helper; the root node itself
            // and any further roots are not walked here.
            if (areaTreeList != null && !areaTreeList.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                CommonService.getEachTreeNodeId(sb, areaTreeList.get(0).getChildren());
                // substring(1) drops the first character the helper wrote. If it wrote nothing,
                // the cache stays null and the tree is walked again on the next call.
                if (sb.length() != 0) {
                    areaTreeListIds = sb.substring(1);
                }
            }
        }
        // Unlike getDeptRelatedBrandIds, this never returns null.
        return areaTreeListIds == null ? "" : areaTreeListIds;
    }

    public String getDeptRelatedBrandIds() {
        if (deptRelatedBrandIds == null && deptRelatedBrand != null) {
            StringBuilder sb = new StringBuilder();
            // Each id is written with a leading comma, so [3, 7] becomes ",3,7", and substring(1)
            // then yields "3,7".
            for (Long id : deptRelatedBrand) {
                sb.append(',').append(id);
            }
            // An empty list leaves sb empty, so the cache stays null and the getter returns null.
            if (sb.length() != 0) {
                deptRelatedBrandIds = sb.toString().substring(1);
            }
        }
        return deptRelatedBrandIds;
    }


    public String getUsername() {
        // The username and password accessors map onto localLoginName and localLoginPwd, which
        // readFromLoginUser also fills.
        return localLoginName;
    }

    public void setUsername(String username) {
        this.localLoginName = username;
    }

    public String getPassword() {
        return localLoginPwd;
    }

    public void setPassword(String password) {
        this.localLoginPwd = password;
    }

    public String getSafeToken() {
        return safetoken;
    }

    public String getAccessToken() {
        return "Bearer " + accessToken;
    }

    private String localLoginName;
    private String localLoginPwd;
    private String safetoken;
    private String accessToken;
    private String globalToken;
    /**
     * Gson fills this from the JSON key "loginSign". It is kept as text, so callers compare it
     * against "0" or "1".
     */
    @SerializedName("loginSign") public String sign;//签到状态 0为下班 1为上班

    private int isOpenVoiceBill = 0;  // 是否语音开单: 0 不是 1 是

    /** 从登录用户账号信息中取部分字段 */
    public void readFromLoginUser(LoginUser user) {
        // Only these seven fields are overwritten; profile, department and list fields keep what
        // they held. user must be non-null.
        localLoginName = user.getLocalLoginName();
        localLoginPwd = user.getLocalLoginPwd();
        cid = user.getCid();
        uid = user.getUid();

        accessToken = user.getAccessToken();
        safetoken = user.getSafetoken();
        globalToken = user.getGlobalToken();
    }

    @Override
    public String toString() {
        return "User{" +
                "uid=" + uid +
                ", cid=" + cid +
                ", cname='" + cname + '\'' +
                ", realname='" + realname + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", token='" + token + '\'' +
                ", deptName='" + deptName + '\'' +
                ", deptId=" + deptId +
                ", phone='" + phone + '\'' +
                ", duty='" + duty + '\'' +
                ", accounttype=" + accounttype +
                ", deviceId=" + deviceId +
                ", goodsRemark=" + goodsRemark +
                ", deptRelatedBrand=" + deptRelatedBrand +
                ", deptRelatedBrandIds='" + deptRelatedBrandIds + '\'' +
                ", warehouseList=" + warehouseList +
                ", areaTreeList=" + areaTreeList +
                ", areaTreeListIds='" + areaTreeListIds + '\'' +
                ", showWorkoperSwitch=" + showWorkoperSwitch +
                ", isGeo=" + isGeo +
                ", localLoginName='" + localLoginName + '\'' +
                ", localLoginPwd='" + localLoginPwd + '\'' +
                ", safetoken='" + safetoken + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", globalToken='" + globalToken + '\'' +
                ", sign='" + sign + '\'' +
                ", isOpenVoiceBill=" + isOpenVoiceBill +
                '}';
    }
}
