package com.calnoren.saas.mvp.bill;

import java.util.List;

/**
 * 单据 presenter: 在修改销售单的基础上管理促销明细的附件号
 */
public interface InterfaceSaleBillPresenter extends IModifyBillPresenter {

    /**
     * 删除附件号对应的促销明细
     *
     * @return 被删除明细的id
     */
    List<Long> deleteDetailAttachment(Long detailAttachmentNum);

    /**
     * 新的明细附件号
     */
    Long getNewDetailAttachmentNum();
}
