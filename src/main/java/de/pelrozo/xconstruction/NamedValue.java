package de.pelrozo.xconstruction;

/**
 * Label paired with a resource id and an optional title string id that defaults to 0.
 */
final class NamedValue
{
    public String label;
    public int resourceId;
    public int titleId;

    public NamedValue(String label, int resourceId)
    {
        this.label = label;
        this.resourceId = resourceId;
    }

    /**
     * The middle argument is the title's string id and the last the raw resource id.
     */
    public NamedValue(String label, int titleId, int resourceId)
    {
        this.label = label;
        this.resourceId = resourceId;
        this.titleId = titleId;
    }
}
