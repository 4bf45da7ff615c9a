/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorratix.lightstudio.Im;

public class cImVar	{
}
