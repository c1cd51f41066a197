/*
 * Unchecked exception that WhereSegment throws when a value leaf is joined to another segment.
 * Each constructor passes its arguments straight to RuntimeException.
 */
package com.torbedor.ting.base.data.autosql;

public class SdfRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	
	public SdfRuntimeException()
	{
		super();
	}
	
	public SdfRuntimeException(String message)
	{
		super(message);
	}
	
	public SdfRuntimeException(Throwable throwable)
	{
		super(throwable);
	}
	
	public SdfRuntimeException(String message, Throwable throwable)
	{
		super(message, throwable);
	}
}
