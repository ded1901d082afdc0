/*
 * Holds one app release entry decoded with kotlinx.serialization; every field has a default, so
 * absent keys decode as empty or zero.
 */
package kz.evberel.shop.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key version_code fills code; the other properties use their own names as keys.
 */
@Serializable
data class AppVersion(
    val version: String = "",
    @SerialName("version_code") val code: Int = 0,
    val url: String = "",
    val size: Long = 0,
    val sha256: String = "",
    val changelog: String = "",
)
