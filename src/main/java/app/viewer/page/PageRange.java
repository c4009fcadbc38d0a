/*
 * A read-only view of one page: its offsets and text, plus the whole source text.
 */
package app.viewer.page;

/**
 * A page of a source: where it starts and ends in the source's text, its text and the source's.
 */
public interface PageRange
{
	int getStart();

	int getEnd();

	String getPageContent();

	String getSourceContent();
}
