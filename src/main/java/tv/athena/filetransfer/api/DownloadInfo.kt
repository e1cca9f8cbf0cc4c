package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * Download file info，Use to send url、filePath、fileName and download configuration info
 */
data class DownloadInfo(
    var url: String,// Download url
    var filePath: String,// The path to save the file
    var fileName: String,// File Name
    var isContinuing: Boolean? = false,// Whether to continue the download
    var priority: Int = Prioritylevel.LOW  //Download priority
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them. Reordering either side shifts
     * every later field. A null string read fails the !! check.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        // writeValue keeps a null isContinuing, and the constructor reads it back as null rather
        // than false.
        parcel.writeValue(isContinuing)
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DownloadInfo> {
        override fun createFromParcel(parcel: Parcel): DownloadInfo {
            return DownloadInfo(parcel)
        }

        override fun newArray(size: Int): Array<DownloadInfo?> {
            return arrayOfNulls(size)
        }
    }


}
