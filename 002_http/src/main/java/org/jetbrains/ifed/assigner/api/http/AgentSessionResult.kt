/*
 * Wraps a list of TaskSubmission values as the result of an agent session.
 */
package org.jetbrains.ifed.assigner.api.http

import org.jetbrains.ifed.common.std.NoArg

@NoArg
data class AgentSessionResult(
    val submissions: List<TaskSubmission>
)
