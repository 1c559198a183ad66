/*
 * Derives every database path the driver app uses from one scope id and one driver id. Driver-wide
 * data lives under drivers, guids, fcmTokens and logs, keyed by driver. Route data lives under
 * scopes, keyed by scope and then driver.
 */
package com.rensatra.core.driver.data.source.firebase

/**
 * Builds database paths for one driver in one scope. For example, scopeId "s1" and driverId "d7"
 * give ordersPath "scopes/s1/drivers/d7/orders". Equality depends only on the two ids.
 */
data class DatabasePaths(
    private val scopeId: String?,
    private val driverId: String) {

    private val driverPath = "drivers/$driverId"
    val driverNamePath = "$driverPath/name"
    val availablePath = "$driverPath/available"
    val importantNumbersPath = "$driverPath/importantNumbers"
    val homebaseLocationPath = "$driverPath/homebaseLocation"
    val appVersionPath = "$driverPath/appVersion"
    val pidsPath = "$driverPath/pids"

    private val verificationsPath = "verifications"
    val fcmTokensPath = "fcmTokens/$driverId"
    val guidsPath = "guids/$driverId"

    val logsPath = "logs/$driverId"
    /**
     * A null scopeId is written into the string as null, giving scopes/null/...; paths outside the
     * scope tree do not use it.
     */
    private val scopePath = "scopes/$scopeId"
    private val driverScopePath = "$scopePath/drivers/$driverId"
    val waypointsPath = "$driverScopePath/waypoints"
    val ordersPath = "$driverScopePath/orders"
    val pickupLocationsPath = "$scopePath/pickupLocations"
    val deliveryLocationsPath = "$scopePath/deliveryLocations"

    /**
     * Top-level subtrees used for this driver. verificationsPath is shared and not keyed by
     * driver. The pickup and delivery location lists are per scope.
     */
    val syncPaths = arrayOf(
        driverPath,
        guidsPath,
        fcmTokensPath,
        logsPath,
        driverScopePath,
        pickupLocationsPath,
        deliveryLocationsPath,
        verificationsPath)

    /**
     * Keyed by location only, so every driver reads the same entry for a location.
     */
    fun verificationPath(locationId: String) = "$verificationsPath/$locationId"

    /**
     * Example: logId 42 for driver d7 gives logs/d7/42, since logs are keyed by driver and not by
     * scope.
     */
    fun logPath(logId: Long) = "$logsPath/$logId"

    fun waypointPath(wayPointId: String) = "$waypointsPath/$wayPointId"

    fun orderPath(orderId: String) = "$ordersPath/$orderId"

    /**
     * Example: scope s1, driver d7 and order o1 give scopes/s1/drivers/d7/orders/o1/driverStatus.
     */
    fun orderDriverStatusPath(orderId: String) = "${orderPath(orderId)}/driverStatus"

    fun pickupLocationPath(locationId: String) = "$pickupLocationsPath/$locationId"

    fun deliveryLocationPath(locationId: String) = "$deliveryLocationsPath/$locationId"

    /**
     * Empty; extensions declared on DatabasePaths.Companion can be called on the class name.
     */
    companion object
}

/**
 * The name the data source gives the paths.
 */
typealias Paths = DatabasePaths
