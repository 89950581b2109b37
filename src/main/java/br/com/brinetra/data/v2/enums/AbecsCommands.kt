/*
 * Maps Abecs command codes to enum constants and carries them across Android Parcels. Numeric
 * codes go in through fromInt and come out through toInt. Parcel transfer uses the ordinal
 * instead, so for every constant the Parcel number is one above the code: Undefined is sent as 0
 * but its code is -1.
 */
package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

enum class AbecsCommands(val value: Int): Parcelable {
    Undefined(-1),
    Open(0),
    Close(1),
    Display(2),
    GetTerminalInfo(3),
    GetCard(4),
    GetTracks(5),
    GetPin(6),
    CheckEvent(7),
    GoOnChip(8),
    FinishChip(9),
    GetMenuSelection(10),
    GetClearData(11),
    EncryptBuffer(12),
    GetEmvData(13),
    ChangeEmvParameter(14),
    RemoveCard(15),
    TableLoadInit(16),
    TableLoadRecord(17),
    TableLoadEnd(18),
    GetTableVersion(19),
    Notification(20),
    GetDukpt(21),
    Generic(22);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AbecsCommands> = object : Parcelable.Creator<AbecsCommands> {
            override fun createFromParcel(parcel: Parcel): AbecsCommands {
                // Reads back the ordinal that writeToParcel wrote. An index outside 0..23 throws
                // instead of falling back to Undefined.
                return AbecsCommands.entries.toTypedArray()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<AbecsCommands?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromInt(value: Int): AbecsCommands {
            // Searches the entries for a matching code, so an unknown code such as 23 yields
            // Undefined.
            return entries.firstOrNull { e -> e.value == value }
                ?: Undefined
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
    }

    fun toInt(): Int {
        return value
    }

    override fun describeContents(): Int {
        return 0
    }
}
