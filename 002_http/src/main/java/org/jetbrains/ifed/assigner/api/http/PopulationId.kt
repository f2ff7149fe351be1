/*
 * PopulationId aliases String, so its values mix freely with any other String.
 */
package org.jetbrains.ifed.assigner.api.http

typealias PopulationId = String
