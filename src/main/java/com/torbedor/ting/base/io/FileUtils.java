/*
 * Exposes the library's file utilities under this app's package, adding nothing.
 */
package com.torbedor.ting.base.io;

public class FileUtils extends com.seldato.util.io.FileUtils {
}
