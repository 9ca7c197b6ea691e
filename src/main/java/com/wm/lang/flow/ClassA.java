package com.wm.lang.flow;

/**
 * An empty class for the cast timings of CastTest.
 */
public class ClassA
{
}
