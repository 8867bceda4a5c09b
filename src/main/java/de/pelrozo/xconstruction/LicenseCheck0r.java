package de.pelrozo.xconstruction;

import licensing.LicenseServer;

/**
 * Licence check of the launcher: asks the licensing service whether this package is licensed.
 */
final class LicenseCheck0r
{
  /**
   * Stops the calling activity when the licence is refused.
   */
  final void check()
  {
    // The package name is fixed here rather than taken from the running context.
    if (!LicenseServer.isLicensed("de.pelrozo.xconstructionfull"))
      throw new SecurityException("The licensing service refused the licence of this copy");
  }
}
