/*
 * Holds what one upload request needs (a url, the Multipart files to send, optional params and
 * header maps, and a priority) and makes it Parcelable. writeToParcel writes the five fields in
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

/**
 *上传的文件信息，主要是上传的url、多个子任务、上传的参数配置等
 */
data class UploadInfo(
    var url: String,// 上传的url，必须
    var multipart: ArrayList<Multipart>,// 要上传文件的列表，
    var params: HashMap<String, String>? = null,
    var header: HashMap<String, String>? = null,
    var priority: Int = Prioritylevel.LOW  //Upload priority
) : Parcelable {
    /**
     * The multipart list is filled by readList with Multipart's class loader so its items can be
     * rebuilt; a map written as null reads back as null, and the safe casts keep that null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        ArrayList<Multipart>().apply { parcel.readList(this, Multipart::class.java.classLoader) },
        parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
        parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeList(multipart)
        parcel.writeMap(params)
        parcel.writeMap(header)
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadInfo> {
        override fun createFromParcel(parcel: Parcel): UploadInfo {
            return UploadInfo(parcel)
        }

        override fun newArray(size: Int): Array<UploadInfo?> {
            return arrayOfNulls(size)
        }
    }

}
