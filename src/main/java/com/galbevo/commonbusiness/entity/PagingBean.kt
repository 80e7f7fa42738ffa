package com.galbevo.commonbusiness.entity

/**
 * One page of a list the backend serves.
 */
data class PagingBean<T>(var data: List<T>? = null)
