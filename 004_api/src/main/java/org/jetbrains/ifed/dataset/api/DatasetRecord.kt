package org.jetbrains.ifed.dataset.api

/**
 * One record of a dataset: its values keyed by field name.
 */
data class DatasetRecord(
    val fields: Map<String, Any>
)
