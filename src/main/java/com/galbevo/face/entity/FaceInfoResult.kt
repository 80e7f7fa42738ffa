package com.galbevo.face.entity

/**
 * A face check the backend opened (freeze/commonFace); its id goes with the captured face.
 */
data class FaceInfoResult(val certifyId: String = "")
