package com.rensatra.core.driver.data.delivery

/**
 * Status tells which of data and error are set; success(), loading(), idle() and error(Throwable)
 * carry null data and are typed Resource<Any>.
 */
data class Resource<out T>(val status: Status, val data: T?, val error: Throwable?) {
    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun success(): Resource<Any> {
            return Resource(Status.SUCCESS, null, null)
        }

        fun error(error: Throwable): Resource<Any> {
            return Resource(Status.ERROR, null, error)
        }

        fun <T> error(data: T, error: Throwable): Resource<T> {
            return Resource(Status.ERROR, data, error)
        }

        fun loading(): Resource<Any> {
            return Resource(Status.LOADING, null, null)
        }

        fun <T> loading(data:T): Resource<T> {
            return Resource(Status.LOADING, data, null)
        }

        fun idle(): Resource<Any> {
            return Resource(Status.IDLE, null, null)
        }
    }
}
