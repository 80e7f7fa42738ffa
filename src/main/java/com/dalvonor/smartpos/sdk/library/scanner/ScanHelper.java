/*
 * Empty class with no fields or methods.
 */
package com.dalvonor.smartpos.sdk.library.scanner;

public class ScanHelper {
}
