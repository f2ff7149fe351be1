/*
 * Declares DatasetWriter, an interface with no members, in the dataset API.
 */
package org.jetbrains.ifed.dataset.api

interface DatasetWriter
