/*
 * Declares an empty class with no fields or methods.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.aio;

public class OtaUpdateManager {
}
