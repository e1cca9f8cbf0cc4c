package tv.athena.filetransfer.impl.model

/**
 * @suppress
 */

data class Contact(
        // url
        var url: String,
        // 状态
        var status: Int,
        // 结果
        var isSuccessful: Boolean,
        // 旧状态
        var oldStatus: Int? = 0,
        // 进度
        var progress: Int? = 0,
        // 描述
        var msg: String? = null,
        // 参数
        var jsonString: String? = null
)
