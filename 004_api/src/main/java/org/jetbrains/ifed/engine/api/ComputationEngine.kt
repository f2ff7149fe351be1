/*
 * Wraps an execution engine type, defaulting to UNKNOWN when none is given.
 */
package org.jetbrains.ifed.engine.api

data class ComputationEngine(
    val type: ExecutionEngineType = ExecutionEngineType.UNKNOWN
)
