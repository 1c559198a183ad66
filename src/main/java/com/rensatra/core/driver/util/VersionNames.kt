package com.rensatra.core.driver.util

import android.content.Context
import com.rensatra.core.driver.extensions.AppVersions
import io.reactivex.Single

/**
 * The version name of this app's package.
 */
fun Context.versionNameSingle(): Single<String> = Single.create(AppVersions.VersionNameSource(this))
