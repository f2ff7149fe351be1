/*
 * Identifies an agent and an iteration together with a checksum string.
 */
package org.jetbrains.ifed.assigner.api.http

import org.jetbrains.ifed.common.std.NoArg

@NoArg
data class AgentSubmission(
  val agentId: String,
  val iterationId: String,
  val checksum: String
)
