/*
 * An unchecked wrapper that carries the underlying cause of a page source failure.
 */
package app.viewer.page;

/**
 * A failure opening or reading a page source.
 */
public class PageException extends RuntimeException
{
	public PageException( Throwable cause )
	{
		super( cause );
	}
}
