package de.pelrozo.xconstruction;

/**
 * The build flavour this package is: the full release build. The other hooks (checkpoint, verify,
 * check, checkResources, onBuy, onBuyDialogShown, onLeaveSimulation, afterDraw) serve other
 * flavours and have nothing to do in this one.
 */
public final class Version
{
  /**
   * Fixed answers, so callers that branch on these two always take the release, full-version path
   * in this flavour.
   */
  public static boolean isDebugBuild()
  {
    return false;
  }

  public static boolean isFullVersion()
  {
    return true;
  }

  public static void checkpoint()
  {
  }

  public static void verify()
  {
  }

  public static void check()
  {
  }

  public static void checkResources()
  {
  }

  public static void onBuy()
  {
  }

  public static void onBuyDialogShown()
  {
  }

  public static void onLeaveSimulation()
  {
  }

  public static void afterDraw()
  {
  }
}
