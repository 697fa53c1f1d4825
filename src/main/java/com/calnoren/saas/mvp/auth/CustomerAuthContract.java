/*
 * Shared string keys, type codes, state codes and view/presenter interfaces for the customer
 * authorization page. The view interface receives the outcomes of three presenter operations: a
 * consumer lookup by phone, a query of approval state, and the page's approve or deny response.
 * Auth state constants describe each consumer's current state, and the APPROVE_ constants are
 * values the presenter sends to the server; both use 1, but with different meanings.
 */
package com.calnoren.saas.mvp.auth;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.mvp.auth.modle.ConsumerDetail;

import java.util.List;

public class CustomerAuthContract implements IMvpBaseContract {
    /**
     * 当前此页面所代表的类型，0=来自客户扫码上传，1=上传没有匹配的微信联系人
     */
    public static final String TYPE = "type";
    /**
     * Value stored under TYPE and passed as the type argument of responseWeChatAuth.
     */
    public static final int TYPE_CUSTOMER_SCAN = 0;
    /**
     * The no-match page type, also sent as the request's type parameter.
     */
    public static final int TYPE_NO_MATCH = 1;
    /**
     * 接口返回微信联系人信息的对象list
     */
    public static final String CONSUMER_LIST = "consumerList";
    public static final String APPLY_DATE = "applyDate";
    public static final String CONSUMER_NAME = "consumerName";
    /**
     * The key text is "consumerPhone", the same name the presenter uses as the lookup request
     * parameter.
     */
    public static final String CONTACT_TEL = "consumerPhone";
    /** id=微信申请单id */
    public static final String ID = "id";
    /** cid=公司id */
    public static final String CID = "cid";
    /** uid=业务员id */
    public static final String UID = "uid";
    /**
     * Request code constant for the create-customer flow.
     */
    public static final int REQUEST_CREATE_CODE = 1001;

    /**
     * Lies outside the 1..3 range the presenter assigns, so it marks a consumer whose state has
     * not been set yet.
     */
    public static final int AUTH_STATE_DEFAULT = -1;

    /**
     * 此客户已经审批通过
     */
    public static final int AUTH_STATE_APPROVE_PASS = 1;
    /**
     * 审批未通过
     */
    public static final int AUTH_STATE_APPROVE_NOT_PASS = 2;
    /**
     * 未审批
     */
    public static final int AUTH_STATE_NO_APPROVE = 3;

    /**
     * 让后台此次上传服务单 审批的状态
     */
    public static final int APPROVE_PASS = 1;
    /**
     * Used both as the operaType meaning "do not approve" and as the per-item approval value 0 in
     * the request.
     */
    public static final int APPROVE_DENY = 0;
    /**
     * mView，此presenter控制的view
     */
    public interface View extends IMVPBaseView {
        /**
         * Called after the first consumer detail has received the server's consumer id.
         */
        void getConsumerInfoSuc();

        /**
         * Receives the exception message, the server info text, or an empty string.
         */
        void getConsumerInfoFail(String errorMsg);

        /**
         * Also called when the server returns no approval data, after the states have been
         * updated.
         */
        void getAuthStateSuc();

        void getAuthStateFail(String errorMsg);

        /**
         * Called when an approval is requested while no consumer is chosen.
         */
        void hasChooseOneConsumer();

        void approveSuc();

        /**
         * Receives the exception message, the server info text, or an empty string.
         */
        void approveFail(String errorMsg);

        /** 没有匹配的客户 */
        void noMatchConsumer();
    }

    /**
     * mPresenter，此view对应的presenter
     */
    public interface PresenterInterface {
        /**
         * 获取页面上客户相关信息
         * @param cid 公司id
         * @param consumer 电话
         */
        void getConsumerInfoList(Long cid, String consumer);

        /** 是否审批通过，如果通过true，不通过false */
        boolean isApproved();

        /**
         * 是否是需要创建客户资料的。
         */
        boolean needCreateCustomer();

        /**
         * 设置是否可以创建客户
         */
        void setNeedCreateCustomer(boolean isCreateCustomer);

        /**
         * 获取审批结果
         */
        void getApprovalResult();

        /** 得到list对象buffer */
        List<ConsumerDetail> getConumserList();

        /**
         * operaType 0=不审批,1=要审批
         * type 0=客户扫码上传，1=没有匹配的微信联系人
         */
        void responseWeChatAuth(int operaType, int type);
    }
}
