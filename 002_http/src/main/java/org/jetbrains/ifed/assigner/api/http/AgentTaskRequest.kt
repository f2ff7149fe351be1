/*
 * Asks for work for one population at a given version.
 */
package org.jetbrains.ifed.assigner.api.http

import org.jetbrains.ifed.population.Version

data class AgentTaskRequest(
    val population: PopulationId,
    val version: Version
)
