/*
 * One shared IOException instance; its stack trace is captured on first access, not at each throw.
 */
package com.rensatra.core.driver.data.source.os.exception

import java.io.IOException

internal object PreferenceIOException : IOException()
