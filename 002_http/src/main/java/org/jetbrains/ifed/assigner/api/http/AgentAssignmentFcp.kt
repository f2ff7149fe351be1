/*
 * Immutable data class holding only a list of task id strings.
 */
package org.jetbrains.ifed.assigner.api.http

import org.jetbrains.ifed.common.std.NoArg

@NoArg
data class AgentAssignmentFcp(
  val taskIds: List<String>
)
