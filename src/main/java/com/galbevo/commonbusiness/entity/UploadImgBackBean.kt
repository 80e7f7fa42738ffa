package com.galbevo.commonbusiness.entity

/**
 * Where the backend stored an uploaded image.
 */
data class UploadImgBackBean(var filepath: String = "")
