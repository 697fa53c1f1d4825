/*
 * Manages one locally stored pay-advance bill held in the inherited mPayAdvance, which every
 * method here reads or replaces. initBill must run first: it reuses the saved draft or builds a
 * new one when the local id is -1, and otherwise loads that row and spreads its single paid
 * account into the cash, bank or other slot. submitBill checks the debt and the submit right,
 * copies the form values through the superclass, saves the bill, then posts a copy to the server.
 * The server reply sets the server id, times and SUBMIT state, which canModify and
 * getShowActionList then use to lock editing and choose the menu actions.
 */
package com.calnoren.saas.mvp.bill.payadvance;

import android.content.Context;

import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.view.ActionItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 预收Presenter
 **/
public class PayAdvanceLocalPresenter extends AbstractPayAdvancePresenter {
  private static final String TAG = "PayAdvanceLocalPresenter";
  /**
   * Local database id of the bill to open; -1 means resume the stored draft or start a new one,
   * and the value must not be null because the comparison in initBill unboxes it.
   */
  private Long mLid;
  private PayAdvanceContract.View mView;

  public PayAdvanceLocalPresenter(PayAdvanceContract.View view,Long lid) {
    super(view);
    mView=view;
    mLid=lid;
  }

  @Override
  public void initBill() {
    if(mLid == -1){
      mPayAdvance=payAdvanceDao.getPayAdvance();
      if(mPayAdvance==null){
        buildNewPayAdvanceBill();
      }
    }else{
      initBillFromDB();
    }
    // If initBillFromDB found no row, it has already asked the view to exit, and this call still
    // passes it a null bill.
    mView.initLocalBill(mPayAdvance);
  }

  private void initBillFromDB() {
    mPayAdvance= payAdvanceDao.load(mLid);
    if(mPayAdvance==null){
      mView.exitActivity();
      return;
    }else{
      // The stored bill keeps one paid account id and one paid amount, and this branch moves them
      // into the slot that matches the account type. For example, account 7 of type "b" with
      // paidAmount 100 gives bankAccountId 7, bankAmount 100 and the bank name. The cash slot gets
      // no name, and any other type leaves all three slots empty.
      if(mPayAdvance.getPaidAccountId()!= null){
        List<Long> paids=new ArrayList<>();
        paids.add(mPayAdvance.getPaidAccountId());
        List<Account> accounts= accountDao.getPayAccounts(paids);
        if(accounts!=null && accounts.size()>0){
          Account account=accounts.get(0);
          if(account.getType().equals("c")){
            mPayAdvance.setCashAccountId(account.getId());
            mPayAdvance.setCashAmount(mPayAdvance.getPaidAmount());
          }else if(account.getType().equals("b")){
            mPayAdvance.setBankAccountId(account.getId());
            mPayAdvance.setBankAccountName(account.getName());
            mPayAdvance.setBankAmount(mPayAdvance.getPaidAmount());
          }else if(account.getType().equals("o")){
            mPayAdvance.setOtherAccountId(account.getId());
            mPayAdvance.setOtherAccountName(account.getName());
            mPayAdvance.setOtherAmount(mPayAdvance.getPaidAmount());
          }
        }
      }
    }
  }

  /**
   * 新建一张预收款单
   */
  private void buildNewPayAdvanceBill(){
    // Starts a draft with the next bill number from the sequence and a fresh UUID, and names the
    // current user as payee, worker and operator.
    User user = AppCache.getInstance().getUser();
    mPayAdvance = new PayAdvance();
    mPayAdvance.setCid(AppCache.getInstance().getUser().getCid());
    mPayAdvance.setUid(AppCache.getInstance().getUser().getId());
    mPayAdvance.setBillNo( generalSeq.getSeq(Constants.BillType.PAY_ADVANCE.getValue()));
    mPayAdvance.setUuid(Utils.getUUID());
    mPayAdvance.setState(Constants.BillState.DRAFT.getValue());
    mPayAdvance.setPayeeId(user.getId() );
    mPayAdvance.setWorkId(user.getId());
    mPayAdvance.setOperId(user.getId() );
    mPayAdvance.setPayeeName(user.getRealname() );
    mPayAdvance.setOperName(user.getRealname());
    mPayAdvance.setWorkName( user.getRealname());

    // Both times are set to the current moment, formatted as "yyyy-MM-dd HH:mm:ss".
    String now = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd HH:mm:ss");
    mPayAdvance.setOperTime(now);
    mPayAdvance.setWorkTime( now);
  }

