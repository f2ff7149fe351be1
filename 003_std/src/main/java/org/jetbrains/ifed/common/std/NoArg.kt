package org.jetbrains.ifed.common.std

import kotlin.annotation.AnnotationRetention

/**
 * Marks classes that should get a generated no-arg constructor.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class NoArg
