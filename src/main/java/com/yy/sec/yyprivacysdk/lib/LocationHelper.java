/*
 * Declares an empty class with no fields or methods; nothing in it runs.
 */
package com.yy.sec.yyprivacysdk.lib;

public class LocationHelper {
}
