package com.velmenex.mobile;

/**
 * The class that extensions extend.
 */
public abstract class BaseExtension implements Extension
{
}
