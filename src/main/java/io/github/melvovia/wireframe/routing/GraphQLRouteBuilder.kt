/*
 * Records routing DSL calls into the graphql-java RuntimeWiring builder it wraps, so each call
 * mutates that shared builder. A field handler becomes a data fetcher that reads a coroutine scope
 * and the Ktor call from the GraphQL context. It pairs them with the fetch environment in a
 * GraphQLCall and starts the handler asynchronously, handing graphql-java a CompletableFuture to
 * await.
 */
package io.github.melvovia.wireframe.routing

import graphql.execution.DataFetcherResult
import graphql.schema.DataFetcher
import graphql.schema.TypeResolver
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaDirectiveWiring
import io.github.melvovia.wireframe.execution.GraphQLCall
import io.ktor.server.application.ApplicationCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture

@JvmInline
internal value class GraphQLRouteBuilder(private val wiring: RuntimeWiring.Builder) : GraphQLRoute {
    override fun handler(typeName: String, fieldName: String, handler: suspend GraphQLCall.() -> DataFetcherResult<*>) {
        wiring.type(typeName) { typeWiring ->
            typeWiring.dataFetcher(fieldName, suspendingDataFetcher(handler))
        }
    }

    override fun resolver(typeName: String, resolver: TypeResolver) {
        wiring.type(typeName) { typeWiring ->
            typeWiring.typeResolver(resolver)
        }
    }

    override fun directive(directiveName: String, directiveWiring: SchemaDirectiveWiring) {
        wiring.directive(directiveName, directiveWiring)
    }

    // Runs the handler in the coroutine scope stored in the GraphQL context and exposes it as a future.
    private fun suspendingDataFetcher(block: suspend GraphQLCall.() -> DataFetcherResult<*>): DataFetcher<Any> = DataFetcher { env ->
        val scope: CoroutineScope = env.graphQlContext.get("graphql.context.scope")
        // Both context entries must be set before execution; if either is absent or of another
        // type, this fetch fails.
        val applicationCall: ApplicationCall = env.graphQlContext.get("graphql.context.call")

        val call = GraphQLCall(
            call = applicationCall,
            request = env,
        )

        // An exception thrown by the handler completes the returned future exceptionally instead
        // of escaping the fetcher.
        scope.async { block(call) }.asCompletableFuture()
    }
}
