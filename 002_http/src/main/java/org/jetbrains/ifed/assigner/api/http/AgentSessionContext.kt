/*
 * Bundles the eligible tasks with two Duration timeouts, start-to-assign and assign-to-submit.
 */
package org.jetbrains.ifed.assigner.api.http

import java.time.Duration
import org.jetbrains.ifed.common.std.NoArg

@NoArg
data class AgentSessionContext(
  val eligibleTasks: List<AgentTask>,
  val startToAssignTimeout: Duration,
  val assignToSubmitTimeout: Duration
)
