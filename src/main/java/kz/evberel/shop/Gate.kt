/*
 * Lists the gate states: no gate, password, or one of three PIN variants.
 */
package kz.evberel.shop

enum class Gate { NONE, PASSWORD, PIN, PIN_NEW, PIN_CHANGE }
