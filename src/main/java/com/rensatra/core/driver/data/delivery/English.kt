package com.rensatra.core.driver.data.delivery

/**
 * Has no payload; only its type sets it apart from Arabic.
 */
object English : BrandNameLanguage()
