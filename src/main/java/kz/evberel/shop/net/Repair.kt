/*
 * Holds one repair record, with its messages, steps and photos, decoded from JSON by
 * kotlinx.serialization.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding fails without it while any other absent key falls back to
 * empty or false; canAnswer is read from the key "can_answer".
 */
@Serializable
data class Repair(
    val id: Int,
    val product: String = "",
    val reason: String = "",
    val status: String = "",
    val title: String = "",
    val open: Boolean = false,
    val point: String = "",
    val date: String = "",
    val updated: String = "",
    val cost: String = "",
    val messages: List<RepairMessage> = emptyList(),
    val fresh: Boolean = false,
    val steps: List<RepairStep> = emptyList(),
    val awaiting: Boolean = false,
    @SerialName("can_answer") val canAnswer: Boolean = false,
    val approval: String = "",
    val photos: List<String> = emptyList(),
)
