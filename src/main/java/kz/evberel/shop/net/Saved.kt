package kz.evberel.shop.net

import kotlinx.serialization.Serializable

/** Ответ {«saved»: bool}. */
@Serializable
data class Saved(
    val saved: Boolean = false,
)
