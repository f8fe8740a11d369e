/*
 * Exposes the GraphQL context and execution step info of a data fetching environment through
 * ResolverScope, reading them from the environment on each access.
 */
package io.github.melvovia.wireframe.routing

import graphql.GraphQLContext
import graphql.execution.ExecutionStepInfo
import graphql.schema.DataFetchingEnvironment

import kotlin.jvm.JvmInline

@JvmInline
public value class DefaultResolverScope(private val env: DataFetchingEnvironment) : ResolverScope {
    override val context: GraphQLContext
        get() = env.graphQlContext
    override val info: ExecutionStepInfo
        get() = env.executionStepInfo
}
