package com.example.tophome_android.bean;

import com.example.tophome_android.util.BaseUtil;

import java.util.Locale;

/**
 * One frame of the home host's protocol, as upper-case hex: head, length, source id, target id,
 * order, content and check code. The content is hex already.
 */
public class OneOrder {
    public static final String HEAD = "55AA";
    private String des;
    private String devicemac;
    private String order;
    private String content;

    public OneOrder(String des, String devicemac, String order, String content) {
        this.des = des;
        this.devicemac = devicemac;
        this.order = order;
        this.content = content;
    }

    public String getFullOrder() {
        String[] lengthAndCheck = BaseUtil.getLengthAndCheck(des, devicemac, order, content, true);
        return (HEAD + lengthAndCheck[0] + devicemac + des + order + content + lengthAndCheck[1]).toUpperCase(Locale.getDefault());
    }
}
