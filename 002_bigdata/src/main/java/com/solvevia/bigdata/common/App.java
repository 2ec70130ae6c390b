/*
 * Prints a fixed greeting to standard output when run, and holds no state.
 */
package com.solvevia.bigdata.common;

import java.io.Serializable;

/**
 * Hello world!
 *
 */
public class App implements Serializable
{
    private static final long serialVersionUID = -4747840546003379744L;

	public static void main( String[] args )
    {
        System.out.println( "Hello World!" );
    }
}
