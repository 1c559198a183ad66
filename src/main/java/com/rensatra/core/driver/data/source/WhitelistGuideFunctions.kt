/*
 * Chooses whether to show a whitelisting guide based on the process records the repository
 * fetches, with one function per manufacturer and a consumer that logs when a guide is chosen.
 */
package com.rensatra.core.driver.data.source

import android.text.format.DateUtils
import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.data.delivery.ProcessRecord
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

// Shows the guide once the app was restarted more than twice, the last time today
object HuaweiWhitelistGuideFunction : Function<List<ProcessRecord>, SingleSource<String>> {

	override fun apply(pids: List<ProcessRecord>): SingleSource<String> {
		// Example: three records with the last one from today give the guide. Two records, or five
		// with the last one from yesterday, give Single.never, which never emits or ends.
		if (pids.size > 2) {
			if (DateUtils.isToday(pids.last().timestamp)) {
				return Single.just("https://driverapp.example/guides/huawei")
			}
			return Single.never()
		}
		return Single.never()
	}
}

object SamsungWhitelistGuideFunction : Function<List<ProcessRecord>, SingleSource<String>> {

	override fun apply(pids: List<ProcessRecord>): SingleSource<String> {
		if (pids.size > 2) {
			if (DateUtils.isToday(pids.last().timestamp)) {
				return Single.just("https://driverapp.example/guides/samsung")
			}
			return Single.never()
		}
		return Single.never()
	}
}

object WhitelistGuideLogConsumer : Consumer<Any> {

	override fun accept(value: Any) {
		Bugfender.d("whitelist", "showWhitelistGuideSingle()")
	}
}
