/*
 * Carries a plan, input and output paths, and a suspending lookup that yields dataset records for
 * an input tag.
 */
package org.jetbrains.ifed.engine.api

import java.nio.file.Path

import kotlinx.io.bytestring.ByteString

import org.jetbrains.ifed.dataset.api.DatasetRecord

data class FederateContext(
    val plan: ByteString,
    val input: Path,
    val output: Path,
    val getDataset: suspend (inputTag: String) -> Sequence<DatasetRecord>,
)
