package tv.athena.util.permissions.request

/**
 * Answer to a permission request made through PermissionsFragment.
 */
interface PermissionResultCallback {
    fun onPermissionsResult(permissions: Array<out String>, grantResults: IntArray)
}
