package io.github.melvovia.wireframe.routing

import graphql.GraphQLContext
import graphql.execution.ExecutionStepInfo

/**
 * A reference to the scope in which a data fetcher is executing.
 *
 * Receivers of this type are used when evaluating the fetchers registered with [Resolvers].
 */
public interface ResolverScope {
    /**
     * The [GraphQLContext] associated with the current data fetching environment.
     */
    public val context: GraphQLContext

    /**
     * The [ExecutionStepInfo] associated with the current data fetching environment.
     */
    public val info: ExecutionStepInfo
}
