package com.galbevo.face.entity

/**
 * The result of a face check (merchant/faceResult); its reader, the face task, is not in the code.
 */
class FinalFaceResult
