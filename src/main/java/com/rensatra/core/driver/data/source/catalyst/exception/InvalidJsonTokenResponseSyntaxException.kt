/*
 * A shared singleton error, emitted when a token response has no usable Firebase token.
 */
package com.rensatra.core.driver.data.source.catalyst.exception

object InvalidJsonTokenResponseSyntaxException : RuntimeException()
