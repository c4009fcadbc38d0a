/*
 * open loads the whole source text, and page queries are then answered from that in-memory copy.
 * So open must be called before readPage or either getContent, and the source is read only once
 * however many pages are asked for. readPage finds a page by counting form feeds on every call.
 * PageData, as an inner class, slices the reader's text by its offsets.
 */
package app.viewer.page.source.range;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

import app.viewer.page.source.PageSource;

/**
 * Reads a PageSource whole and finds its pages (separated by form feeds).
 */
public class PageReader
{
	private static final char PAGE_BREAK = '\f';

	private final PageSource source;
	/**
	 * Null until open is called; calling open again replaces it with a fresh read.
	 */
	private String text;

	public PageReader( PageSource source )
	{
		this.source = source;
	}

	/**
	 * Reads the source's text.
	 */
	public void open() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		// try-with-resources closes the reader even when a read fails.
		try ( Reader in = source.openReader() )
		{
			char[] buf = new char[4096];
			int n;
			while ( ( n = in.read( buf ) ) != -1 )
				sb.append( buf, 0, n );
		}
		text = sb.toString();
	}

	/**
	 * Finds page pageNumber (from 1); a page past the last one is an EOFException.
	 */
	public PageData readPage( int pageNumber ) throws IOException
	{
		// Example: for the text a\fb\fc, page 2 gives offsets 2 to 3, page 3 gives 4 to 5, and
		// page 4 throws. A page number of 1 or less returns the first page.
		int start = 0;
		for ( int i = 1; i < pageNumber; i++ )
		{
			int brk = text.indexOf( PAGE_BREAK, start );
			if ( brk < 0 )
				throw new EOFException( "page " + pageNumber + " is past the last page" );
			start = brk + 1;
		}
		// With no later form feed the page runs to the end of the text, so a text ending in a form
		// feed has an empty last page.
		int end = text.indexOf( PAGE_BREAK, start );
		return new PageData( start, end < 0 ? text.length() : end );
	}

	/**
	 * The whole text of the source, trimmed if asked.
	 */
	public String getContent( boolean trim )
	{
		return trim ? text.trim() : text;
	}

	/**
	 * One page: content is the offset where it starts in the source's text, end where it ends.
	 */
	public class PageData
	{
		public final int content;
		public final int end;

		PageData( int content, int end )
		{
			this.content = content;
			this.end = end;
		}

		/**
		 * The page's text, trimmed if asked.
		 */
		public String getContent( boolean trim )
		{
			// Reads the enclosing reader's text, so the result reflects the last open.
			String page = text.substring( content, end );
			return trim ? page.trim() : page;
		}
	}
}
