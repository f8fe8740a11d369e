/*
 * Exercises Resolvers without Ktor. A subclass builds each fetcher's coroutine scope from the
 * GraphQL context's user entry, and its wiring factory is plugged into plain graphql-java. The
 * test checks that fetchers read the context, path and scope, that null passes through, and that a
 * thrown error becomes a field error.
 */
package io.github.melvovia.wireframe.routing

import graphql.ExecutionInput
import graphql.GraphQL
import graphql.GraphQLContext
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.coroutineContext
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ResolversTest {
    private val resolvers = object : Resolvers() {
        override fun getCoroutineScope(context: GraphQLContext): CoroutineScope =
            CoroutineScope(Dispatchers.Default + CoroutineName(context.get("user")))
    }

    @Test
    fun `fetchers serve a schema through plain graphql-java`() {
        resolvers.dataFetcher("Query", "scope") { coroutineContext[CoroutineName]?.name }
        // info.path renders as /user for this top-level field.
        resolvers.dataFetcher("Query", "user") { context.get<String>("user") + " at " + info.path }
        resolvers.dataFetcher("Query", "nothing") { null }
        val wiring = RuntimeWiring.newRuntimeWiring().wiringFactory(resolvers.buildWiringFactory()).build()
        // The factory shares the registry, so a fetcher registered after it was built still serves.
        resolvers.dataFetcher("Query", "broken") { error("boom") }
        val schema = SchemaParser().parse("type Query { scope: String, user: String, nothing: String, broken: String }")
        val graphQL = GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(schema, wiring)).build()

        val result = graphQL.execute(
            ExecutionInput.newExecutionInput("{ scope user nothing broken }").graphQLContext(mapOf("user" to "ada"))
        )

        // broken is null in data, while its failure is reported separately with the path [broken]
        // and the thrown message.
        assertEquals(mapOf("scope" to "ada", "user" to "ada at /user", "nothing" to null, "broken" to null), result.getData())
        assertEquals(listOf(listOf<Any>("broken")), result.errors.map { it.path })
        assertTrue("boom" in result.errors.single().message)
    }
}
