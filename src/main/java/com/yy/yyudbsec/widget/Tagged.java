/*
 * Pairs an integer code with a payload of any type in one mutable object.
 */
package com.yy.yyudbsec.widget;

public class Tagged<Data> {

    public int code;
    public Data payload;

    public Tagged(int code, Data data) {
        this.code = code;
        this.payload = data;
    }

}
