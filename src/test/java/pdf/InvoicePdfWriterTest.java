package pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InvoicePdfWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes the PDF through generatePdf() and reads it back, one string a page; separately drawn texts are parted by '|'. */
    private String[] generate(List<Map> data) throws IOException {
        String path = new InvoicePdfWriter(RuntimeEnvironment.getApplication(), data).generatePdf();
        try (PDDocument pdf = Loader.loadPDF(new File(path))) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setSortByPosition(true);
            stripper.setWordSeparator("|");
            String[] pages = new String[pdf.getNumberOfPages()];
            for (int i = 0; i < pages.length; i++) {
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                pages[i] = stripper.getText(pdf);
            }
            return pages;
        }
    }

    private Map<String, Object> header() throws IOException {
        return InvoiceExample.header(folder.newFile().getPath());
    }

    private static void assertHas(String page, String... texts) {
        for (String text : texts) {
            assertTrue("missing " + text + " in:\n" + page, page.contains(text));
        }
    }

    @Test
    public void generatePdfWritesTheInvoice() throws IOException {
        List<Map> data = new ArrayList<>();
        data.add(InvoiceExample.item("RICE5", "JASMINE RICE 5KG", "2", "250.00", "250.00", 0));
        data.add(InvoiceExample.item("SOAP1", "herbal SOAP bar", "1", "0.00", "0.00", 1));
        data.add(header());

        String[] pages = generate(data);

        assertEquals(1, pages.length);
        assertHas(pages[0], "TAX INVOICE", "Name :|Corner Mart", "1|RICE5|Jasmine Rice 5kg|THB 250.00|THB 0.00|THB 0.00|2|PC|THB 250.00",
                "|**FREE**", "Total|THB 256.80", "Page :1/1");
    }
}
