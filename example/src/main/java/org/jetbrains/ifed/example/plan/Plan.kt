/*
 * Keeps a running weighted sum of temperatures in Readings. Agents fold their measurements into
 * it, and the server sums every agent's Readings and divides to move the Forecast on by one round.
 */
package org.jetbrains.ifed.example.plan

// The sample plan: the weighted mean temperature of all the agents' measurements, once a round.

data class Forecast(val round: Long, val meanTemperature: Double)
data class Readings(val total: Double, val weight: Long)
/**
 * A measurement with no weight counts once.
 */
data class Measurement(val temperature: Double, val weight: Long = 1)

fun init() = Forecast(0, 0.0)

fun prepare(forecast: Forecast) = Readings(0.0, 0) to forecast

fun federate(readings: Readings, measurements: Sequence<Measurement>) =
    measurements.fold(readings) { r, m -> Readings(r.total + m.temperature * m.weight, r.weight + m.weight) }

fun aggregate(all: Sequence<Readings>) = all.fold(Readings(0.0, 0)) { a, b -> Readings(a.total + b.total, a.weight + b.weight) }

/**
 * Readings(20.0, 4) after round 0 gives Forecast(1, 5.0).
 */
fun finalize(readings: Readings, forecast: Forecast) = Forecast(forecast.round + 1, readings.total / readings.weight)
