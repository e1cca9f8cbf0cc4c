package com.yy.fastnet.persist

/** The result of one FNNetMgr request: the body of a 200, or the code and error body. */
interface NetCallBack {
    fun onSuccess(res: String)

    fun onFail(code: Int, msg: String)
}
