/*
 * Writes a PDF by hand. imageToPdf records the image under its PDF path in pagesByPdf, then
 * decodes every image recorded for that path and re-encodes each as JPEG. It serializes a catalog,
 * a page tree and three objects per page into a buffer, then overwrites the file. Nothing here
 * removes map entries, so each call for the same path adds a page, and a new document needs a path
 * not used before.
 */
package shared.pdf.convert.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Writes images into a PDF, one page per image at the image's own size (the picture embedded as JPEG).
 * The PDF is written directly (android.graphics.pdf.PdfDocument has no JVM implementation to test against).
 */
object PdfUtils {

    /** Images already written into each PDF path, in page order. */
    private val pagesByPdf = HashMap<String, MutableList<String>>()

    /**
     * Adds the image as the next page of the PDF at pdfPath: the file is written again with every
     * image given for that path so far, so calling this once per image builds one document.
     * An image that cannot be decoded adds no page.
     */
    fun imageToPdf(imagePath: String, pdfPath: String) {
        val images = pagesByPdf.getOrPut(pdfPath) { ArrayList() }
        images.add(imagePath)
        val out = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        // Numbers each object by call order, so the first call is object 1, and records its byte
        // offset for the xref table; objects must therefore be emitted in numbered order.
        fun obj(body: String, stream: ByteArray? = null) {
            offsets.add(out.size())
            // ISO_8859_1 maps every character to one byte, so out.size() stays a true byte offset.
            out.write("${offsets.size} 0 obj\n$body\n".toByteArray(Charsets.ISO_8859_1))
            if (stream != null) {
                out.write("stream\n".toByteArray(Charsets.ISO_8859_1))
                out.write(stream)
                out.write("\nendstream\n".toByteArray(Charsets.ISO_8859_1))
            }
            out.write("endobj\n".toByteArray(Charsets.ISO_8859_1))
        }
        // Images that cannot be decoded drop out here, so the page count can be lower than the
        // number of recorded paths; each bitmap is recycled once its JPEG bytes are kept.
        val pages = images.mapNotNull { path ->
            BitmapFactory.decodeFile(path)?.let { bitmap ->
                val jpeg = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
                Triple(bitmap.width, bitmap.height, jpeg.toByteArray()).also { bitmap.recycle() }
            }
        }
        out.write("%PDF-1.4\n".toByteArray(Charsets.ISO_8859_1))
        // Objects: 1 catalog, 2 page tree, then per page: page, image, drawing.
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        // Page objects are 3, 6, 9 and so on; for two pages Kids is [3 0 R 6 0 R] and Count is 2.
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${3 + it * 3} 0 R" }}] /Count ${pages.size} >>")
        pages.forEachIndexed { i, (w, h, jpeg) ->
            val page = 3 + i * 3
            // The pixel size becomes the page size, so a 400x600 image gives a 400 by 600 page;
            // the image is object page+1 and the drawing is page+2.
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im0 ${page + 1} 0 R >> >> /Contents ${page + 2} 0 R >>")
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
            // The cm matrix stretches the unit-square image to w by h from the origin, filling the
            // whole page.
            val draw = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray(Charsets.ISO_8859_1)
            obj("<< /Length ${draw.size} >>", draw)
        }
        val xref = out.size()
        // Entry 0 is the free head of the table, so Size is the object count plus one; two pages
        // give 8 objects and Size 9. Each entry is exactly 20 bytes, as the format requires.
        val table = StringBuilder("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { table.append(String.format("%010d 00000 n \n", it)) }
        table.append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(table.toString().toByteArray(Charsets.ISO_8859_1))
        File(pdfPath).parentFile?.mkdirs()
        File(pdfPath).writeBytes(out.toByteArray())
    }
}
