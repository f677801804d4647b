package com.example.tophome_android.bean;

import java.io.Serializable;

/**
 * One scene of the host, as its "22" answer lists it. Serializable, as it goes into an intent.
 */
public class SceneBean implements Serializable {
    private String num;
    private String namelength;
    private String name;
    private String picture;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setNamelength(String namelength) {
        this.namelength = namelength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
