/*
 * Carries an agent id, an iteration id and a Long sizeMb value.
 */
package org.jetbrains.ifed.assigner.api.http

import org.jetbrains.ifed.common.std.NoArg

@NoArg
data class AgentProposal(
    val agentId: String,
    val iterationId: String,
    val sizeMb: Long,
)
