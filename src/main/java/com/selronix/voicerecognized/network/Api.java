/*
 * Server endpoint names; getApi gives the string that ServiceImp passes to the HTTP helper's post
 * calls.
 */
package com.selronix.voicerecognized.network;

public enum Api {
    searchGoodsForVoice("searchGoodsForVoice"),
    uploadVoiceFile("uploadVoiceFile"),

    uploadAdd("uploadAdd"),
    ;

    private String api;

    Api(String api) {
        this.api = api;
    }

    public String getApi() {
        return api;
    }
}
