/*
 * Records a delivery location's verification, the uploaded file name and where the photo was
 * taken, once the database paths are known. The object is applied as a flatMap function to a
 * stream of paths. It builds two path-keyed entries under verificationPath(locationId), sends them
 * in one updateChildren call and then completes. Any exception thrown while the reference or the
 * paths are read, or while the update is sent, goes to the Completable's error instead of
 * escaping.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Coordinate
import io.reactivex.Completable
import io.reactivex.functions.Function

class LocationVerificationUpdate(private val source: FirebaseDataSource, private val coordinate: Coordinate?, private val fileName: String, private val locationId: String): Function<DatabasePaths, Completable> {
    override fun apply(input: DatabasePaths): Completable {
        return Completable.create {
            try {
                val reference = source.reference

                // File name and coordinate are written in a single update
                val updates = mutableMapOf<String, Any?>()

                // A null coordinate writes null, which deletes the stored coordinate node.
                val coordinateMap = if (coordinate != null)
                    mapOf("lat" to coordinate.lat, "lng" to coordinate.lng)
                else
                    null

                // Both keys are slash paths under verificationPath(locationId). updateChildren
                // sets only these two children and leaves their siblings untouched.
                updates.put(
                        "${input.verificationPath(locationId)}/fileName",
                        fileName
                )
                updates.put(
                        "${input.verificationPath(locationId)}/coordinate",
                        coordinateMap
                )
                // Completion follows this call without waiting on the Task it returns.
                reference.updateChildren(updates)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }
    }
}
