/*
 * Turns a Kotlin Result into a graphql-java DataFetcherResult holding either data or one error.
 */
package io.github.melvovia.wireframe.execution

import graphql.GraphqlErrorBuilder
import graphql.execution.DataFetcherResult

public fun <T> Result<T>.asDataFetcherResult(): DataFetcherResult<T> = DataFetcherResult.newResult<T>().apply {
    // A success whose value is null sets no data.
    getOrNull()?.let { data(it) }
    exceptionOrNull()?.let { error(GraphqlErrorBuilder.newError().message(it.message ?: "No error message").build()) }
}.build()
