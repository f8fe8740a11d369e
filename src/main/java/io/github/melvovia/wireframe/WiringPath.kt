package io.github.melvovia.wireframe

import kotlin.jvm.JvmInline

/**
 * Represents a path to runtime wiring registrations.
 *
 * A wiring path is encoded as a string of the form: `"<wiringTypePrefix>:<targetTypeName>/<targetFieldName>"`.
 * For example, the path for a data fetcher to Foo.bar would be `"fetcher:Foo/bar"`.
 */
@JvmInline
public value class WiringPath(public val rawPath: String) {
    /**
     * With a null fieldName no slash is added: (DataFetcher, "Foo", "bar") gives
     * "fetcher:Foo/bar".
     */
    public constructor(
        wiringType: WiringType,
        typeName: String,
        fieldName: String? = null
    ) : this("${wiringType.prefix}:$typeName${fieldName?.let { "/$it" } ?: ""}")

    /**
     * Two-argument calls pick this overload over the defaulted one; both give "resolver:Node" for
     * (TypeResolver, "Node").
     */
    public constructor(
        wiringType: WiringType,
        typeName: String
    ) : this("${wiringType.prefix}:$typeName")

    /**
     * Throws NoSuchElementException when no WiringType has the stored prefix.
     */
    public val wiringType: WiringType
        get() {
            val prefix = rawPath.substringBefore(':')
            // The path stores the type's prefix, not the enum constant's name
            return WiringType.values().first { it.prefix == prefix }
        }

    public val typeName: String
        get() {
            // "fetcher:Foo/bar" gives "Foo".
            return rawPath
                .substringAfter(':')
                .substringBefore('/')
        }

    public val fieldName: String
        get() {
            // With no slash the whole raw path comes back, so "scalar:Date" gives "scalar:Date".
            return rawPath.substringAfter('/')
        }
}
