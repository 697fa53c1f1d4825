/*
 * Builds daily sequence numbers per document type and keeps one counter row per type in the local
 * Seq table. getSeq is synchronized on the single instance, so callers' reads and writes of a
 * counter do not interleave.
 */
package com.calnoren.saas.service;

import android.text.TextUtils;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.SeqDao;
import com.calnoren.saas.pojo.Seq;

import java.util.Date;

public class GeneralSeq {
    private volatile static GeneralSeq generalSeq;
    private SeqDao seqDao = DaoSessionUtil.getDaoSession().getSeqDao();
    /**
     * The instance is created lazily inside a lock on the class.
     */
    public static GeneralSeq getInstance() {
        synchronized (GeneralSeq.class) {
            if (generalSeq == null) {
                generalSeq = new GeneralSeq();
            }
        }
        return generalSeq;
    }

    private GeneralSeq() {
    }

    public synchronized String getSeq(int type) {
        String sType = Constants.getType(type);
        // A type that Constants.getType maps to an empty string yields an empty result and touches
        // no counter.
        if(TextUtils.isEmpty(sType)) return"";
        String curDate = Utils.parseDate(new Date(), "yyMMdd");
        Seq seq = seqDao.getInfoByBype(sType);
        // The first use of a type inserts a counter of 1; on the same yyMMdd day the counter
        // increments, and on a different day it resets to 1.
        if (seq == null) {
            seq = new Seq();
            seq.setCurDate(curDate);
            seq.setSeq(Long.valueOf(1));
            seq.setType(sType);
            seqDao.insert(seq);
        } else {
            boolean isCurDate = curDate.equals(seq.getCurDate());
            if (isCurDate) {
                seq.setSeq(seq.getSeq() + 1);
                seqDao.update(seq);
            } else {
                seq.setSeq(Long.valueOf(1));
                seq.setCurDate(curDate);
                seqDao.update(seq);
            }
        }

        // The result is the type, then yyMMdd, then the device id (or the user id when the device
        // id is null), then the counter left-padded with zeros to three digits, so counter 7 ends
        // in 007.
        Long deviceId = AppCache.getInstance().getUser().getDeviceId();
        StringBuilder result = new StringBuilder(sType);
        result.append(curDate) //yymmdd
                .append(deviceId == null ? AppCache.getInstance().getUser().getId() : deviceId)
                // seq
                .append(StringUtils.leftPad(String.valueOf(seq.getSeq()), 3, "0"));
        return result.toString();
    }
}
