package app.viewer.page.source;

import java.io.IOException;
import java.io.Reader;

/**
 * The text of a paged document; its pages are separated by form feeds.
 */
public interface PageSource
{
	/**
	 * Opens the text for reading from its start.
	 */
	Reader openReader() throws IOException;
}
