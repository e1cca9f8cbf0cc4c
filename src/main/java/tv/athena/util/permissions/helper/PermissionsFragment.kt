package tv.athena.util.permissions.helper

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.SparseArray
import tv.athena.util.permissions.request.PermissionResultCallback
import tv.athena.util.permissions.activity.ActivityResultCallback
import java.util.HashMap

/**
 * Routes permission and activity results by request code to the callback registered in
 * pendingCallbacks.
 */
internal class PermissionsFragment : Fragment() {
    private var cachedResults: HashMap<String, Boolean>? = null

    /** 按请求码保存的待回调对象 */
    private var pendingCallbacks = SparseArray<Any>()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Retaining the instance keeps pendingCallbacks alive across configuration changes, so
        // results arriving after a rotation still find their callbacks.
        retainInstance = true
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only a PermissionResultCallback is invoked; a missing entry or any other type is
        // ignored, and the entry is removed either way, freeing the code for reuse.
        val tmpCallbacks = pendingCallbacks.get(requestCode)
        if (tmpCallbacks is PermissionResultCallback) {
            tmpCallbacks.onPermissionsResult(permissions, grantResults)
        }
        pendingCallbacks.remove(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Same lookup as for permissions; resultCode and data are not passed on to the callback.
        val tmpCallbacks = pendingCallbacks.get(requestCode)
        if (tmpCallbacks is ActivityResultCallback) {
            tmpCallbacks.onActivityResult()
        }
        pendingCallbacks.remove(requestCode)
    }


    /**
     * 清空缓存
     */
    fun clearCache() {
        cachedResults?.clear()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared with the view even though the fragment instance itself is retained.
        clearCache()
    }

    companion object {
        private var requestCodeLimit: Int = 128
    }

}
