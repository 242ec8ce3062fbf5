/*
 * Immutable principal record whose type is an enum carrying an integer code; Gson reads and writes
 * the constants under the names "0" to "4".
 */
package com.telnoria.squeaks.data.model

import com.google.gson.annotations.SerializedName

data class SqueaksPrincipalK(
    val id:String,
    val name:String,
    val deviceName:String,
    val friendlyName:String,
    val profileImage:String,
    val type:Type
) {
    enum class Type(val int:Int){
        @SerializedName("0")
        UNKNOWN(0),
        @SerializedName("1")
        USER(1),
        @SerializedName("2")
        DATA_SOURCE(2),
        @SerializedName("3")
        TEAM(3),
        @SerializedName("4")
        DASHBOARD(4);
        companion object{
            /**
             * Linear scan over the five constants; an unmatched code, such as 7, returns UNKNOWN
             * instead of throwing.
             */
            fun fromInt(code:Int):Type{
                for(value in Type.values()){
                    if(value.int == code){
                        return value
                    }
                }
                return Type.UNKNOWN
            }
        }
    }
}
