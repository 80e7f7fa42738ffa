/*
 * Holds a named resource's type and version string; all three values are required.
 */
package com.galbevo.commonbusiness.entity

data class ConfigVersionBean(val resName: String, val resType: String, val resVersion: String)
