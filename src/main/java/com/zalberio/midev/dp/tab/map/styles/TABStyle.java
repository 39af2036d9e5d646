package com.zalberio.midev.dp.tab.map.styles;

import java.io.Serializable;

/**
 * Represents a style.
 */
public interface TABStyle 
extends Serializable
{

    /**
     * Gets the style type.
     * @return the style type.
     */
    StyleType getType();


    /**
     * How many times this style is in use, as recorded by its owner.
     */
    long getUseCount();
}
