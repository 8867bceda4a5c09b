package de.pelrozo.xconstruction.level;

import java.io.Serializable;

/**
 * {@link Level} entity. Something manageable inside a level.
 */
public abstract class Entity implements Serializable 
{
    //------------------------------------------------------------------------		
    // Member
    //------------------------------------------------------------------------
    private static final long serialVersionUID = -1466965443829097323L;
}
