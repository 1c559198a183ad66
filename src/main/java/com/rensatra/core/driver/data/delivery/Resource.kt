package com.rensatra.core.driver.data.delivery

/**
 * Status tells which of data and error are set; success(), loading(), idle() and error(Throwable)
 * carry null data and take the type their caller asks for.
 */
data class Resource<out T>(val status: Status, val data: T?, val error: Throwable?) {
    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun <T> success(): Resource<T> {
            return Resource(Status.SUCCESS, null, null)
        }

        fun <T> error(error: Throwable?): Resource<T> {
            return Resource(Status.ERROR, null, error)
        }

        fun <T> error(data: T, error: Throwable): Resource<T> {
            return Resource(Status.ERROR, data, error)
        }

        fun <T> loading(): Resource<T> {
            return Resource(Status.LOADING, null, null)
        }

        fun <T> loading(data:T): Resource<T> {
            return Resource(Status.LOADING, data, null)
        }

        fun <T> idle(): Resource<T> {
            return Resource(Status.IDLE, null, null)
        }
    }
}
