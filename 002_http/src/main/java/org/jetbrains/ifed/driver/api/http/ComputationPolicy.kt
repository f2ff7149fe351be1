/*
 * Declares ComputationPolicy as an interface with no members in the driver HTTP API.
 */
package org.jetbrains.ifed.driver.api.http

interface ComputationPolicy
