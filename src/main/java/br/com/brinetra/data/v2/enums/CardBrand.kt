/*
 * Maps card brand codes to enum constants and carries them through Android Parcels. Every code
 * here equals its constant's ordinal, from Undefined at 0 to QRCodeGeneric at 47. Because of this,
 * fromInt, toInt and the Parcel methods all work on ordinals, and the value field only restates
 * them.
 */
package br.com.brinetra.data.v2.enums

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

enum class CardBrand(val value: Int): Parcelable {
    Undefined(0),
    Visa(1),
    Mastercard(2),
    Amex(3),
    Elo(4),
    Aura(5),
    Jcb(6),
    Diners(7),
    Discover(8),
    Hipercard(9),
    Maestro(10),
    Enroute(11),
    Ticket(12),
    Sodexo(13),
    Vr(14),
    Alelo(15),
    Setra(16),
    Hiper(17),
    Vero(18),
    Sorocred(19),
    Greencard(20),
    Cabal(21),
    Banescard(22),
    Verdecard(23),
    Valecard(24),
    UnionPay(25),
    Up(26),
    Tricard(27),
    Bigcard(28),
    Ben(29),
    RedeCompras(30),
    SafraPayDigital(31),
    BamexBenefits(32),
    Cdc(33),
    SindCredit(34),
    IdealCard(35),
    NutriCash(36),
    BiqCard(37),
    PersonalCard(38),
    EuCard(39),
    Planvale(40),
    LiberCard(41),
    MaxxCard(42),
    VsCard(43),
    CooperCard(44),
    Megavalecard(45),
    Abrapetite(46),
    QRCodeGeneric(47);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardBrand> = object : Parcelable.Creator<CardBrand> {
            override fun createFromParcel(parcel: Parcel): CardBrand {
                // An index outside 0..47 throws rather than yielding Undefined.
                return parcel.readInt().let { intValue -> CardBrand.entries.toTypedArray()[intValue] }
            }

            override fun newArray(size: Int): Array<CardBrand?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromInt(value: Int): CardBrand {
            // Matches on ordinal, not on value, and any number outside 0..47 falls back to
            // Undefined.
            return entries.firstOrNull { op -> op.ordinal == value }
                ?: Undefined
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ordinal)
    }

    fun toInt(): Int {
        // Returns the ordinal, which equals value for each constant only while the codes stay in
        // declaration order.
        return ordinal
    }

    override fun describeContents(): Int {
        return 0
    }
}
