/*
 * Immutable value pairing an agent id with its task list and a Duration delay.
 */
package org.jetbrains.ifed.assigner.api.http

import java.time.Duration

data class AgentAssignment(
    val agentId: String,
    val tasks: List<AgentTask>,
    val delay: Duration
)
