package app.viewer.page.source.range;

import app.viewer.page.source.PageSource;
import app.viewer.page.i18n.Messages;
import app.viewer.page.PageException;
import app.viewer.page.PageRange;
import app.viewer.page.PageRangeImpl;

/**
 * The BaseViewContract reads a single page of a source as a PageRange
 *
 */
public class BaseViewContract
{
	/**
	 * Returns PageRange for a page number
	 * 
	 * @param source
	 *            - page source
	 * @param pageNumber
	 *            - page number to read (>=1)
	 */
	public static PageRange ofPage( PageSource source, int pageNumber )
	{
		// Checked outside the try so a page number below 1 reaches the caller as
		// IllegalArgumentException, not wrapped.
		if ( pageNumber < 1 )
			throw new IllegalArgumentException(
					Messages.getMessage(
							"the.page.number.must.be.gt.eq.1" ) );
		try
		{
			PageReader reader = new PageReader( source );
			reader.open();
			PageReader.PageData page = reader.readPage( pageNumber );
			return new PageRangeImpl( page.content, page.end, page.getContent( true ), reader.getContent( true ) );
		}
		catch ( Exception e )
		{
			// Any failure opening or reading the source surfaces as PageException.
			throw new PageException( e );
		}
	}
}
