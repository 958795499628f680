/*
 * Holds one subject article as a serializable value. The constructor sets every field and the
 * getters only read them, so an instance never changes after it is built. The empty-string
 * starting values are always overwritten by the constructor's arguments, including null ones.
 */
package com.galvelor.hairshow.vo;

import java.io.Serializable;

/**
 * A subject (专题) article.
 */
public class SubjectData implements Serializable {

    /**
     * A fixed serial version, so the serialized form is tied to these fields rather than to a
     * computed hash.
     */
    private static final long serialVersionUID = 1L;
    private String listid = "";
    private String title = "";
    private String categroy = ""; // 1 to 5
    private String addtime = "";
    private String image = "";
    private String detail_url = "";
    private String detail_des = "";

    public SubjectData(String listid, String title, String categroy, String addtime, String image, String detail_url, String detail_des) {
        this.listid = listid;
        this.title = title;
        this.categroy = categroy;
        this.addtime = addtime;
        this.image = image;
        this.detail_url = detail_url;
        this.detail_des = detail_des;
    }

    public String getTitle() {
        return title;
    }

    public String getCategroy() {
        return categroy;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getImage() {
        return image;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public String getDetail_des() {
        return detail_des;
    }
}
