/*
 * Tests the graphQL route end to end through Ktor's test application. Each test starts a server
 * whose route wires query, mutation and field handlers, a union type resolver, the @upper
 * directive and a Resolvers factory into one schema. Each test then POSTs JSON bodies carrying an
 * X-User header and compares the answers. Most tests compare whole JSON strings, so the key order
 * of the answer matters.
 */
package io.github.melvovia.wireframe.routing

import com.fasterxml.jackson.databind.ObjectMapper
import graphql.GraphQLContext
import graphql.schema.DataFetcher
import graphql.schema.GraphQLFieldDefinition
import graphql.schema.TypeResolver
import graphql.schema.idl.SchemaDirectiveWiring
import graphql.schema.idl.SchemaDirectiveWiringEnvironment
import io.github.melvovia.wireframe.execution.asDataFetcherResult
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.routing
import io.ktor.server.testing.ApplicationTestBuilder
import io.ktor.server.testing.testApplication
import kotlinx.coroutines.CoroutineScope
import kotlin.test.Test
import kotlin.test.assertEquals

class GraphQLRoutingTest {
    private val schema = """
        directive @upper on FIELD_DEFINITION
        type Query { hello(name: String!): String, count: Int, book: Book, items: [Item], user: String }
        type Mutation { increment(by: Int!): Int }
        type Book { title: String @upper, author: String }
        type Film { minutes: Int }
        union Item = Book | Film
    """
    /**
     * Shared by the count and increment handlers, so a mutation's change shows in a later query
     * within the same test.
     */
    private var count = 0

    /**
     * The scope is the context entry that the route fills with the call, and the user fetcher
     * reads the same call under another key to get the X-User header, so resolvers see the request
     * just as handlers do.
     */
    private val resolvers = object : Resolvers() {
        override fun getCoroutineScope(context: GraphQLContext): CoroutineScope = context.get("graphql.context.scope")
    }.apply {
        dataFetcher("Query", "user") { context.get<ApplicationCall>("graphql.context.call").request.headers["X-User"] }
    }

    private val upper = object : SchemaDirectiveWiring {
        override fun onField(environment: SchemaDirectiveWiringEnvironment<GraphQLFieldDefinition>): GraphQLFieldDefinition {
            val fetcher = environment.fieldDataFetcher
            // Wraps the original fetcher; the cast expects a String title, which both book and
            // items supply here.
            return environment.setFieldDataFetcher(DataFetcher { (fetcher.get(it) as String).uppercase() })
        }
    }

    /**
     * Sets up the route inside testApplication before running block, so every test talks to the
     * same wiring.
     */
    private fun serve(block: suspend ApplicationTestBuilder.() -> Unit) = testApplication {
        routing {
            graphQL("/graphql", schema, resolvers.buildWiringFactory()) {
                query("hello") {
                    // The header is read from the Ktor call, so the answer shows that handlers see
                    // the request that ask sent.
                    Result.success("Hello ${request.getArgument<String>("name")} from ${call.request.headers["X-User"]}")
                        .asDataFetcherResult()
                }
                query("count") { Result.success(count).asDataFetcherResult() }
                mutation("increment") { count += request.getArgument<Int>("by")!!; Result.success(count).asDataFetcherResult() }
                // A plain map stands for the Book: graphql-java's default fetcher reads title from
                // it by key, and the Book.author handler receives it as its source.
                query("book") { Result.success(mapOf("title" to "dune")).asDataFetcherResult() }
                handler("Book", "author") { Result.success("author of " + request.getSource<Map<String, String>>()!!["title"]).asDataFetcherResult() }
                query("items") { Result.success(listOf(mapOf("title" to "dune"), mapOf("minutes" to 90))).asDataFetcherResult() }
                // Maps with a minutes key resolve as Film and every other map as Book, so the two
                // items match different fragments.
                resolver("Item", TypeResolver { it.schema.getObjectType(if ("minutes" in it.getObject<Map<String, Any>>()) "Film" else "Book") })
                directive("upper", upper)
            }
        }
        block()
    }

    /**
     * Every request carries the X-User value "ada", which hello and user echo back.
     */
    private suspend fun ApplicationTestBuilder.ask(body: Map<String, Any>) = client.post("/graphql") {
        header("X-User", "ada")
        setBody(ObjectMapper().writeValueAsString(body))
    }

    /**
     * Sends only the query, so operationName is null and variables are empty on the server.
     */
    private suspend fun ApplicationTestBuilder.answer(query: String) = ask(mapOf("query" to query)).bodyAsText()

    @Test
    fun `serves a POSTed operation with its variables as JSON`() = serve {
        // Two operations in one document: operationName picks A, the variables fill $n, and B
        // never runs.
        val response = ask(mapOf(
            "query" to "query A(${'$'}n: String!) { hello(name: ${'$'}n) } query B { count }",
            "operationName" to "A",
            "variables" to mapOf("n" to "Bo"),
        ))
        // Parameters such as charset are dropped before the content type is compared.
        assertEquals(ContentType.Application.Json, response.contentType()?.withoutParameters())
        assertEquals("""{"data":{"hello":"Hello Bo from ada"}}""", response.bodyAsText())
    }

    @Test
    fun `a query with a syntax error gets its errors in the body`() = serve {
        val body = ObjectMapper().readTree(answer("{ hello("))
        // A parse error comes back in the JSON body with a classification under extensions, and
        // the data key is absent.
        assertEquals("InvalidSyntax", body["errors"][0]["extensions"]["classification"].asText())
        assertEquals(null, body["data"])
    }

    @Test
    fun `a query handler reads its argument and the call`() = serve {
        assertEquals("""{"data":{"hello":"Hello Cy from ada"}}""", answer("""{ hello(name: "Cy") }"""))
    }

    @Test
    fun `a later query sees what a mutation changed`() = serve {
        // count starts at 0, so increment(by: 3) answers 3 and the following count query sees 3.
        assertEquals("""{"data":{"increment":3}}""", answer("mutation { increment(by: 3) }"))
        assertEquals("""{"data":{"count":3}}""", answer("{ count }"))
    }

    @Test
    fun `a field handler serves a field of a returned object`() = serve {
        assertEquals("""{"data":{"book":{"author":"author of dune"}}}""", answer("{ book { author } }"))
    }

    @Test
    fun `a type resolver resolves fragments on a union`() = serve {
        // The title comes back as DUNE because @upper also applies to Book.title reached through
        // the union fragment.
        assertEquals(
            """{"data":{"items":[{"title":"DUNE"},{"minutes":90}]}}""",
            answer("{ items { ... on Book { title } ... on Film { minutes } } }"),
        )
    }

    @Test
    fun `a schema directive changes its field`() = serve {
        assertEquals("""{"data":{"book":{"title":"DUNE"}}}""", answer("{ book { title } }"))
    }

    @Test
    fun `resolvers serve in the same schema from the call's context`() = serve {
        // ada comes from the X-User header, read by the Resolvers fetcher and not by a route
        // handler.
        assertEquals("""{"data":{"user":"ada"}}""", answer("{ user }"))
    }
}
