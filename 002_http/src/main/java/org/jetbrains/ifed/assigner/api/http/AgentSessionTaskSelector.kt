/*
 * Same shape as AgentAssignmentFcp: only a list of task id strings.
 */
package org.jetbrains.ifed.assigner.api.http

import org.jetbrains.ifed.common.std.NoArg

@NoArg
data class AgentSessionTaskSelector(
  val taskIds: List<String>
)
