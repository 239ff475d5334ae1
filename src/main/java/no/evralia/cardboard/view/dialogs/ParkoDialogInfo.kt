/*
 * Moves a dialog's title, body, three button labels and optional icon resource through a Parcel;
 * writeToParcel and Creator.createFromParcel must keep the same field order, so change both
 * together.
 */
package no.evralia.cardboard.view.dialogs

import android.os.Parcel
import android.os.Parcelable

data class ParkoDialogInfo(
   val title: String?,
   val body: String?,
   val positiveButtonText: String?,
   val neutralButtonText: String?,
   val negativeButtonText: String?,
   val iconRes: Int?
) : Parcelable {

   override fun describeContents(): Int = 0

   override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeString(title)
      out.writeString(body)
      out.writeString(positiveButtonText)
      out.writeString(neutralButtonText)
      out.writeString(negativeButtonText)
      // A presence flag precedes iconRes; nothing follows it when iconRes is null
      if (iconRes == null) {
         out.writeInt(0)
      } else {
         out.writeInt(1)
         out.writeInt(iconRes)
      }
   }

   class Creator : Parcelable.Creator<ParkoDialogInfo> {
      override fun createFromParcel(parcel: Parcel): ParkoDialogInfo {
         // Reads the fields in the order writeToParcel wrote them; for the icon, the flag 1
         // followed by 42 yields iconRes 42, while flag 0 yields null and reads nothing more.
         return ParkoDialogInfo(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt()
         )
      }

      override fun newArray(size: Int): Array<ParkoDialogInfo?> {
         return arrayOfNulls(size)
      }
   }

   companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<ParkoDialogInfo> = Creator()
   }
}
