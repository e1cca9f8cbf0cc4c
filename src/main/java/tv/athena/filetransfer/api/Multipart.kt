/*
 * Describes one file of an upload and makes it Parcelable: writeToParcel writes its four strings
 * in field order, and the Parcel constructor, called through CREATOR, reads them back in that same
 * order.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * 每个上传子任务的信息，需要有文件的路径file，文件名可选fileName，文件类型可选contentType
 */
data class Multipart(
    /**
     * 上传文件的路径
     */
    val mFile: String,
    /**
     * 上传文件的文件名称
     */
    var mFileName: String? = null,
    /**
     *上传文件的文件类型
     */
    var mContentType: String? = null,
    /**
     *上传文件的读取名称
     */
    var mName: String? = null
) : Parcelable {

    /**
     * The reads must follow the write order in writeToParcel; a null first string throws here
     * because mFile is non-null, while the other three may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mFile)
        parcel.writeString(mFileName)
        parcel.writeString(mContentType)
        parcel.writeString(mName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Multipart> {
        override fun createFromParcel(parcel: Parcel): Multipart {
            return Multipart(parcel)
        }

        override fun newArray(size: Int): Array<Multipart?> {
            return arrayOfNulls(size)
        }
    }


}
