/*
 * Models one link between a main goods item and a material goods item, each with an integer
 * factor, and parseList turns a JSON array string into a list of such links through Gson's field
 * reflection, so the JSON keys must match the field names.
 */
package com.calnoren.saas.pojo.server;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.commons.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GoodsMaterial {

    /**
     *         "id":122,
     "mainGoodsId":112,
     "materialGoodsId":144,
     "mainGoodsFactor":1,
     "materialGoodsFactor":2
     */
    private Long id;
    private Long mainGoodsId;
    private Long materialGoodsId;
    private Integer mainGoodsFactor;
    private Integer materialGoodsFactor;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMainGoodsId() {
        return mainGoodsId;
    }

    public void setMainGoodsId(Long mainGoodsId) {
        this.mainGoodsId = mainGoodsId;
    }

    public Long getMaterialGoodsId() {
        return materialGoodsId;
    }

    public void setMaterialGoodsId(Long materialGoodsId) {
        this.materialGoodsId = materialGoodsId;
    }

    public Integer getMainGoodsFactor() {
        return mainGoodsFactor;
    }

    public void setMainGoodsFactor(Integer mainGoodsFactor) {
        this.mainGoodsFactor = mainGoodsFactor;
    }

    public Integer getMaterialGoodsFactor() {
        return materialGoodsFactor;
    }

    public void setMaterialGoodsFactor(Integer materialGoodsFactor) {
        this.materialGoodsFactor = materialGoodsFactor;
    }

    public static List<GoodsMaterial> parseList(String content) {
        List<GoodsMaterial> list = new ArrayList<>();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<GoodsMaterial> type, which a
        // plain class literal loses to erasure, so Gson builds GoodsMaterial elements instead of
        // generic maps.
        Type type = new TypeToken<List<GoodsMaterial>>() {
        }.getType();
        try {
            list = gson.fromJson(content, type);
        } catch (JsonSyntaxException e) {
            // On malformed JSON the error is only logged and the empty list created above is
            // returned, so callers get an empty list rather than an exception.
            Log.i("parse goods material response content error: " + e.getLocalizedMessage());
        }
        return list;
    }
}
