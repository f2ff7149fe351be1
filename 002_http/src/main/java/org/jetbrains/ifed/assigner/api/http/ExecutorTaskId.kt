/*
 * Names plain String as ExecutorTaskId, so any String fits and nothing is checked.
 */
package org.jetbrains.ifed.assigner.api.http

typealias ExecutorTaskId = String
