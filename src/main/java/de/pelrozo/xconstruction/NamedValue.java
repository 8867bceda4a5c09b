package de.pelrozo.xconstruction;

/**
 * Label paired with a level number and an optional sub-level that defaults to 0.
 */
final class NamedValue
{
    public String label;
    public int level;
    public int subLevel;

    public NamedValue(String paramString, int paramInt)
    {
        this.label = paramString;
        this.level = paramInt;
    }

    /**
     * The middle argument becomes subLevel and the last becomes level, not the reverse.
     */
    public NamedValue(String paramString, int paramInt1, int paramInt2)
    {
        this.label = paramString;
        this.level = paramInt2;
        this.subLevel = paramInt1;
    }
}
