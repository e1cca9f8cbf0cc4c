package com.yy.fastnet.persist

/**
 * The persist proxy's config, read and written with Gson: the init flags kept in CommonPref
 * ("FNInitConf") and the config table the firstconfig request returns ("FNConfigTable").
 * Every field has a default, so Gson can build each class with its no-argument constructor.
 */
class FNConfig {

    data class InitConfItem(
        val enablePersist: Boolean = false,
        val enableGslb: Boolean = false,
        val supportIPV6: Boolean = false,
        val gslbAccount: String? = null
    )

    /** One proxied host: its proxies and the group whose ping stands for it. */
    data class ConfItem(
        val domain: String? = null,
        val proxys: List<String>? = null,
        val groupId: Long = 0
    )

    data class ConfTable(var rt: List<ConfItem>? = null)

    data class ConfTableRes(val confTable: ConfTable? = null)
}
