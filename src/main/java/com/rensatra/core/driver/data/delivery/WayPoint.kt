/*
 * Sealed root of the waypoint types, so a when expression over its subclasses can be exhaustive.
 */
package com.rensatra.core.driver.data.delivery

sealed class WayPoint
