// Stand-in for OPPO push's registration callback: a response code (0 is success) and the register
// id.
package com.heytap.mcssdk.callback;

/**
 * Stand-in for OPPO push's registration callback: a response code (0 is success) and the
 * register id.
 */
public interface PushCallback {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);
}
