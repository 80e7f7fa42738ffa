package com.galbevo.face.entity

/**
 * The result of a face check (merchant/faceResult): whether the face matched, and why not.
 */
data class FinalFaceResult(val passed: Boolean = false, val msg: String = "")
