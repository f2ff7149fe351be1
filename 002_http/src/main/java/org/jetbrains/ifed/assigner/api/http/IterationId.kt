/*
 * IterationId is only another name for String, so no format is enforced.
 */
package org.jetbrains.ifed.assigner.api.http

typealias IterationId = String
