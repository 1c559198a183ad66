/*
 * A singleton Log with no fields, so every reference is the same instance.
 */
package com.rensatra.core.driver.data.delivery

object LogEnterBackground : Log()
