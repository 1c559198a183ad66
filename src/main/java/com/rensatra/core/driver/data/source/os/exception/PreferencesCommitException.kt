package com.rensatra.core.driver.data.source.os.exception

import java.io.IOException

/**
 * Thrown when changes to SharedPreferences cannot be committed.
 */
class PreferencesCommitException : IOException("Unable to commit changes on SharedPreferences")
