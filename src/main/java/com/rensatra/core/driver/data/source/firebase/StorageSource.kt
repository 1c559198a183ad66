/*
 * Provides RxJava sources for Firebase Storage: one resolves the download URL of a location image,
 * the other uploads a local file. Each subscribe builds a storage reference, starts a Task and
 * attaches success and failure listeners that forward the outcome to the Rx emitter. Nothing is
 * emitted until the Task finishes, and each subscription starts a new request.
 */
package com.rensatra.core.driver.data.source.firebase

import android.net.Uri
import com.rensatra.core.driver.data.source.firebase.exception.InvalidFileNameException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FirebaseStorage
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class StorageSource {

    class LocationImageDownloader(private val locationId: String) :
        SingleOnSubscribe<Uri> {
        /**
         * There is no try/catch here, so a synchronous throw is left to the create operator, which
         * passes it to onError.
         */
        override fun subscribe(emitter: SingleEmitter<Uri>) {
            val firebaseStorage = FirebaseStorage.getInstance()
            // The path comes only from locationId; for locationId 42 the reference is
            // locationImages/location_42.jpg.
            val reference = firebaseStorage.reference.child("locationImages/location_$locationId.jpg")

            reference.downloadUrl.addOnSuccessListener(DownloadUrlSuccessListener(
                emitter
            )).addOnFailureListener(
                DownloadUrlFailureListener(
                    emitter
                )
            )
        }

        private class DownloadUrlSuccessListener(private val emitter: SingleEmitter<Uri>) :
            OnSuccessListener<Uri> {
            override fun onSuccess(uri: Uri) {
                emitter.onSuccess(uri)
            }
        }

        private class DownloadUrlFailureListener(private val emitter: SingleEmitter<Uri>) : OnFailureListener {
            override fun onFailure(exception: Exception) {
                emitter.onError(exception)
            }
        }
    }

    class ImageUploader(private val uri: Uri) : CompletableOnSubscribe {

        override fun subscribe(emitter: CompletableEmitter) {
            // A Uri without a path segment throws InvalidFileNameException; inside
            // Completable.create this surfaces through onError rather than crashing.
            val fileName: String = uri.lastPathSegment ?: throw InvalidFileNameException
            // Files are stored under upload/ by their last path segment, so two Uris ending in the
            // same name target the same storage path.
            val reference = FirebaseStorage.getInstance().reference.child("upload").child(fileName)
            // run scopes the UploadTask so both listeners attach to the same upload.
            reference.putFile(uri).run {
                addOnSuccessListener(UploadSuccessListener(emitter))
                addOnFailureListener(UploadFailureListener(emitter))
            }
        }

        private class UploadSuccessListener(private val emitter: CompletableEmitter) : OnSuccessListener<Any> {
            override fun onSuccess(void: Any) {
                emitter.onComplete()
            }
        }

        private class UploadFailureListener(private val emitter: CompletableEmitter) : OnFailureListener {
            override fun onFailure(exception: Exception) {
                emitter.onError(exception)
            }
        }
    }
}
