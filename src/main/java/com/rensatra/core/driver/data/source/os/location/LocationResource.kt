package com.rensatra.core.driver.data.source.os.location

/**
 * The location layer writes its resources with the error type they carry.
 */
typealias Resource<T, E> = com.rensatra.core.driver.data.delivery.Resource<T>
