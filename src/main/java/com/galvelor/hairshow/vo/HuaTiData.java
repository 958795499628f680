/*
 * Serializable pairing of a topic string with either a listid or a list of PengData entries; each
 * two-argument constructor sets one of these and leaves the other null, and the no-argument one
 * leaves all three null for the setters.
 */
package com.galvelor.hairshow.vo;

import java.io.Serializable;
import java.util.List;

public class HuaTiData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String topic; //标题
    private String listid;// listid
    private List<PengData> list;

    public String getListid() {
        return listid;
    }

    public void setListid(String listid) {
        this.listid = listid;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<PengData> getList() {
        return list;
    }

    public void setList(List<PengData> list) {
        this.list = list;
    }

    /**
     * Stores the caller's list itself, so changes made to it afterward are visible through
     * getList.
     */
    public HuaTiData(String topic, List<PengData> list) {
        super();
        this.topic = topic;
        this.list = list;
    }

    public HuaTiData() {
        super();
    }

    public HuaTiData(String topic, String listid) {
        super();
        this.topic = topic;
        this.listid = listid;
    }
}
