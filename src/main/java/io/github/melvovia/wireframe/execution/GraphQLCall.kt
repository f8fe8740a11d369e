/*
 * Pairs the Ktor request call with the graphql-java fetch environment for field handlers.
 */
package io.github.melvovia.wireframe.execution

import graphql.schema.DataFetchingEnvironment
import io.ktor.server.application.ApplicationCall

public class GraphQLCall(
    public val call: ApplicationCall,
    public val request: DataFetchingEnvironment
)
