/*
 * Declares ArtifactReference as an interface with no members for artifact storage.
 */
package org.jetbrains.ifed.artifactStorage.api

interface ArtifactReference
