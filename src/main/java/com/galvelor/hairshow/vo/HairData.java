/*
 * Serializable holder for one item's text, image and popularity strings and three string lists.
 * Its constructors fill separate groups: the five-argument one sets the scalar strings and leaves
 * every list null, the three-list one sets only the lists and leaves the strings null, and the
 * no-argument one leaves everything null for the setters to fill. The fields are public, so
 * callers may bypass the accessors, which neither check nor change anything.
 */
package com.galvelor.hairshow.vo;

import java.io.Serializable;
import java.util.List;

public class HairData implements Serializable {

    /**
     * Fixed at 1L so that Java serialization keeps accepting previously serialized copies after
     * the class changes, instead of failing on a recomputed default id.
     */
    private static final long serialVersionUID = 1L;
    public String eid;
    //    理发步骤
    public String detail;
    //   原图
    public String yuantu;
    //    原图1
    public String oldyuantu;
    public String hot_all;
    //    步骤列表
    public List<String> list_detail;
    //    实拍列表
    public List<String> list_pic;
    public List<String> list_picy;

    public String getOldyuantu() {
        return oldyuantu;
    }

    public void setOldyuantu(String oldyuantu) {
        this.oldyuantu = oldyuantu;
    }

    public String getHot_all() {
        return hot_all;
    }

    public void setHot_all(String hot_all) {
        this.hot_all = hot_all;
    }

    public List<String> getList_picy() {
        return list_picy;
    }

    public void setList_picy(List<String> list_picy) {
        this.list_picy = list_picy;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getYuantu() {
        return yuantu;
    }

    public void setYuantu(String yuantu) {
        this.yuantu = yuantu;
    }

    /**
     * Keeps the caller's list references as given, not copies, so later changes to those lists
     * show up through the getters.
     */
    public HairData(List<String> list_detail, List<String> list_pic, List<String> list_picy) {
        this.list_detail = list_detail;
        this.list_pic = list_pic;
        this.list_picy = list_picy;
    }

    public List<String> getList_detail() {
        return list_detail;
    }

    public void setList_detail(List<String> list_detail) {
        this.list_detail = list_detail;
    }

    public List<String> getList_pic() {
        return list_pic;
    }

    public void setList_pic(List<String> list_pic) {
        this.list_pic = list_pic;
    }

    public HairData() {
        super();
    }

    public HairData(String eid, String detail, String yuantu, String oldyuantu, String hot_all) {
        super();
        this.eid = eid;
        this.detail = detail;
        this.yuantu = yuantu;
        this.oldyuantu = oldyuantu;
        this.hot_all = hot_all;
    }

}