  @Override
  public void submitBill(String amountCollected, String prepaysStringAmount,String prepayDebt , String disAccountAmount, String bankAmount, String cashAmount, String otherAmount) {
    // The steps run in order: debt check, submit-right check, copying the form values, local save,
    // upload. Because the bill is saved before the upload, it stays in the database even when the
    // upload fails.
    if(!checkDebtAmount(prepayDebt)){
      return;
    }
    if(!RightManger.getInstance().hasSubmitRight(Constants.BillType.PAY_ADVANCE.getValue())){
      mView.showTips(R.string.no_submit_payadvance_right);
      return;
    }
     super.submitBill(amountCollected, prepaysStringAmount, prepayDebt,disAccountAmount, bankAmount, cashAmount, otherAmount);
     payAdvanceDao.insertOrReplace(mPayAdvance);
    addPreBill();
  }

  /**
   * 清空订单
   */
  @Override
  public void clearBill() {
    // The three chosen account ids are read before the old bill is deleted so the new draft keeps
    // the same accounts selected.
    Long cashAccountId=mPayAdvance.getCashAccountId();
    Long bankAccountId=mPayAdvance.getBankAccountId();
    Long otherAccountId=mPayAdvance.getOtherAccountId();

    payAdvanceDao.deleteByBillno(mPayAdvance.getBillNo());
    mPayAdvance = new PayAdvance();
    User user = AppCache.getInstance().getUser();
    mPayAdvance.setCid(AppCache.getInstance().getUser().getCid());
    mPayAdvance.setUid(AppCache.getInstance().getUser().getId());
    mPayAdvance.setBillNo(generalSeq.getSeq(Constants.BillType.PAY_ADVANCE.getValue()));
    mPayAdvance.setUuid(Utils.getUUID());
    // 0 is used here as the new bill's state, while buildNewPayAdvanceBill uses the DRAFT
    // constant.
    mPayAdvance.setState(0);
    mPayAdvance.setPayeeId(user.getId() );
    mPayAdvance.setWorkId(user.getId());
    mPayAdvance.setOperId(user.getId() );
    mPayAdvance.setPayeeName(user.getRealname() );
    mPayAdvance.setOperName(user.getRealname());
    mPayAdvance.setWorkName( user.getRealname());

    String now = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd HH:mm:ss");
    mPayAdvance.setOperTime(now);
    mPayAdvance.setWorkTime( now);

    //清空表头
    mPayAdvance.setDiscountAmount(null);
    mPayAdvance.setBankAmount(null);
    mPayAdvance.setCashAccountId(cashAccountId);
    mPayAdvance.setBankAccountId(bankAccountId);
    mPayAdvance.setOtherAccountId(otherAccountId);
    mPayAdvance.setOtherAmount(null);
    mPayAdvance.setCashAmount(null);
    mPayAdvance.setPaidAmount(null);
    mPayAdvance.setPrepayAmount(null);
    mPayAdvance.setNowLeftAmount(null);
    mPayAdvance.setNowLeftAmount(null);

    mView.onClearbillSuc(mPayAdvance);
  }

