/*
 * Holds a plan together with aggrStatePath, interStatePath and serverStatePath for
 * ServerEngine.finalize.
 */
package org.jetbrains.ifed.engine.api

import java.nio.file.Path

import kotlinx.io.bytestring.ByteString

data class FinalizeEngineContext(
    val plan: ByteString,
    val aggrStatePath: Path,
    val interStatePath: Path,
    val serverStatePath: Path
)
