/*
 * Runs each server stage of a plan by building a ParsedPlan from the context bytes, looking up the
 * stage's function by name and using its reflected parameter and return types to decode input
 * state files and encode results with ProtoBuf. Init writes the server state and prepare reads it
 * back to write the agent and intermediate states. Aggregate folds many agent state files into one
 * aggregated state, which finalize combines with the intermediate state to write a new server
 * state. Each stage hands data to the next only through these files.
 */
package org.jetbrains.ifed.engine.kotlin

import kotlinx.io.bytestring.ByteString
import kotlinx.serialization.protobuf.ProtoBuf
import org.jetbrains.ifed.engine.api.AggregateEngineContext
import org.jetbrains.ifed.engine.api.FinalizeEngineContext
import org.jetbrains.ifed.engine.api.InitEngineContext
import org.jetbrains.ifed.engine.api.PrepareEngineContext
import org.jetbrains.ifed.engine.api.ServerEngine
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.reflect.KType

class KotlinServerEngine : ServerEngine {

    override suspend fun init(ctx: InitEngineContext) {
        val plan = ParsedPlan(ctx.plan)

        // A null result throws before anything is written, so an existing server state file is
        // left untouched.
        val serverState = plan.init() ?: throw IllegalStateException("init() must return non-null")

        val initFn = plan.getFunction("init")
        val serverStateBytes = encode(serverState, initFn.returnType)

        ctx.serverStatePath.toFile().writeBytes(serverStateBytes)
    }

    override suspend fun prepare(ctx: PrepareEngineContext) {
        val plan = ParsedPlan(ctx.plan)

        val prepareFn = plan.getFunction("prepare")

        // The decoder uses the declared type of the first parameter, so the file must have been
        // encoded under the same type by init or finalize.
        val serverStateType = prepareFn.parameters[0].type
        val serverState = decode(ctx.serverStatePath.toFile().readBytes(), serverStateType)

        // prepare must return a Pair; any other result throws, and nothing is written for either
        // state.
        val (agentState, interState) = plan.prepare(serverState)

        // Type arguments 0 and 1 of the return type are the Pair's first and second types; a star
        // projection there fails on the `!!`.
        val agentStateBytes = encode(agentState, prepareFn.returnType.arguments[0].type!!)
        val interStateBytes = encode(interState, prepareFn.returnType.arguments[1].type!!)

        ctx.agentStatePath.toFile().writeBytes(agentStateBytes)
        ctx.interStatePath.toFile().writeBytes(interStateBytes)
    }

    override suspend fun aggregate(ctx: AggregateEngineContext) {
        val plan = ParsedPlan(ctx.plan)

        val aggregateFn = plan.getFunction("aggregate")

        // The parameter is a generic container, and its first type argument gives the type of each
        // agent state.
        val agentStateType = aggregateFn.parameters[0].type.arguments[0].type!!
        // The sequence is lazy, so each file is read and decoded only when aggregate iterates over
        // it.
        val agentStateSeq = ctx.agentStatePaths.asSequence().map { agentStateFile ->
            decode(agentStateFile.toFile().readBytes(), agentStateType)
        }

        val aggregatedState = plan.aggregate(agentStateSeq) ?: throw IllegalStateException("aggregate() must return non-null")
        val aggregatedBytes = encode(aggregatedState, aggregateFn.returnType)

        ctx.aggrStatePath.toFile().writeBytes(aggregatedBytes)
    }

    override suspend fun finalize(ctx: FinalizeEngineContext) {
        val plan = ParsedPlan(ctx.plan)

        val finalizeFn = plan.getFunction("finalize")

        // Finalize takes the aggregated state as its first parameter and the intermediate state as
        // its second.
        val aggrState = decode(ctx.aggrStatePath.toFile().readBytes(), finalizeFn.parameters[0].type)
        val interState = decode(ctx.interStatePath.toFile().readBytes(), finalizeFn.parameters[1].type)

        val serverState = plan.finalize(aggrState, interState) ?: throw IllegalStateException("finalize() must return non-null")
        val serverStateBytes = encode(serverState, finalizeFn.returnType)

        ctx.serverStatePath.toFile().writeBytes(serverStateBytes)
    }

    override suspend fun createAgentPlan(planBytes: ByteString, iterationNumber: Long?): ByteString {
        // Plan is not further parsed by the server, just passed to the agents as-is
        return planBytes
    }

    private fun encode(field: Any?, type: KType): ByteArray {
        // The serializer is rebuilt from the KType on every call, and nothing is cached between
        // stages.
        val serializer = createSerializer<Any?>(type)
        return ProtoBuf.Default.encodeToByteArray(serializer, field)
    }

    private fun decode(bytes: ByteArray, arg: KType): Any? {
        val serializer = createSerializer<Any?>(arg)
        return ProtoBuf.Default.decodeFromByteArray(serializer, bytes)
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(KotlinServerEngine::class.java)
    }
}
