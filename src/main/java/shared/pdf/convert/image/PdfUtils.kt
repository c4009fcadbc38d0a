package shared.pdf.convert.image

import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.FileOutputStream

/**
 * Writes images into a PDF, one page per image at the image's own size.
 */
object PdfUtils {

    /** Images already written into each PDF path, in page order. */
    private val pagesByPdf = HashMap<String, MutableList<String>>()

    /**
     * Adds the image as the next page of the PDF at pdfPath: the file is written again with every
     * image given for that path so far, so calling this once per image builds one document.
     */
    fun imageToPdf(imagePath: String, pdfPath: String) {
        val images = pagesByPdf.getOrPut(pdfPath) { ArrayList() }
        images.add(imagePath)
        val document = PdfDocument()
        for (path in images) {
            val bitmap = BitmapFactory.decodeFile(path) ?: continue
            val page = document.startPage(
                PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, document.pages.size + 1).create()
            )
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)
            document.finishPage(page)
            bitmap.recycle()
        }
        File(pdfPath).parentFile?.mkdirs()
        FileOutputStream(pdfPath).use { document.writeTo(it) }
        document.close()
    }
}
