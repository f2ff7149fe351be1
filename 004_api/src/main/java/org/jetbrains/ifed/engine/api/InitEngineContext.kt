/*
 * Pairs a plan with the server state path that ServerEngine.init receives.
 */
package org.jetbrains.ifed.engine.api

import java.nio.file.Path

import kotlinx.io.bytestring.ByteString

data class InitEngineContext(
    val plan: ByteString,
    val serverStatePath: Path
)
