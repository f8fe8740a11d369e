/*
 * Runs a small library GraphQL API over Ktor's CIO engine on the loopback address, backed by an
 * in-memory book list. The addBook mutation appends to that list, and the books, search and
 * bookCount fields read it. Most fields are registered as route handlers, while bookCount comes
 * from LibraryResolvers through the wiring factory passed alongside them. The @upper directive
 * wraps the Book title fetcher so titles come back upper-cased.
 */
package io.github.melvovia.wireframe.example

import graphql.GraphQLContext
import graphql.schema.DataFetcher
import graphql.schema.GraphQLFieldDefinition
import graphql.schema.TypeResolver
import graphql.schema.idl.SchemaDirectiveWiring
import graphql.schema.idl.SchemaDirectiveWiringEnvironment
import io.github.melvovia.wireframe.execution.asDataFetcherResult
import io.github.melvovia.wireframe.routing.Resolvers
import io.github.melvovia.wireframe.routing.graphQL
import io.github.melvovia.wireframe.routing.mutation
import io.github.melvovia.wireframe.routing.query
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope

val schema = """
    directive @upper on FIELD_DEFINITION
    type Query { hello(name: String!): String, books: [Book], search: [Item], bookCount: Int, broken: String }
    type Mutation { addBook(title: String!, author: String!): Book }
    type Book { title: String @upper, author: Author }
    type Author { name: String }
    union Item = Book | Author
"""

data class Book(val title: String, val authorName: String)
data class Author(val name: String)

/**
 * Copy-on-write, so addBook can append while other requests iterate the list, and each read sees a
 * snapshot.
 */
val books = CopyOnWriteArrayList(listOf(Book("Dune", "Frank Herbert")))

/** Serves `bookCount` from a [Resolvers] subclass, in the Ktor call's scope. */
class LibraryResolvers : Resolvers() {
    override fun getCoroutineScope(context: GraphQLContext): CoroutineScope = context.get("graphql.context.scope")

    init {
        dataFetcher("Query", "bookCount") { books.size }
    }
}

/** Upper-cases the value of a field marked `@upper`. */
object UpperCase : SchemaDirectiveWiring {
    override fun onField(environment: SchemaDirectiveWiringEnvironment<GraphQLFieldDefinition>): GraphQLFieldDefinition {
        val fetcher = environment.fieldDataFetcher
        // Wraps the field's existing fetcher rather than replacing it; a null title stays null,
        // and "Dune" becomes "DUNE".
        return environment.setFieldDataFetcher(DataFetcher { (fetcher.get(it) as String?)?.uppercase() })
    }
}

fun main() {
    // PORT overrides 8080; a non-numeric value makes toInt throw before the server starts.
    embeddedServer(CIO, port = System.getenv("PORT")?.toInt() ?: 8080, host = "127.0.0.1") {
        routing {
            graphQL("/graphql", schema, LibraryResolvers().buildWiringFactory()) {
                query("hello") {
                    // A request without a User-Agent header puts "null" into the greeting.
                    val agent = call.request.headers["User-Agent"]
                    Result.success("Hello, ${request.getArgument<String>("name")} ($agent)").asDataFetcherResult()
                }
                query("books") { Result.success(books.toList()).asDataFetcherResult() }
                mutation("addBook") {
                    val book = Book(request.getArgument("title")!!, request.getArgument("author")!!)
                    books += book
                    Result.success(book).asDataFetcherResult()
                }
                // The source is the Book returned by books, search or addBook, and only its author
                // name is carried into the nested Author.
                handler("Book", "author") { Result.success(Author(request.getSource<Book>()!!.authorName)).asDataFetcherResult() }
                query("search") { Result.success(books + books.map { Author(it.authorName) }).asDataFetcherResult() }
                // Picks the object type by the Kotlin class's simple name, so the Book and Author
                // classes must keep names that match the union's members.
                resolver("Item", TypeResolver { it.schema.getObjectType(it.getObject<Any>()::class.simpleName) })
                directive("upper", UpperCase)
                query("broken") { Result.failure<String>(IllegalStateException("broken")).asDataFetcherResult() }
            }
        }
    }.start(wait = true)
}
