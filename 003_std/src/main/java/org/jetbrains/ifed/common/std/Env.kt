/*
 * Reads settings from environment variables and parses key=value env files, skipping blank and
 * comment lines.
 */
package org.jetbrains.ifed.common.std

import java.nio.file.Path
import java.time.Duration
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalUnit

fun requireEnv(name: String): String = requireNotNull(System.getenv(name)) { "$name is required" }

/**
 * An unset variable falls back to def; a non-numeric value throws NumberFormatException.
 */
fun durationEnv(name: String, def: Long, unit: TemporalUnit = ChronoUnit.SECONDS) =
    Duration.of((System.getenv(name)?.toLong() ?: def), unit)

fun readEnvFile(envFilePath: Path): Map<String, String> =
    envFilePath.toFile().readLines()
        .asSequence()
        .filter { !it.isBlank() }
        .filter { !it.trim().startsWith("#") }
        .mapNotNull {
            // With limit = 2, later '=' signs stay in the value, so "A=b=c" gives A to "b=c".
            val split = it.split("=", limit = 2)
            if (split.size == 2) split[0].trim() to split[1].trim() else null
        }.toMap()
