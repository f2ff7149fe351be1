/*
 * Agent-side contract: one suspending call that receives a FederateContext.
 */
package org.jetbrains.ifed.engine.api

interface AgentEngine {
    suspend fun federate(ctx: FederateContext)
}
