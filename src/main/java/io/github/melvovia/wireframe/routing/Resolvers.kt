package io.github.melvovia.wireframe.routing

import graphql.GraphQLContext
import graphql.schema.DataFetchingEnvironment
import graphql.schema.idl.WiringFactory

import io.github.melvovia.wireframe.Wiring
import io.github.melvovia.wireframe.WiringPath
import io.github.melvovia.wireframe.WiringType

import kotlinx.coroutines.CoroutineScope

/**
 * Base class for data fetcher containers.
 *
 * A good way to think about this class is as an in-memory router that will invoke functions (routes)
 * registered using the provided DSL. Traversing a GraphQL schema and fetching data in real time is roughly equivalent
 * to travelling a graph and processing incoming requests.
 *
 * The registered functions are exposed through a [RuntimeWiringFactory] built by [buildWiringFactory].
 */
public abstract class Resolvers {
    /**
     * Paths are unique keys, so registering the same type and field again replaces the earlier
     * fetcher.
     */
    private val mapping: MutableMap<WiringPath, Wiring> = mutableMapOf()

    /**
     * Builds a [RuntimeWiringFactory] containing the data fetchers registered with this instance.
     */
    public fun buildWiringFactory(): WiringFactory {
        // The factory gets this same map, so fetchers registered later are still visible to it.
        return RuntimeWiringFactory(mapping)
    }

    /**
     * Chooses the coroutine scope for a given GraphQL context; supplied to each fetcher as a bound
     * reference.
     */
    protected abstract fun getCoroutineScope(context: GraphQLContext): CoroutineScope

    /**
     * Registers a data fetcher for a field.
     *
     * @param typeName the name of the type in which the field is defined.
     * @param fieldName the name of the field.
     * @param fetcher the suspending function to be executed whenever the field needs to be resolved.
     */
    public fun dataFetcher(
        typeName: String,
        fieldName: String,
        fetcher: suspend ResolverScope.(env: DataFetchingEnvironment) -> Any?
    ) {
        // Must produce the same key RuntimeWiringFactory builds from the parent type name and
        // field name.
        val path = WiringPath(WiringType.DataFetcher, typeName, fieldName)

        mapping[path] = Wiring.DataFetcherWiring(suspendingDataFetcher(::getCoroutineScope, fetcher))
    }
}
