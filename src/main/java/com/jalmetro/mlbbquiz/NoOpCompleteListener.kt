/*
 * Completion listener with an empty body that ends the snapshot save chain without handling its
 * result.
 */
package com.jalmetro.mlbbquiz

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object NoOpCompleteListener : OnCompleteListener<ByteArray> {
            override fun onComplete(task: Task<ByteArray>){}
        }
