package io.github.melvovia.wireframe.routing

import graphql.GraphQLContext
import graphql.schema.DataFetcher
import graphql.schema.DataFetchingEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture

/**
 * Wraps a suspending [fetcher] in a [DataFetcher]. The fetcher runs asynchronously in the scope
 * built from the request's [GraphQLContext], and its result is returned as a CompletableFuture.
 */
public fun suspendingDataFetcher(
    buildScope: (GraphQLContext) -> CoroutineScope,
    fetcher: suspend ResolverScope.(DataFetchingEnvironment) -> Any?,
): DataFetcher<Any> = DataFetcher { env ->
    // The scope is built again for each fetch from that request's context. If the coroutine fails
    // or is cancelled, the returned future completes exceptionally.
    buildScope(env.graphQlContext).async {
        fetcher(DefaultResolverScope(env), env)
    }.asCompletableFuture()
}
