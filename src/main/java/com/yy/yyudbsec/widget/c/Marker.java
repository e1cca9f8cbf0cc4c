/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.yy.yyudbsec.widget.c;

public interface Marker {
}
