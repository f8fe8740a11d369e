/*
 * Lists the wiring kinds, each with the prefix that starts its encoded wiring path.
 */
package io.github.melvovia.wireframe

public enum class WiringType(public val prefix: String) {
    SchemaDirective("directive"),
    TypeResolver("resolver"),
    DataFetcher("fetcher"),
    Scalar("scalar")
}
