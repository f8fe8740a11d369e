/*
 * Wraps a graphql-java data fetcher as one kind of registered wiring.
 */
package io.github.melvovia.wireframe

import graphql.schema.DataFetcher

import kotlin.jvm.JvmInline

public sealed interface Wiring {
    @JvmInline
    public value class DataFetcherWiring(public val fetcher: DataFetcher<Any>) : Wiring
}
