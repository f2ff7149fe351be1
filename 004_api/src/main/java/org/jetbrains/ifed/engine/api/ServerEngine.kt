/*
 * Server-side contract: init, prepare, aggregate and finalize each take their matching context,
 * and createAgentPlan turns plan bytes into new plan bytes.
 */
package org.jetbrains.ifed.engine.api

import kotlinx.io.bytestring.ByteString

interface ServerEngine {
    suspend fun init(ctx: InitEngineContext)
    suspend fun prepare(ctx: PrepareEngineContext)
    suspend fun aggregate(ctx: AggregateEngineContext): Unit
    suspend fun finalize(ctx: FinalizeEngineContext): Unit

    /**
     * iterationNumber is nullable, so it may be absent.
     */
    suspend fun createAgentPlan(planBytes: ByteString, iterationNumber: Long?): ByteString
}
