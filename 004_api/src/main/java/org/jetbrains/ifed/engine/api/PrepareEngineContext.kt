/*
 * Supplies ServerEngine.prepare with a plan and the server, agent and inter state paths.
 */
package org.jetbrains.ifed.engine.api

import java.nio.file.Path

import kotlinx.io.bytestring.ByteString

data class PrepareEngineContext(
    val plan: ByteString,
    val serverStatePath: Path,
    val agentStatePath: Path,
    val interStatePath: Path
)
