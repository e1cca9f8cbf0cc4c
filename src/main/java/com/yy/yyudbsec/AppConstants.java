/*
 * Holds a public static array of five string values for shared use.
 */
package com.yy.yyudbsec;

public class AppConstants {
    public static final String[] values =
            {
                    "",
                    "",
                    "",
                    "",
                    ""
            };
}
