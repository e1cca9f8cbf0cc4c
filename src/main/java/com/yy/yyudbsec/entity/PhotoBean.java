/*
 * Serializable data holder with an int code, a message and a list of entries, each holding two
 * strings.
 */
package com.yy.yyudbsec.entity;

import java.io.Serializable;
import java.util.List;

public class PhotoBean implements Serializable{

    public int code;
    public String msg;
    public List<PhotoDetailBean> data;

    public static class PhotoDetailBean implements Serializable{

        public String thumbnail;
        public String localFileName;
    }
}
