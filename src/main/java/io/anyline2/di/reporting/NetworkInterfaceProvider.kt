/*
 * Each call makes a new NetworkImplementation. withNetworkInterface passes one to a block and
 * returns the block's result.
 */
package io.anyline2.di.reporting

import io.anyline2.reporting.NetworkImplementation

object NetworkInterfaceProvider {
    fun provideNetworkInterface(): NetworkImplementation = NetworkImplementation()

    fun <T> withNetworkInterface(block: (NetworkImplementation) -> T): T = block(provideNetworkInterface())
}
