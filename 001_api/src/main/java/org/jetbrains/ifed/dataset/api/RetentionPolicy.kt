/*
 * Declares RetentionPolicy as an interface with no members in the dataset API package.
 */
package org.jetbrains.ifed.dataset.api

interface RetentionPolicy
