/*
 * Marker annotation tagging the routing DSL's builder functions.
 */
package io.github.melvovia.wireframe.routing

@DslMarker
internal annotation class GraphQLDSL
