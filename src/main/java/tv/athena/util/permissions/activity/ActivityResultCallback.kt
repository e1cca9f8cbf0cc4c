package tv.athena.util.permissions.activity

/**
 * Told when an activity started through PermissionsFragment returns.
 */
interface ActivityResultCallback {
    fun onActivityResult()
}
