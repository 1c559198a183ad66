/*
 * Parameterless singleton RuntimeException; one shared instance serves every throw site.
 */
package com.rensatra.core.driver.data.source.firebase.exception

object ParseOrderInvalidBrandNameException : RuntimeException()
