/*
 * Answers graphql-java's wiring queries by building a WiringPath from each environment's type and
 * field names and looking that path up in the map. The provides methods report whether the key
 * exists, and getDataFetcher then returns the fetcher held in the matching DataFetcherWiring.
 * Interface, union and scalar queries only check whether the key is present.
 */
package io.github.melvovia.wireframe.routing

import graphql.schema.DataFetcher
import graphql.schema.idl.FieldWiringEnvironment
import graphql.schema.idl.InterfaceWiringEnvironment
import graphql.schema.idl.ScalarWiringEnvironment
import graphql.schema.idl.UnionWiringEnvironment
import graphql.schema.idl.WiringFactory

import io.github.melvovia.wireframe.Wiring
import io.github.melvovia.wireframe.WiringPath
import io.github.melvovia.wireframe.WiringType

import kotlin.jvm.JvmInline

/**
 * Holds the given map by reference, so later registrations stay visible.
 */
@JvmInline
public value class RuntimeWiringFactory(
    private val mapping: Map<WiringPath, Wiring> = mutableMapOf()
) : WiringFactory {

    /**
     * For parent type Query and field user this gives "fetcher:Query/user", the same key
     * Resolvers.dataFetcher stores.
     */
    private fun wiringKey(environment: FieldWiringEnvironment) =
        WiringPath(WiringType.DataFetcher, environment.parentType.name, environment.fieldDefinition.name)

    /**
     * Type resolver keys have no field part, for example "resolver:Node".
     */
    private fun wiringKey(environment: InterfaceWiringEnvironment) =
        WiringPath(WiringType.TypeResolver, environment.interfaceTypeDefinition.name)

    private fun wiringKey(environment: UnionWiringEnvironment) =
        WiringPath(WiringType.TypeResolver, environment.unionTypeDefinition.name)

    private fun wiringKey(environment: ScalarWiringEnvironment) =
        WiringPath(WiringType.Scalar, environment.scalarTypeDefinition.name)

    override fun providesDataFetcher(environment: FieldWiringEnvironment): Boolean {
        return mapping.containsKey(wiringKey(environment))
    }

    /**
     * Call only after providesDataFetcher returned true; for a missing key the cast throws.
     */
    override fun getDataFetcher(environment: FieldWiringEnvironment): DataFetcher<*> {
        return (mapping[wiringKey(environment)] as Wiring.DataFetcherWiring).fetcher
    }

    override fun providesTypeResolver(environment: InterfaceWiringEnvironment): Boolean {
        return mapping.containsKey(wiringKey(environment))
    }

    override fun providesTypeResolver(environment: UnionWiringEnvironment): Boolean {
        return mapping.containsKey(wiringKey(environment))
    }

    override fun providesScalar(environment: ScalarWiringEnvironment): Boolean {
        return mapping.containsKey(wiringKey(environment))
    }
}
