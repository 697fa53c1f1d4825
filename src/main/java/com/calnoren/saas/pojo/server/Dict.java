/*
 * Holds one dictionary entry: dictkey and dictvalue strings with getters and setters, plus a
 * description, an id and an Integer dicttype that setters accept. Fields start null, and each
 * setter stores its argument unchanged.
 */
package com.calnoren.saas.pojo.server;

import java.io.Serializable;

public class Dict implements Serializable {
    private String dictvalue;
    private String dictkey;
    private String descript;
    private Long id;
    private Integer dicttype;

    public String getDictvalue() {
        return dictvalue;
    }

    public void setDictvalue(String dictvalue) {
        this.dictvalue = dictvalue;
    }

    public String getDictkey() {
        return dictkey;
    }

    public void setDictkey(String dictkey) {
        this.dictkey = dictkey;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDicttype(Integer dicttype) {
        this.dicttype = dicttype;
    }
}
