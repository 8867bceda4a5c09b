package licensing;

/**
 * Stand-in for the store's licensing service, which can't be had here. It always refuses.
 */
public final class LicenseServer
{
  public static boolean isLicensed(String packageName)
  {
    return false;
  }
}
