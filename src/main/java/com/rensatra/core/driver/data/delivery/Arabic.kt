/*
 * Arabic is a single shared BrandNameLanguage instance, so compare it by identity.
 */
package com.rensatra.core.driver.data.delivery

object Arabic : BrandNameLanguage()
