/*
 * Tests the std helpers: mapping a channel, parsing an env file, env lookups with defaults,
 * reading class-loader resources and waiting for SIGTERM.
 */
package org.jetbrains.ifed.common.std

import java.nio.file.Files
import java.time.Duration
import java.time.temporal.ChronoUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import sun.misc.Signal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class StdTest {

    @Test
    fun `map transforms and closes with its source`() = runBlocking {
        val source = Channel<Int>()
        // The producer runs in its own coroutine because an unbuffered Channel suspends each send
        // until the mapped side receives it.
        launch {
            (1..3).forEach { source.send(it) }
            source.close()
        }
        assertEquals(listOf("1", "2", "3"), source.map { it.toString() }.toList())
    }

    @Test
    fun `env file keeps its rules`() {
        val file = Files.createTempFile("env", ".txt")
        // Covers each rule: comment and blank lines are skipped, spaces around key and value are
        // trimmed, only the first = splits (URL=a=b), a line without = is dropped, and a later key
        // (A=2) overrides an earlier one.
        file.toFile().writeText("# comment\n\n A = 1 \nURL=a=b\nno equals sign\nA=2\n")
        assertEquals(mapOf("A" to "2", "URL" to "a=b"), readEnvFile(file))
    }

    @Test
    fun `env lookups`() {
        val unset = "IFED_UNSET_VARIABLE"
        assertEquals("$unset is required", assertFailsWith<IllegalArgumentException> { requireEnv(unset) }.message)
        // An unset variable yields the default, so 5 with ChronoUnit.MINUTES gives five minutes.
        assertEquals(Duration.ofMinutes(5), durationEnv(unset, 5, ChronoUnit.MINUTES))
        // PATH is set in every test run and is never a number.
        assertFailsWith<NumberFormatException> { durationEnv("PATH", 5) }
    }

    @Test
    fun `resource reads text or names the missing path`() {
        assertEquals("hello\n", resource("greeting.txt"))
        assertTrue(assertFailsWith<IllegalStateException> { resource("missing.txt") }.message!!.endsWith("missing.txt"))
    }

    @Test
    fun `awaitTermSignal returns on SIGTERM`() {
        // A handler of our own, so a signal raised before awaitTermSignal installs its handler can't end the JVM.
        Signal.handle(Signal("TERM")) { }
        val waiter = thread { awaitTermSignal() }
        val deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        // Raises TERM every 100 ms until the waiter ends or ten seconds pass, so a signal sent
        // before awaitTermSignal has its handler is tried again.
        while (waiter.isAlive && System.nanoTime() < deadline) {
            Signal.raise(Signal("TERM"))
            waiter.join(100)
        }
        assertFalse(waiter.isAlive)
    }
}
