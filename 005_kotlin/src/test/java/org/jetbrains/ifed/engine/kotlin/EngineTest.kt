/*
 * Runs the Kotlin engines over the compiled test plan. The server inits and prepares state files,
 * each agent federates its rows into an output file, and the server aggregates those files and
 * finalizes into its state. Each test gets fresh temp paths, and the steps are linked only by
 * passing the same paths along.
 */
package org.jetbrains.ifed.engine.kotlin

import java.lang.reflect.InvocationTargetException
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import kotlinx.io.bytestring.ByteString
import org.jetbrains.ifed.dataset.api.DatasetRecord
import org.jetbrains.ifed.engine.api.AggregateEngineContext
import org.jetbrains.ifed.engine.api.FederateContext
import org.jetbrains.ifed.engine.api.FinalizeEngineContext
import org.jetbrains.ifed.engine.api.InitEngineContext
import org.jetbrains.ifed.engine.api.PrepareEngineContext
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class EngineTest {
    private val dir = Files.createTempDirectory("round")
    private val server = KotlinServerEngine()
    private val serverState = dir.resolve("server")
    private val agentState = dir.resolve("agent")
    private val interState = dir.resolve("inter")

    /**
     * Runs init and then prepare on the same serverState path; federate and finalize later use the
     * agentState and interState paths handed to prepare.
     */
    private suspend fun prepare() {
        server.init(InitEngineContext(planJar, serverState))
        server.prepare(PrepareEngineContext(planJar, serverState, agentState, interState))
    }

    /**
     * Returns a new temp file with the agent's output; the dataset callback checks that the plan
     * asked for the tag rows and serves the given maps as records.
     */
    private suspend fun federate(plan: ByteString, vararg rows: Map<String, Any>): Path {
        val output = Files.createTempFile(dir, "federated", "")
        KotlinAgentEngine().federate(FederateContext(plan, agentState, output) { tag ->
            assertEquals("rows", tag)
            rows.map { DatasetRecord(it) }.asSequence()
        })
        return output
    }

    @Test
    fun `one round computes the weighted mean of the agents' rows`() = runBlocking {
        prepare()
        val agentPlan = server.createAgentPlan(planJar, 1)
        val outputs = listOf(
            federate(agentPlan, mapOf("value" to 2L), mapOf("value" to 4L, "weight" to 2L)),
            // No weight: Row's default of 1 is taken.
            federate(agentPlan, mapOf("value" to 6L)),
        )
        val aggregated = dir.resolve("aggregated")
        server.aggregate(AggregateEngineContext(planJar, outputs, aggregated))
        server.finalize(FinalizeEngineContext(planJar, aggregated, interState, serverState))

        // Agent one sends 2×1 and 4×2, sum 10 over weight 3; agent two sends 6 with weight 1; so
        // 16/4 gives mean 4 after one round.
        assertEquals("Model(mean=4, rounds=1)", ParsedPlan(planJar).serverState(Files.readAllBytes(serverState)))
    }

    @Test
    fun `federate names a missing field and a value of the wrong type`() = runBlocking {
        prepare()
        // Records are mapped lazily inside the plan's federate, so the reflective call wraps the failure.
        val missing = assertFailsWith<InvocationTargetException> { federate(planJar, mapOf("valeu" to 2L, "weight" to 1L)) }
        // The message names the missing Row.value and offers the key that is present, valeu.
        assertEquals("Row.value is not in dataset. Maybe: 'valeu'?", missing.cause!!.message)
        val wrongType = assertFailsWith<InvocationTargetException> { federate(planJar, mapOf("value" to "2")) }
        assertEquals("Row.value is String, not Long!", wrongType.cause!!.message)
    }
}
