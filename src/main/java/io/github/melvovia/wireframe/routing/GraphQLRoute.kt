/*
 * Declares the routing DSL that binds schema fields to suspending handlers, abstract types to type
 * resolvers and directive names to directive wirings. Being sealed, the interface can only be
 * implemented in this package and module. The query and mutation helpers just fix the type name
 * and forward to handler.
 */
package io.github.melvovia.wireframe.routing

import graphql.execution.DataFetcherResult
import graphql.schema.TypeResolver
import graphql.schema.idl.SchemaDirectiveWiring
import io.github.melvovia.wireframe.execution.GraphQLCall

public sealed interface GraphQLRoute {
    @GraphQLDSL
    public fun handler(typeName: String, fieldName: String, handler: suspend GraphQLCall.() -> DataFetcherResult<*>)

    @GraphQLDSL
    public fun resolver(typeName: String, resolver: TypeResolver)

    @GraphQLDSL
    public fun directive(directiveName: String, directiveWiring: SchemaDirectiveWiring)
}

/**
 * For example, query("user") { ... } wires the field user on type Query.
 */
@GraphQLDSL
public inline fun GraphQLRoute.query(name: String, crossinline handler: suspend GraphQLCall.() -> DataFetcherResult<*>): Unit =
    handler("Query", name) { handler() }

@GraphQLDSL
public inline fun GraphQLRoute.mutation(name: String, crossinline handler: suspend GraphQLCall.() -> DataFetcherResult<*>): Unit =
    handler("Mutation", name) { handler() }
