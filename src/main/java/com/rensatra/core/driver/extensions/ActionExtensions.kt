package com.rensatra.core.driver.extensions

/**
 * The UI models' actions are run like Runnables.
 */
fun (() -> Unit).run() = invoke()
