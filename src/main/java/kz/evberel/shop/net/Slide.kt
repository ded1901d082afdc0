/*
 * Serializable slide with title, link and image text, each optional when decoded.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Slide(val title: String = "", val link: String = "", val image: String = "")
