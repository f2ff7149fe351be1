package org.jetbrains.ifed.example

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readBytes
import kotlin.io.path.readLines
import kotlinx.coroutines.runBlocking
import kotlinx.io.bytestring.ByteString
import org.jetbrains.ifed.dataset.api.DatasetRecord
import org.jetbrains.ifed.engine.api.AggregateEngineContext
import org.jetbrains.ifed.engine.api.FederateContext
import org.jetbrains.ifed.engine.api.FinalizeEngineContext
import org.jetbrains.ifed.engine.api.InitEngineContext
import org.jetbrains.ifed.engine.api.PrepareEngineContext
import org.jetbrains.ifed.engine.kotlin.KotlinAgentEngine
import org.jetbrains.ifed.engine.kotlin.KotlinServerEngine
import org.jetbrains.ifed.engine.kotlin.ParsedPlan

/**
 * Runs one federated round of a plan JAR over agent folders: `<plan.jar> <agentDir>...`. The dataset
 * that federate asks for by input tag T is read from T.csv in each agent's folder.
 */
fun main(args: Array<String>) = runBlocking {
    require(args.size >= 2) { "Usage: <plan.jar> <agentDir>..." }
    val plan = ByteString(Path.of(args[0]).readBytes())
    val parsedPlan = ParsedPlan(plan)
    val dir = Files.createTempDirectory("round")
    val serverState = dir.resolve("server")
    val agentState = dir.resolve("agent")
    val interState = dir.resolve("inter")
    val aggrState = dir.resolve("aggregated")
    val server = KotlinServerEngine()

    println("Datasets: ${parsedPlan.getDatasetNames()}")
    server.init(InitEngineContext(plan, serverState))
    println("Server state after init: ${parsedPlan.serverState(serverState.readBytes())}")

    server.prepare(PrepareEngineContext(plan, serverState, agentState, interState))
    val agentPlan = server.createAgentPlan(plan, 1)
    val agentStates = args.drop(1).mapIndexed { index, agentDir ->
        dir.resolve("agent$index").also { output ->
            KotlinAgentEngine().federate(FederateContext(agentPlan, agentState, output) { inputTag ->
                readCsv(Path.of(agentDir, "$inputTag.csv"))
            })
        }
    }
    server.aggregate(AggregateEngineContext(plan, agentStates, aggrState))
    server.finalize(FinalizeEngineContext(plan, aggrState, interState, serverState))
    println("Server state after the round: ${parsedPlan.serverState(serverState.readBytes())}")
}

/**
 * A header line of field names, then one record a line; a value is read as a Long, else a Double,
 * else a String.
 */
fun readCsv(file: Path): Sequence<DatasetRecord> {
    val lines = file.readLines().filter { it.isNotBlank() }
    val header = lines.first().split(",").map { it.trim() }
    return lines.drop(1).map { line ->
        DatasetRecord(header.zip(line.split(",")) { name, value ->
            val text = value.trim()
            name to (text.toLongOrNull() ?: text.toDoubleOrNull() ?: text)
        }.toMap())
    }.asSequence()
}
