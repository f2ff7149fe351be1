/*
 * Submission payload that names an executor task by its id only.
 */
package org.jetbrains.ifed.assigner.api.http

import org.jetbrains.ifed.common.std.NoArg

@NoArg
data class TaskSubmission (
    val taskId: ExecutorTaskId
)
