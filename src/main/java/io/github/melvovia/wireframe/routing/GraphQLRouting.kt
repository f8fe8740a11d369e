package io.github.melvovia.wireframe.routing

import com.fasterxml.jackson.databind.ObjectMapper
import graphql.ExecutionInput
import graphql.GraphQL
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import graphql.schema.idl.WiringFactory
import io.ktor.http.ContentType
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.coroutines.future.await

private val mapper = ObjectMapper()

/**
 * Serves [schema] at POST [path]. The body is `{"query", "operationName", "variables"}` as JSON, and the answer is
 * graphql-java's result as `application/json`. [configure] registers the handlers once, when the route is set up;
 * [wiringFactory], for instance [Resolvers.buildWiringFactory], serves more fields of the same schema. Each request
 * runs in the Ktor call, which the handlers and resolvers find in the GraphQL context.
 */
public fun Route.graphQL(
    path: String,
    schema: String,
    wiringFactory: WiringFactory? = null,
    configure: GraphQLRoute.() -> Unit
): Route {
    val wiring = RuntimeWiring.newRuntimeWiring()
    wiringFactory?.let { wiring.wiringFactory(it) }
    GraphQLRouteBuilder(wiring).configure()
    val graphQL = GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(SchemaParser().parse(schema), wiring.build())).build()

    return post(path) {
        val body = mapper.readValue(call.receiveText(), Map::class.java)
        @Suppress("UNCHECKED_CAST")
        val input = ExecutionInput.newExecutionInput()
            .query(body["query"] as String)
            .operationName(body["operationName"] as String?)
            .variables(body["variables"] as Map<String, Any?>? ?: emptyMap())
            .graphQLContext(mapOf("graphql.context.scope" to call, "graphql.context.call" to call))
            .build()
        val result = graphQL.executeAsync(input).await()
        call.respondText(mapper.writeValueAsString(result.toSpecification()), ContentType.Application.Json)
    }
}
