package com.galbevo.face.entity

/**
 * The answer of a face check start (merchant/face); its reader, the face task, is not in the code.
 */
class FaceInfoResult
