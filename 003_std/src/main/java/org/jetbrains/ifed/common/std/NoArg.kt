package org.jetbrains.ifed.common.std

/**
 * Marks classes that should get a generated no-arg constructor.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class NoArg
