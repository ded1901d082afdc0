/*
 * When invoked, copies one saved Address into three checkout states: its id into chosenState and
 * its city and address text into cityState and addressState.
 */
package kz.evberel.shop.ui.checkout

import androidx.compose.runtime.MutableState

import kz.evberel.shop.net.Address

/**
 * Built per Address, so each instance carries its own address plus the state holders it writes
 * into.
 */
private class CheckoutAddressPicked(
                            private val address: Address,
                            private val chosenState: MutableState<Int?>,
                            private val cityState: MutableState<String>,
                            private val addressState: MutableState<String>
                        ) : () -> Unit {
                            override fun invoke() {
                                chosenState.value = address.id
                                cityState.value = address.city
                                addressState.value = address.address
                            }
                        }
