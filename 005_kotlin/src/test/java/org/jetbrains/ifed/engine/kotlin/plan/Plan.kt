package org.jetbrains.ifed.engine.kotlin.plan

// A plan for the tests: the weighted mean of the agents' values. Tests run it from JAR bytes.

data class Model(val mean: Long, val rounds: Long)
data class Total(val sum: Long, val count: Long)
data class Row(val value: Long, val weight: Long = 1)

fun init() = Model(0, 0)

fun prepare(model: Model) = Total(0, 0) to model

fun federate(total: Total, rows: Sequence<Row>) =
    rows.fold(total) { t, row -> Total(t.sum + row.value * row.weight, t.count + row.weight) }

fun aggregate(totals: Sequence<Total>) = totals.fold(Total(0, 0)) { a, b -> Total(a.sum + b.sum, a.count + b.count) }

fun finalize(total: Total, model: Model) = Model(total.sum / total.count, model.rounds + 1)

fun test() = federate(Total(0, 0), sequenceOf(Row(2), Row(4, 2))).sum
