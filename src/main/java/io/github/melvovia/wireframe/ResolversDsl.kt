/*
 * Declares a DSL marker annotation that limits implicit receivers in nested builder scopes.
 */
package io.github.melvovia.wireframe

@DslMarker
public annotation class ResolversDsl
