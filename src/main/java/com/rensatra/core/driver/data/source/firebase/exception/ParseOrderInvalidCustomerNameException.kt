/*
 * Message-less singleton RuntimeException, usable directly in a throw expression without
 * construction.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidCustomerNameException : RuntimeException()
