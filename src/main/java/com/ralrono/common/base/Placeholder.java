/*
 * Empty class: it declares no fields, constructors or methods.
 */
package com.ralrono.common.base;

public class Placeholder
{
}
