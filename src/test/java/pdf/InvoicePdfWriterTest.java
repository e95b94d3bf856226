/*
 * Checks InvoicePdfWriter end to end: each test builds items and a header from InvoiceExample,
 * writes the PDF, reads back each page's text with PDFBox and looks for substrings. Separately
 * drawn texts are joined by '|' in reading order, so an expectation such as "Name :|Corner Mart"
 * pins both a value and its neighbour. The tests cover page breaks, the choice between invoice and
 * order titles, format- and country-specific columns, and word capitalisation.
 */
package pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
        // The PDF is opened at whatever path generatePdf returns.
        String path = new InvoicePdfWriter(RuntimeEnvironment.getApplication(), data).generatePdf();
        try (PDDocument pdf = Loader.loadPDF(new File(path))) {
            PDFTextStripper stripper = new PDFTextStripper();
            // Sorting by position gives the page's reading order instead of drawing order, and the
            // '|'-joined expectations depend on that.
            stripper.setSortByPosition(true);
            stripper.setWordSeparator("|");
            String[] pages = new String[pdf.getNumberOfPages()];
            for (int i = 0; i < pages.length; i++) {
                // Setting the start and end to the same page extracts one page at a time; PDFBox
                // counts pages from 1, hence i + 1.
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                pages[i] = stripper.getText(pdf);
            }
            return pages;
        }
    }

    private Map<String, Object> header() throws IOException {
        // Each call gives a fresh file in the temporary folder, which JUnit removes after each
        // test, so runs never share output.
        return InvoiceExample.header(folder.newFile().getPath());
    }

    /** The PDF's pages for the given number of item rows, with the example's header changed by the key, value pairs. */
    private String[] pages(int rows, String... headerPairs) throws IOException {
        List<Map> data = new ArrayList<>();
        // Codes are padded to three digits, so row 7 is R007 and row 40 is R040. Every row has
        // gross 12.50 and line total 25.00.
        for (int i = 1; i <= rows; i++) {
            data.add(InvoiceExample.item(String.format("R%03d", i), "ITEM " + i, "2", "12.50", "25.00", 0));
        }
        Map<String, Object> header = header();
        // Overrides replace the example's values; for example "sapNo", "" empties the SAP number.
        // An odd number of arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headerPairs.length; i += 2) {
            header.put(headerPairs[i], headerPairs[i + 1]);
        }
        data.add(header);
        return generate(data);
    }

    private static void assertHas(String page, String... texts) {
        for (String text : texts) {
            // The failure message carries the whole page text, so a layout change shows what was
            // actually drawn.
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
        // The upper-case description comes back as Jasmine Rice 5kg, amounts carry the THB prefix,
        // and the free line shows **FREE**.
        assertHas(pages[0], "TAX INVOICE", "Name :|Corner Mart", "1|RICE5|Jasmine Rice 5kg|THB 250.00|THB 0.00|THB 0.00|2|PC|THB 250.00",
                "|**FREE**", "Total|THB 256.80", "Page :1/1");
    }

    @Test
    public void rowsAndTotalsGoOnTheirPages() throws IOException {
        // With 40 rows, rows 1 to 36 fill the first page, and rows 37 to 40 plus the totals go on
        // the second.
        String[] pages = pages(40);
        assertEquals(2, pages.length);
        assertHas(pages[0], "Page :1/2", "1|R001", "36|R036");
        assertFalse(pages[0].contains("R037") || pages[0].contains("Total Gross"));
        assertHas(pages[1], "Page :2/2", "37|R037", "40|R040", "Total Gross|THB 250.00", "Total|THB 256.80");

        for (int rows : new int[] {28, 36}) { // the totals get a page of their own after more than 21 rows on the first page
            pages = pages(rows);
            assertEquals(2, pages.length);
            // Builds for example "28|R028" to show the last row stayed on page one; this only
            // matches two-digit row counts.
            assertHas(pages[0], rows + "|R0" + rows);
            assertFalse(pages[0].contains("Total Gross"));
            assertHas(pages[1], "Page :2/2", "Total Gross|THB 250.00", "Total|THB 256.80");
        }
    }

    @Test
    public void titleAndNumberFollowSapNo() throws IOException {
        // With the example's non-empty sapNo and displayInvoiceNumber "1", the title is TAX
        // INVOICE and the SAP number appears instead of the order number.
        String page = pages(1)[0];
        assertHas(page, "TAX INVOICE", "SAP No :|9000123");
        assertFalse(page.contains("SO-0042"));

        page = pages(1, "displayInvoiceNumber", "0")[0];
        assertHas(page, "SALES ORDER", "Order No :|SO-0042");
        assertFalse(page.contains("9000123"));

        // With sapNo empty, the title falls back to SALES ORDER and neither number appears, even
        // though displayInvoiceNumber is still "1".
        page = pages(1, "sapNo", "")[0];
        assertHas(page, "SALES ORDER");
        assertFalse(page.contains("9000123") || page.contains("SO-0042"));
    }

    @Test
    public void layoutsFollowFormatAndCountry() throws IOException {
        // UL_MY puts the currency in the column headers as (THB) and prints bare amounts. UL_VN
        // joins quantity and unit as "2 PC". Country SL shows the lblNo label and numbers each
        // row.
        assertHas(pages(1, "pdfDocumentFormat", "UL_MY")[0],
                "(THB)|(THB)|(THB)|CS/PC|(THB)", "1|R001|Item 1|12.50|0.00|0.00|2|25.00");
        assertHas(pages(1, "pdfDocumentFormat", "UL_VN")[0], "Qty|Total", "CS/SU", "1|R001|Item 1|THB 12.50|THB 0.00|THB 0.00|2 PC|THB 25.00");
        assertHas(pages(2, "countryCode", "SL", "lblNo", "S.No")[0], "S.No|Code", "1|R001|Item 1", "2|R002|Item 2");
    }

    @Test
    public void capitalizeWordsCapitalisesEachWordAndKeepsTheSpacing() {
        // The double space survives, and a mixed-case word like rICE becomes Rice.
        assertEquals("Jasmine Rice  5kg", InvoicePdfWriter.capitalizeWords("JASMINE rICE  5KG"));
        assertNull(InvoicePdfWriter.capitalizeWords(null));
    }
}
