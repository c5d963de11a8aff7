/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.example.dateinflater;

public class LedDataInflater
{
}
