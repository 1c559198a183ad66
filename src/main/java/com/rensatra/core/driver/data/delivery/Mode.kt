package com.rensatra.core.driver.data.delivery

/**
 * Sealed with two object cases, so a when over Mode needs no else.
 */
sealed class Mode
