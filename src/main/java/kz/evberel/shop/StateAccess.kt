package kz.evberel.shop

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kz.evberel.shop.ui.nav.Tab

// Reads and writes of the shell's states, for the pieces that hold them.

internal fun setTab(state: MutableState<Tab>, tab: Tab) { state.value = tab }

internal fun setPlaced(state: MutableState<Int>, value: Int) { state.value = value }

internal fun readPlaced(state: State<Int>): Int = state.value

internal fun readSaid(state: State<String>): String = state.value

internal fun isBusy(state: State<Boolean>): Boolean = state.value

internal fun readPercent(state: State<Int>): Int = state.value
