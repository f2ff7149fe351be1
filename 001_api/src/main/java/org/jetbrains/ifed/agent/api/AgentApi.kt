package org.jetbrains.ifed.agent.api

import org.jetbrains.ifed.dataset.api.DatasetWriter
import org.jetbrains.ifed.dataset.api.RetentionPolicy

interface AgentApi : AutoCloseable {
    fun start()

    /**
     * Suspending, unlike start() and close(), so it can only be called from a coroutine.
     */
    suspend fun stop()

    /**
     * Opens a dataset for writing.
     *
     * @param name Dataset name.
     * @param retention Retention policy for this dataset.
     * @return A [DatasetWriter] for writing data to the dataset.
     */
    fun openDataset(name: String, retention: RetentionPolicy): DatasetWriter
}
