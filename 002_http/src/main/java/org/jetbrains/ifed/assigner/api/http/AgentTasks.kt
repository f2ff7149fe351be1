/*
 * Wraps a list of agent tasks; the list may be empty.
 */
package org.jetbrains.ifed.assigner.api.http

import org.jetbrains.ifed.common.std.NoArg

@NoArg
data class AgentTasks(
    val tasks: List<AgentTask>
)
