// Stand-in for vivo push's result listener: 0 is success, anything else a failure code.
package com.vivo.push;

/**
 * Stand-in for vivo push's result listener: 0 is success, anything else a failure code.
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
