/*
 * Enumerates engine kinds; UNKNOWN is the default that ComputationEngine uses.
 */
package org.jetbrains.ifed.engine.api

enum class ExecutionEngineType {
    UNKNOWN,
    TFF,
    KOTLIN
}
