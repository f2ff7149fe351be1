/*
 * Checks the HTTP model classes by reflection: each listed class must build with no arguments, and
 * a decision must take its fields from a proposal.
 */
package org.jetbrains.ifed.assigner.api.http

import kotlin.test.Test
import kotlin.test.assertEquals

class ModelTest {

    @Test
    fun `classes marked NoArg can be made without arguments`() {
        listOf(
            AgentAssignmentFcp::class, AgentProposal::class, AgentProposalUpload::class, AgentSessionContext::class,
            AgentSessionResult::class, AgentSessionTaskSelector::class, AgentSubmission::class, AgentTask::class,
            AgentTasks::class, TaskSubmission::class,
        ).forEach { it.java.getDeclaredConstructor().newInstance() }
    }

    @Test
    fun `decision takes agent and iteration from the proposal`() {
        // The proposal's 10 is not kept: the decision's third value is the null passed here.
        val decision = AgentProposalDecision(AgentProposal("agent", "iteration", 10), null)
        assertEquals(AgentProposalDecision("agent", "iteration", null), decision)
    }
}
