/*
 * Describes one unit of work handed to an agent: which executor task and iteration it belongs to,
 * the population, the engine and policy to compute with, and the artifacts involved.
 */
package org.jetbrains.ifed.assigner.api.http

import org.jetbrains.ifed.artifactStorage.api.ArtifactReference
import org.jetbrains.ifed.artifactStorage.api.ArtifactStorageSpec
import org.jetbrains.ifed.common.std.NoArg
import org.jetbrains.ifed.driver.api.http.ComputationPolicy
import org.jetbrains.ifed.engine.api.ComputationEngine
import org.jetbrains.ifed.population.Population

@NoArg
data class AgentTask(
    val taskId: ExecutorTaskId,
    val iterationId: IterationId,
    val iterationNumber: Long,
    val population: Population,
        
    val engine: ComputationEngine,
    val policy: ComputationPolicy,
    
    val plan: ArtifactReference,
    val sourceState: ArtifactReference,
    val storage: ArtifactStorageSpec
)
