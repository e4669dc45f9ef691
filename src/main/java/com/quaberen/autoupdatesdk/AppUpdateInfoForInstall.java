/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.quaberen.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
