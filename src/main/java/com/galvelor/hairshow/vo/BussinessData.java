package com.galvelor.hairshow.vo;

import java.io.Serializable;

/**
 * A banner item (small, middle, title, url) or, with the six-argument form, a product.
 */
public class BussinessData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String small = "";
    private String middle = "";
    private String title = "";
    private String url = "";
    private String num_iid = "";
    private String pic_url = "";
    private String origin_price = "";
    private String now_price = "";
    private String discount = "";

    public BussinessData(String small, String middle, String title, String url) {
        this.small = small;
        this.middle = middle;
        this.title = title;
        this.url = url;
    }

    public BussinessData(String num_iid, String pic_url, String title, String origin_price, String now_price, String discount) {
        this.num_iid = num_iid;
        this.pic_url = pic_url;
        this.title = title;
        this.origin_price = origin_price;
        this.now_price = now_price;
        this.discount = discount;
    }

    public String getSmall() {
        return small;
    }

    public String getMiddle() {
        return middle;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getNum_iid() {
        return num_iid;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getOrigin_price() {
        return origin_price;
    }

    public String getNow_price() {
        return now_price;
    }

    public String getDiscount() {
        return discount;
    }
}
