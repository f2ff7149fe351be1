/*
 * Bundles a plan with several agent state paths and one aggregate state path.
 */
package org.jetbrains.ifed.engine.api

import java.nio.file.Path

import kotlinx.io.bytestring.ByteString

data class AggregateEngineContext(
    val plan: ByteString,
    val agentStatePaths: List<Path>,
    val aggrStatePath: Path
)
