/*
 * Records an outcome for one agent and iteration, where upload may be null.
 */
package org.jetbrains.ifed.assigner.api.http

data class AgentProposalDecision(
    val agentId: String,
    val iterationId: String,
    val upload: AgentProposalUpload?
) {
  /**
   * Copies agentId and iterationId from the proposal and drops its sizeMb.
   */
  constructor(proposal: AgentProposal, upload: AgentProposalUpload?) : this(proposal.agentId, proposal.iterationId, upload)
}