  private void  addPreBill(){
    mView.showLoading();

    Api.ACTION action = Api.ACTION.ADDCONSUMERPREPAYBILL;
    mView.startLocation();
    // These fields change on the shared bill itself, before it is cloned, so the local record
    // loses its paid account id too.
    mPayAdvance.setPaidAccountId(null);
    mPayAdvance.setRedFlag(0l);
    PayAdvance payAdvance = mPayAdvance.clone();
    // The local row id is removed from the copy sent to the server, and the settling consumer is
    // set to the bill's consumer.
    payAdvance.setId(null);
    payAdvance.setSettleConsumerId( payAdvance.getConsumerId());
    HttpUtils.post(action, new MainCallBack(MainApplication.getContext()) {
      @Override
      public void onError(Call call, Exception e) {
        // On a transport error the bill gets a new UUID and is saved, so the next submit sends a
        // different uuid.
        mView.hideLoading();
        mView.uploadBillFail("");
        if (mPayAdvance != null) {
          mPayAdvance.setUuid(Utils.getUUID());
          payAdvanceDao.updateEntity(mPayAdvance);
        }
      }

      @Override
      public void onResponseBack(ResultRsp resultRsp) {
        mView.hideLoading();
        if (resultRsp == null) {
          mView.uploadBillFail("");
        } else {
          // On success the server's currTime replaces the operation, work and approval times, and
          // the state becomes SUBMIT even when no id came back.
          if (resultRsp.isResult() && resultRsp.getRetData() != null) {
            JSONObject jsonObject = (JSONObject) resultRsp.getRetData();
            Long serId = JsonUtils.getLong(jsonObject, "id", -1L);
            String currTime = JsonUtils.getString(jsonObject, "currTime", "");
            mPayAdvance.setOperTime(currTime);
            mPayAdvance.setWorkTime( currTime);
            mPayAdvance.setApproveTime(currTime);
            mPayAdvance.setState(Constants.BillState.SUBMIT.getValue());
            // An id of -1 (the default when "id" is absent) skips both printing and exit, but the
            // bill is still saved and the success tip is still shown.
            if (serId != -1) {
              mPayAdvance.setSerid(serId);
              if (AppCache.isAutoPrint(Constants.BillType.PAY_ADVANCE.getValue())) {
                mView.startPrintBill(true);
              }else{
                mView.exitActivity();
              }
            }
            payAdvanceDao.updateEntity(mPayAdvance);
            mView.showTips(R.string.submit_bill_suc);
          } else {
            mView.uploadBillFail(resultRsp.getInfo());
          }
        }
      }
    }, payAdvance);
  }

  /**
   * @return 当前页面是否可以修改
   */
  @Override
  public boolean canModify() {
    // A bill stays editable unless its state equals SUBMIT or its red flag equals 1; a null state
    // or a null flag counts as editable.
    return (mPayAdvance.getState()== null ||mPayAdvance.getState()!= Constants.BillState.SUBMIT.getValue())
        && (mPayAdvance.getRedFlag()== null ||mPayAdvance.getRedFlag() != 1);
  }

  @Override
  public boolean isShowDisAccount() {
    // A draft follows the discount setting, any other bill shows the discount only when it has a
    // stored amount, and a null bill shows nothing.
    if (mPayAdvance != null) {
      if(mPayAdvance.getState()!= null && mPayAdvance.getState()== Constants.BillState.DRAFT.getValue()){
        return isDisAcountOpen();
      }
      if (mPayAdvance.getDiscountAmount() != null) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void updateRedFlag() {
    // Marks the bill as red and writes it back to its existing local row.
    mPayAdvance.setRedFlag(1l);
    payAdvanceDao.update(mPayAdvance);
  }

  /**
   * 保存订单到数据库
   *
   */
  @Override
  public void keepToData (String amountCollected, String prepaysStringAmount,String prepayDebt, String disAccountAmount, String bankAmount,
      String cashAmount, String otherAmount){
    // Form values are copied and saved only while the bill is editable, so a submitted or red bill
    // is never overwritten from the form.
    if(canModify()){
      super.submitBill(amountCollected, prepaysStringAmount,prepayDebt,disAccountAmount, bankAmount, cashAmount, otherAmount);
      payAdvanceDao.insertOrReplaceInTx(mPayAdvance);
    }
  }

  /**
   * @return 获取订单支持的操作
   */
  @Override
  public List<ActionItem> getShowActionList()  {
    Context context=MainApplication.getContext();
    if(context == null || mPayAdvance == null){
      return null;
    }
    // The first non-empty list is cached and returned on later calls without being rebuilt.
    if(mActionItemList != null && !mActionItemList.isEmpty()){
      return mActionItemList;
    }
    mActionItemList =new ArrayList<>();
    // An editable bill offers only clearing. A locked bill offers printing, plus copying if it is
    // already red, or red marking and red-and-copy if it is not.
    if(canModify()){
      addClearAction(mActionItemList);
    }else{
      addPrintAction(mActionItemList);
      if(mPayAdvance.getRedFlag() == 1){
        addCopyAction(mActionItemList);
      }else{
        addRedAction(mActionItemList);
        addRedAndCopyAction(mActionItemList);
      }
    }
    return mActionItemList;
  }

  @Override
  public Long getBillId() {
    // Returns the local id given at construction, which is -1 for the draft path, rather than the
    // server id.
    return mLid;
  }
}
