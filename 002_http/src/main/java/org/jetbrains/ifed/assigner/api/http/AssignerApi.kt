/*
 * Suspending assigner contract: request assignments, get proposals decided, and submit results
 * answered with a Boolean.
 */
package org.jetbrains.ifed.assigner.api.http

interface AssignerApi {

    suspend fun assign(request: AgentTaskRequest): AgentAssignment
    
    suspend fun propose(proposal: AgentProposal) : AgentProposalDecision
    
    suspend fun submit(result: AgentSubmission) : Boolean
}
