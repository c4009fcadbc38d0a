/*
 * Runs plain JUnit checks on the shading brushes and on BaseViewContract.ofPage. ofPage cuts one
 * form-feed-separated page out of the text that a PageSource's reader supplies.
 */
package com.lf.scan.lightpickup

import app.shading.*
import app.viewer.page.PageException
import app.viewer.page.source.PageSource
import app.viewer.page.source.range.BaseViewContract
import org.junit.Assert.*
import org.junit.Test
import java.io.StringReader

/** The Java pieces with no Android: app.shading and app.viewer.page. */
class PageAndShadingTest {
    /** ShaderBrush is equal to, and hashes as, another by its shader alone. */
    @Test
    fun shaderBrushEqualsByShader() {
        val s = Shader()
        assertEquals(ShaderBrush(s), ShaderBrush(s))
        // The brush's hash is exactly its shader's hash.
        assertEquals(s.hashCode(), ShaderBrush(s).hashCode())
        // A different Shader instance makes two brushes unequal.
        assertNotEquals(ShaderBrush(Shader()), ShaderBrush(s))
        // A ShaderBrush is not equal to this plain Brush.
        assertNotEquals(ShaderBrush(s), Brush(4, 0.5f, 0.5f, 0.5f))
    }

    /** ofPage reads a page; page < 1 throws the Messages text; past the end or a failed read is a PageException. */
    @Test
    fun ofPageReadsAPage() {
        val src = PageSource { StringReader(" one\u000c two \u000cthree ") }
        val p = BaseViewContract.ofPage(src, 2)
        // Page 2 of " one\f two \fthree " is the text between the two form feeds, at indices 5 to
        // 10 (" two "). So start is 5 and end is 10, and pageContent is that slice trimmed to
        // "two". sourceContent is the whole source trimmed at both ends.
        assertEquals(listOf<Any>(5, 10, "two", "one\u000c two \u000cthree"), listOf(p.start, p.end, p.pageContent, p.sourceContent))
        assertEquals("The page number must be greater than or equal to 1.",
            assertThrows(IllegalArgumentException::class.java) { BaseViewContract.ofPage(src, 0) }.message)
        // The source has only three pages, so page 4 is past the end.
        assertThrows(PageException::class.java) { BaseViewContract.ofPage(src, 4) }
        // A reader supplier that throws IOException comes out as PageException.
        assertThrows(PageException::class.java) { BaseViewContract.ofPage({ throw java.io.IOException() }, 1) }
    }
}
