/*
 * Declares Version as an interface with no members of its own.
 */
package org.jetbrains.ifed.population

interface Version
