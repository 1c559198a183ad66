// Stand-in for Firebase Cloud Storage's StorageReference (see FirebaseStorage.kt).
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class StorageReference internal constructor(private val file: File) {

    fun child(pathString: String) = StorageReference(File(file, pathString))

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
                else Tasks.forException(FileNotFoundException("Object does not exist at location: $file"))

    /**
     * Copies on the calling thread before returning, while the real upload runs in the background.
     */
    fun putFile(uri: Uri): UploadTask = UploadTask(try {
        file.parentFile?.mkdirs()
        FirebaseStorage.application().contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        Tasks.forResult(UploadTask.TaskSnapshot())
    } catch (e: Exception) {
        Tasks.forException(e)
    })
}
