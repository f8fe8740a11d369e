/*
 * Checks that a successful Result becomes data with no errors, and that a failure gives null data
 * and one error with the exception's message, or "No error message" when it has none.
 */
package io.github.melvovia.wireframe.execution

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ResultMappingTest {
    @Test
    fun `a success gives data and a failure one error with its message`() {
        val success = Result.success("ok").asDataFetcherResult()
        assertEquals("ok", success.data)
        assertEquals(emptyList(), success.errors)

        val failure = Result.failure<String>(IllegalArgumentException("broken")).asDataFetcherResult()
        assertNull(failure.data)
        assertEquals(listOf("broken"), failure.errors.map { it.message })

        val silent = Result.failure<String>(IllegalStateException()).asDataFetcherResult()
        assertEquals(listOf("No error message"), silent.errors.map { it.message })
    }
}
