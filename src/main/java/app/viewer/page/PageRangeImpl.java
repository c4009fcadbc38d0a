/*
 * Holds all four values in final fields set once by the constructor. The constructor checks
 * nothing, so start, end and the two texts agree only if the caller passes them that way.
 */
package app.viewer.page;

/**
 * A PageRange holding its values.
 */
public class PageRangeImpl implements PageRange
{
	private final int start;
	private final int end;
	private final String pageContent;
	private final String sourceContent;

	public PageRangeImpl( int start, int end, String pageContent, String sourceContent )
	{
		this.start = start;
		this.end = end;
		this.pageContent = pageContent;
		this.sourceContent = sourceContent;
	}

	public int getStart()
	{
		return start;
	}

	public int getEnd()
	{
		return end;
	}

	public String getPageContent()
	{
		return pageContent;
	}

	public String getSourceContent()
	{
		return sourceContent;
	}
}
