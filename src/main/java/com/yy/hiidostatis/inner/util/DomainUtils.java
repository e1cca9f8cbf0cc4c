/*
 * Returns the CDN host constant from TConst unchanged.
 */
package com.yy.hiidostatis.inner.util;

import com.yy.hiidostatis.inner.TConst;

public class DomainUtils {
    public static String getCdnHost() {
        return TConst.CDN_HOST;
    }
}
