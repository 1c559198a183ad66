package com.rensatra.core.driver.data.delivery

/**
 * Sealed with two singleton cases, NoneOption and SomeOption, and neither carries a value.
 */
sealed class Option
