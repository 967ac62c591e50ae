package com.velmenex.mobile;

/**
 * An extension of type "ANALYTICS".
 */
public interface AnalyticsExtension extends Extension
{
}
