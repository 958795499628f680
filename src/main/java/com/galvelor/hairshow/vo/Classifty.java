package com.galvelor.hairshow.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A shop category: a leaf (title, cid, pic) or a parent holding its leaves.
 */
public class Classifty implements Serializable {

    private static final long serialVersionUID = 1L;
    private String title = "";
    private String cid = "";
    private String pic = "";
    private List<Classifty> list;

    public Classifty(String title, String cid, String pic) {
        this.title = title;
        this.cid = cid;
        this.pic = pic;
    }

    public Classifty(String title, String cid, List<Classifty> list) {
        this.title = title;
        this.cid = cid;
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public String getCid() {
        return cid;
    }

    public String getPic() {
        return pic;
    }

    public List<Classifty> getList() {
        return list;
    }
}
