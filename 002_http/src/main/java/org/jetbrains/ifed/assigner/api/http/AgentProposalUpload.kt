/*
 * Pairs a state string with an ArtifactStorageSpec; AgentProposalDecision holds it as its nullable
 * upload.
 */
package org.jetbrains.ifed.assigner.api.http

import org.jetbrains.ifed.artifactStorage.api.ArtifactStorageSpec
import org.jetbrains.ifed.common.std.NoArg

@NoArg
data class AgentProposalUpload(
    val state: String,
    val storage: ArtifactStorageSpec
)
