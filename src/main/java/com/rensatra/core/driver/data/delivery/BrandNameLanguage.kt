package com.rensatra.core.driver.data.delivery

/**
 * Sealed with two singleton cases, Arabic and English, and neither carries a value.
 */
sealed class BrandNameLanguage
