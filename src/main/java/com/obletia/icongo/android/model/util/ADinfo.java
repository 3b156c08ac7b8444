/*
 * Holds one advertisement picture's name, title, image URL and click URL.
 */
package com.obletia.icongo.android.model.util;

/**
 * 功能描述：park广告图片数据结构
 * 项目名：icongo
 */
public class ADinfo {
    public String pic_name;
    public String title;
    public String picurl;
    public String clickurl;

}
