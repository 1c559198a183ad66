package com.rensatra.core.driver.data.delivery

/**
 * Has no payload; only its type sets it apart from NoneOption.
 */
object SomeOption : Option()
