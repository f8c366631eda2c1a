/*
 * Inserting or reordering values shifts later ordinals and misreads every value exchanged with the
 * server.
 */
package com.obdezo.taxibooker.model;

/**
 * How precisely a directory address was resolved. Read and written by ordinal, with 0 for a
 * missing value, so the order must match the server's.
 */
public enum Granularity
{
	Unknown,
	Suburb,
	Street,
	Address,
	Place
}
