/*
 * A phone entry with a title and a name; all three fields are non-null strings.
 */
package com.rensatra.core.driver.data.delivery

data class ImportantNumber(val title: String, val name: String, val phone: String)
