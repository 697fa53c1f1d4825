/*
 * Wraps the answer to one voice goods search: a mapping flag, the list of matched SearchedGoods,
 * and the voice text both as a FormattedVoice and as the original string. It only stores values,
 * and the list is kept and returned as the same reference, so changes made through either side are
 * shared.
 */
package com.selronix.voicerecognized.network.bean;

import java.io.Serializable;
import java.util.List;

public class SearchedRes implements Serializable {
    private boolean mappingResult;
    private List<SearchedGoods> voiceGoodsResultList;
    private FormattedVoice voiceText;
    private String voiceTextOriginal;

    public boolean isMappingResult() {
        return mappingResult;
    }

    public void setMappingResult(boolean mappingResult) {
        this.mappingResult = mappingResult;
    }

    public List<SearchedGoods> getVoiceGoodsResultList() {
        return voiceGoodsResultList;
    }

    public void setVoiceGoodsResultList(List<SearchedGoods> voiceGoodsResultList) {
        this.voiceGoodsResultList = voiceGoodsResultList;
    }

    public FormattedVoice getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(FormattedVoice voiceText) {
        this.voiceText = voiceText;
    }

    public String getVoiceTextOriginal() {
        return voiceTextOriginal;
    }

    public void setVoiceTextOriginal(String voiceTextOriginal) {
        this.voiceTextOriginal = voiceTextOriginal;
    }
}
