/*
 * Stand-in for the host's PDF renderer: Robolectric has no android.graphics.pdf.PdfDocument.
 * This shadow records each drawText on its pages and writes exactly that as a real PDF with
 * Apache PDFBox, loading each typeface's font from the app's assets by its name.
 */
package pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<PdfDocument.Page> pages = new ArrayList<>();

    @Implementation
    protected void __constructor__() {
    }

    /**
     * Unlike Android's PdfDocument, which throws IllegalStateException in those cases, this stub
     * never checks that the previous page was finished or that the document is still open.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new RecordingCanvas()),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        pages.add(page);
        return page;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    /**
     * Only drawText output reaches the written PDF, with y flipped against the page height; lines,
     * shapes and bitmaps that Android's PdfDocument would render are dropped here.
     */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            Map<String, PDType0Font> fonts = new HashMap<>();
            for (PdfDocument.Page drawn : pages) {
                float height = drawn.getInfo().getPageHeight();
                PDPage page = new PDPage(new PDRectangle(drawn.getInfo().getPageWidth(), height));
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    for (DrawnText text : ((RecordingCanvas) drawn.getCanvas()).texts) {
                        PDType0Font font = fonts.get(text.fontName);
                        if (font == null) {
                            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(text.fontName)) {
                                font = PDType0Font.load(pdf, in);
                            }
                            fonts.put(text.fontName, font);
                        }
                        float width = font.getStringWidth(text.text) / 1000 * text.size;
                        float x = text.align == Paint.Align.RIGHT ? text.x - width
                                : text.align == Paint.Align.CENTER ? text.x - width / 2 : text.x;
                        content.beginText();
                        content.setFont(font, text.size);
                        content.newLineAtOffset(x, height - text.y);
                        content.showText(text.text);
                        content.endText();
                    }
                }
            }
            pdf.save(out);
        }
    }

    @Implementation
    protected void close() {
    }

    /** One drawText call, with the paint as it was at that call. */
    private static class DrawnText {
        String text, fontName;
        float x, y, size;
        Paint.Align align;
    }

    private static class RecordingCanvas extends Canvas {
        final List<DrawnText> texts = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            DrawnText drawn = new DrawnText();
            drawn.text = text;
            drawn.x = x;
            drawn.y = y;
            // Android's default text size is 12; Robolectric's Paint reports 0 until it is set
            drawn.size = paint.getTextSize() > 0 ? paint.getTextSize() : 12;
            drawn.align = paint.getTextAlign();
            drawn.fontName = ((ShadowTypeface) Shadow.extract(paint.getTypeface())).getFontDescription().getFamilyName();
            texts.add(drawn);
        }
    }
}
