/*
 * Transforms each received element into a new channel, in order, using a producer coroutine in
 * GlobalScope.
 */
package org.jetbrains.ifed.common.std

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce

fun <A, B> ReceiveChannel<A>.map(transform: suspend (A) -> B): ReceiveChannel<B> = GlobalScope.produce {
    for (msg in this@map) {
        send(transform(msg))
    }
}
