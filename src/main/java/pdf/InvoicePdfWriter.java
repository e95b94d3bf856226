/*
 * Renders one header map and its item rows into a PDF file with Android's PdfDocument, laying out
 * text by hand in points. generatePdf takes the header from the last list element, loads the two
 * typefaces, builds the page size and calls drawBody, which creates the paints and then runs the
 * page loop. Each page gets a page number, page 1 also gets the customer block, and every page
 * gets column titles and as many item rows as fit. The last page gets the totals. The helpers
 * share one canvas and a yPos baseline that advanceLine and advanceLines push down, while
 * itemIndex and lineNumber carry row progress from page to page. Each drawing helper catches and
 * prints its own exceptions, so a failure cuts short only that section.
 */
package pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * All layout state lives in instance fields that are set only at construction or while drawing,
 * such as itemIndex, lineNumber and the column positions, so nothing resets them between calls to
 * generatePdf.
 */
public class InvoicePdfWriter {

    /**
     * Index into invoices of the next item row to draw; it survives page breaks so each page
     * resumes where the previous one stopped.
     */
    private int itemIndex = 0;
    /**
     * Grows only while countItems is true; drawFooter compares it with 30 to decide where the
     * totals go.
     */
    private int itemsCounted = 0;
    /**
     * One-based row number printed in the first column, incremented once per drawn row and never
     * reset between pages.
     */
    private int lineNumber = 1;
    /**
     * Overwritten by countPages before the page loop starts.
     */
    private int pageCount = 1;
    /**
     * When true, each page stops after itemsPerPage rows; with a single page every remaining row
     * is drawn.
     */
    private boolean multiPage = false;
    private Context context;
    private String title;
    /**
     * Set by generatePdf when the header map has a non-empty sapNo; it decides whether the top
     * header shows a SAP or order number line and whether the title may become the invoice label.
     */
    private boolean hasSapNumber;

    /**
     * X positions in points. Those used with valuePaint are right edges because that paint is
     * right-aligned, and the rest are left edges; drawItemTableHeader overwrites several column
     * positions per format and country.
     */
    private float
            descriptionX=20,
            labelX=110,
            valueX=120,
            deliveryX=110,
            rightEdgeX=580,

            numberX=20,
            codeX=40,
            itemDescriptionX=95,
            grossX=270,
            discountX=325,
            taxX=380,
            quantityX=445,
            uomX=510,
            totalX=580,

            lineSpacing = 15;

    /**
     * Row limit per page in multi-page output; countPages divides by the same figure, so both stay
     * in step.
     */
    private final int itemsPerPage = 36;

    /**
     * Right edge of the totals labels and left edge of the page number text.
     */
    private float totalsX = 480;
    private String pageLabel = "Page :";
    /**
     * Baseline of the next text line, reset to 0 at each page start and moved down by advanceLine
     * and advanceLines.
     */
    private float yPos=0;
    /**
     * Never set to true in this class, so itemsCounted stays 0.
     */
    private boolean countItems = false;
    private Canvas canvas;
    private Paint labelPaint, valuePaint;
    private Typeface regularTypeface, boldTypeface;
    private PdfDocument document;
    private PdfDocument.PageInfo pageInfo;
    private PdfDocument.Page page;

    /**
     * Header map holding labels, totals and settings; generatePdf takes it from the last element
     * of the input list.
     */
    Map invoice;

    public File pdfFile;
    /**
     * Item row maps; once generatePdf removes the header entry only item rows remain, and their
     * count drives countPages.
     */
    List<Map> invoices;

    /**
     * Stores the list reference as given, so removing the header map in generatePdf also shortens
     * the caller's list.
     */
    public InvoicePdfWriter(Context ctx, List<Map> data) {
        context = ctx;
        invoices = data;
    }

    /**
     * initPaints must run before drawPages because every draw call uses labelPaint or valuePaint;
     * a failure is printed and leaves the document with whatever pages were finished.
     */
    private void drawBody() {
        try{
            initPaints();
            drawPages();
        }catch(Exception e){
            System.out.println("Exception in java createPdfBody:"+e.getMessage());
        }
    }

    /**
     * Called while the last page is still open, so the totals go onto that page below its final
     * row.
     */
    private void drawFooter() {
        try {
            // itemsCounted stays 0 unless countItems is set, so this branch places the totals two
            // lines after the final item row.
            if (itemsCounted <= 30) {
                advanceLines(2);
                drawFooterTotals();
            } else if (itemsCounted > 30) {
                page = document.startPage(pageInfo);
                canvas = page.getCanvas();

                drawPageNumber(pageCount,pageCount);
                drawTopHeader(pageCount);
                advanceLines(2);
                drawFooterTotals();

                document.finishPage(page);
            }
        }catch(Exception e){
            System.out.println("Exception in java getFooter:"+e.getMessage());
        }
    }

    /**
     * Labels use valuePaint, so they end at totalsX (480), and amounts end at rightEdgeX (580),
     * giving two right-aligned columns. A missing key or a flag that does not parse as an integer
     * throws, which stops the block and skips the later rows.
     */
    private void drawFooterTotals() {
        try {
            advanceLines(4);

            // The description line is shown only when displayInvoiceNumber parses to 1; any other
            // integer skips it without moving yPos.
            if(Integer.parseInt(invoice.get("displayInvoiceNumber").toString())==1){
                canvas.drawText(invoice.get("lblDescription").toString(), descriptionX, yPos, labelPaint);
                advanceLines(2);
            }

            canvas.drawText(invoice.get("lblTotalGross").toString(), totalsX, yPos, valuePaint);
            String totalGross = invoice.get("currencySymbol").toString() + " " + invoice.get("totalGrossAmt").toString();
            canvas.drawText(totalGross, rightEdgeX, yPos, valuePaint);
            advanceLine();

            canvas.drawText(invoice.get("lblTotalDiscount").toString(), totalsX, yPos, valuePaint);
            String promotions = invoice.get("currencySymbol").toString() + " " + invoice.get("discount").toString();
            canvas.drawText(promotions, rightEdgeX, yPos, valuePaint);
            advanceLine();

            canvas.drawText(invoice.get("lblTotalTax").toString(), totalsX, yPos, valuePaint);
            String totalTax = invoice.get("currencySymbol").toString() + " " + invoice.get("totalTax").toString();
            canvas.drawText(totalTax, rightEdgeX, yPos, valuePaint);
            advanceLine();

            canvas.drawText(invoice.get("lblLpApplied").toString(), totalsX, yPos,  valuePaint);
            // Unlike the other amounts, this one is printed without the currency symbol.
            String lpPromo = invoice.get("lPPromoAmount").toString();
            canvas.drawText(lpPromo, rightEdgeX, yPos,  valuePaint);
            advanceLine();

            canvas.drawText(invoice.get("lblCouponApplied").toString(), totalsX, yPos,  valuePaint);
            String couponAmount = invoice.get("currencySymbol").toString() + " " + invoice.get("couponAmount").toString();
            canvas.drawText(couponAmount, rightEdgeX, yPos,  valuePaint);
            advanceLine();

            canvas.drawText(invoice.get("lblLoyaltyVoucherApplied").toString(), totalsX, yPos,  valuePaint);
            String loyaltyVoucherAmount = invoice.get("currencySymbol").toString() + " " + invoice.get("loyaltyVoucherAmt").toString();
            canvas.drawText(loyaltyVoucherAmount, rightEdgeX, yPos,  valuePaint);
            advanceLine();

            canvas.drawText(invoice.get("lblBrandCouponApplied").toString(), totalsX, yPos,  valuePaint);
            String promoCouponAmt = invoice.get("currencySymbol").toString() + " " + invoice.get("promoCouponAmt").toString();
            canvas.drawText(promoCouponAmt, rightEdgeX, yPos,  valuePaint);
            advanceLine();

            // The delivery text shares the baseline of the total amount row, left-aligned at
            // x=110, so it sits to the left of that row rather than on its own line.
            if(Integer.parseInt(invoice.get("displayDeliveryDate").toString())==1){
                String deliveryText = invoice.get("lblDeliveredBy").toString() + "  " + invoice.get("scheduledDeliveryDate").toString();
                canvas.drawText(deliveryText, deliveryX, yPos,  labelPaint);
            }

            canvas.drawText(invoice.get("lblTotalAmount").toString(), totalsX, yPos,  valuePaint);
            String totalAmount = invoice.get("currencySymbol").toString() + " " + invoice.get("balanceDueAmount").toString();

            canvas.drawText(totalAmount, rightEdgeX, yPos,  valuePaint);
            // Two advances leave a blank line after the grand total.
            advanceLine();
            advanceLine();
        }catch(Exception e){
            System.out.println("Exception in java getFooterData:"+e.getMessage());
        }
    }

    /**
     * Pages are opened and finished one at a time, and drawFooter runs before finishPage so the
     * totals land on the last page while it is open.
     */
    private void drawPages() {
        try {
            int i = 0;
            // For example 80 item rows give 80/36=2 with remainder 8, so 3 pages, and multiPage
            // then limits each page to 36 rows.
            pageCount = countPages(invoices.size());
            if (pageCount > 1) {
                multiPage = true;
            }
            // A do-while always draws at least one page: with no item rows countPages returns 0,
            // page 1 is drawn with its header and column titles, and because 1 never equals 0 no
            // totals are drawn.
            do {
                // The five-line advance in drawPageNumber then puts the first baseline of every
                // page at 75.
                yPos = 0;
                i++;
                page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                if (i == 1) { //First Page
                    drawPageNumber(i,pageCount);
                    drawTopHeader(i);
                } else {
                    drawPageNumber(i, pageCount);
                    // Later pages skip the customer block and only drop two lines before the
                    // column titles.
                    advanceLines(2);
                }
                drawItemTableHeader();

                // i equals pageCount only on the final pass, so the totals are drawn once.
                if (i == pageCount) // last Page
                    drawFooter();

                document.finishPage(page);

            } while (i < pageCount);

        }catch(Exception e){
            System.out.println("Exception in java getHeaderSection:"+e.getMessage());
        }
    }

    /**
     * Draws the column titles, then item rows from itemIndex onward, returning early when the page
     * row limit is reached.
     */
    private void drawItemTableHeader() {
        try {

            // These assignments change the fields for all later pages, but they set the same
            // values each time, so every page stays aligned.
            if(invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_VN") || invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_MY")){
                grossX = 290;
                discountX = 350;
                taxX = 400;
                quantityX = 430;
            }

            // The SL checks come after the format checks, so for an SL invoice in UL_VN or UL_MY
            // format grossX ends at 265 while the discount, tax and quantity positions keep the
            // format values.
            if (invoice.get("countryCode").toString().equalsIgnoreCase("SL")) {
            codeX=60;
                itemDescriptionX=110;
                grossX=265;
            } else if (invoice.get("countryCode").toString().equalsIgnoreCase("LA")) {
                grossX = 280;
                discountX = 335;
                taxX = 390;
                quantityX = 445;
            }

            advanceLine();

            labelPaint.setTypeface(boldTypeface);
            valuePaint.setTypeface(boldTypeface);

            String  no = invoice.get("lblNo").toString(),
                    itemCode = invoice.get("lblItemCode").toString();

            // Long No and Item Code labels are split across two header lines. SL keeps 5 and 6
            // characters on the first line, and other countries keep 3 characters of No and the
            // whole item code; a No label of "Number" prints "Num" here and "ber" on the next
            // line.
            if (invoice.get("countryCode").toString().equalsIgnoreCase("SL")) {
                canvas.drawText(no.length() > 5 ? no.substring(0, 5) : no, numberX, yPos, labelPaint);
                canvas.drawText(itemCode.length() > 6 ? itemCode.substring(0, 6) : itemCode, codeX, yPos, labelPaint);
            } else {
                canvas.drawText(no.length() > 3 ? no.substring(0, 3) : no, numberX, yPos, labelPaint);
                canvas.drawText(itemCode, codeX, yPos, labelPaint);
            }

            canvas.drawText(invoice.get("lblItemDescription").toString(), itemDescriptionX, yPos, labelPaint);
            canvas.drawText(invoice.get("lblGross").toString(), grossX, yPos, valuePaint);
            canvas.drawText(invoice.get("lblDiscount").toString(), discountX, yPos, valuePaint);
            canvas.drawText(invoice.get("lblTax").toString(), taxX, yPos, valuePaint);
            if(invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_VN")){
                canvas.drawText(invoice.get("lblQuantity").toString(), quantityX, yPos, labelPaint);
            } else if (invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_MY")){
                canvas.drawText(invoice.get("lblQuantity").toString(), uomX, yPos, valuePaint);
            } else {
                canvas.drawText(invoice.get("lblQuantity").toString(), quantityX, yPos, valuePaint);
            }

            // The UOM title gets its own column only when no format is set; UL_VN shows units
            // beside the quantity and UL_MY uses the second header line.
            if(invoice.get("pdfDocumentFormat").toString().isEmpty()){
                canvas.drawText(invoice.get("lblUOM").toString(), uomX, yPos, valuePaint);
            }

            canvas.drawText(invoice.get("lblTotalAmount").toString(), totalX, yPos, valuePaint);
            advanceLine();

            // Remainder of the labels cut off on the first header line
            if (no.length() > 3) {
                // For SL with a No label of 4 or 5 characters the whole label fit on the first
                // line, so an empty string is drawn here.
                if (invoice.get("countryCode").toString().equalsIgnoreCase("SL")) {
                    canvas.drawText(no.length() > 5 ? no.substring(5) : "", numberX, yPos, labelPaint);
                } else {
                    canvas.drawText(no.substring(3), numberX, yPos, labelPaint);
                }
            }

            if (invoice.get("countryCode").toString().equalsIgnoreCase("SL")) {
                itemCode = itemCode.length() > 6 ? itemCode.substring(6) : "";
                canvas.drawText(itemCode, codeX, yPos, labelPaint);
            }

            // Only UL_VN and UL_MY advance yPos for a second header line; otherwise the rule below
            // shares the baseline of the label remainders.
            if(invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_VN")){
                canvas.drawText(invoice.get("lblCS_SU").toString(), quantityX, yPos, labelPaint);
                advanceLine();
            }

            if(invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_MY")){
                canvas.drawText("", numberX, yPos, labelPaint);
                canvas.drawText("", codeX, yPos, labelPaint);
                canvas.drawText("", itemDescriptionX, yPos, labelPaint);
                canvas.drawText("(" + invoice.get("currencySymbol").toString() + ")", grossX, yPos, valuePaint);
                canvas.drawText("(" + invoice.get("currencySymbol").toString() + ")", discountX, yPos, valuePaint);
                canvas.drawText("(" + invoice.get("currencySymbol").toString() + ")", taxX, yPos, valuePaint);
                canvas.drawText(invoice.get("lblCS_PC").toString(), uomX, yPos, valuePaint);
                canvas.drawText("(" + invoice.get("currencySymbol").toString() + ")", totalX, yPos, valuePaint);
                advanceLine();
            }

            // 113 underscores starting at x=15 form the rule under the column titles.
            canvas.drawText(repeatString("_", 113), 15, yPos, labelPaint);
            advanceLine();

            // Rows are drawn in the regular face; the next page's column header switches back to
            // bold.
            labelPaint.setTypeface(regularTypeface);
            valuePaint.setTypeface(regularTypeface);

            int pageRow = 0;

            // Starting at itemIndex skips the rows already drawn on earlier pages.
            for (int i = itemIndex; i < invoices.size(); i++) {

                pageRow++;

                if (countItems) {
                    itemsCounted ++;
                }

                // The row that trips the limit returns before itemIndex is incremented, so it
                // becomes the first row on the next page; pageRow reaches 37 on the 37th
                // candidate, leaving exactly 36 rows drawn.
                if (multiPage && pageRow > itemsPerPage)
                     return;

                itemIndex++;
                Map item = invoices.get(i);

                String itemNumber = String.valueOf(lineNumber);
                // Row numbers above 999 keep only their first three digits, so row 1000 shows as
                // 100.
                itemNumber = itemNumber.length()>3?itemNumber.substring(0, 3) : itemNumber;

                String itemID = item.get("itemCode").toString();
                itemID = itemID.length()>9?itemID.substring(0, 9) : itemID;

                // Descriptions are cut to 35 characters for UL_VN, 18 for SL and 27 otherwise.
                String description = InvoicePdfWriter.capitalizeWords(item.get("itemDescription").toString());
                if(invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_VN")){
                    description = description.length() > 35 ? description.substring(0, 35) : description;
                } else {
                    if (invoice.get("countryCode").toString().equalsIgnoreCase("SL")) {
                        description = description.length() > 18 ? description.substring(0, 18) : description;
                    } else {
                        description = description.length() > 27 ? description.substring(0, 27) : description;
                    }
                }

                String qty = item.get("displayQty").toString();
                String qtyUOM = item.get("displayQtyUOM").toString();
                // UL_MY prints bare amounts because its second header line shows the currency
                // symbol above each column; other formats prefix each amount with the symbol and a
                // space.
                String totalGross = invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_MY") ? item.get("totalLineGrossValue").toString() : invoice.get("currencySymbol").toString() + " " + item.get("totalLineGrossValue").toString();
                String promotions = invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_MY") ? item.get("totalLinePromotion").toString() : invoice.get("currencySymbol").toString() + " " + item.get("totalLinePromotion").toString();
                String totalTax = invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_MY") ? item.get("itemExciseTax").toString() : invoice.get("currencySymbol").toString() + " " + item.get("itemExciseTax").toString();
                String totalAmount = invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_MY") ? item.get("totalLineValue").toString() : invoice.get("currencySymbol").toString() + " " + item.get("totalLineValue").toString();

                // Keeps the first 12 characters, so "Rs 1234567.891" becomes "Rs 1234567.8"; a
                // free good then replaces the amount with the free label between asterisks.
                totalAmount =  totalAmount.length() > 12 ? totalAmount.substring(0, 12) : totalAmount;
                // isFreeGood must parse as an integer; a non-numeric value throws, which ends the
                // row loop for this page with the exception printed.
                if(Integer.parseInt(item.get("isFreeGood").toString())==1) {
                    totalAmount = "**" + invoice.get("lblFree") + "**";
                }

                canvas.drawText(itemNumber, numberX, yPos, labelPaint);
                canvas.drawText(itemID, codeX, yPos, labelPaint);
                canvas.drawText(description, itemDescriptionX, yPos, labelPaint);
                canvas.drawText(totalGross, grossX, yPos, valuePaint);
                canvas.drawText(promotions, discountX, yPos, valuePaint);
                canvas.drawText(totalTax, taxX, yPos, valuePaint);

                // UL_VN prints quantity and unit together, left-aligned at quantityX. UL_MY prints
                // only the quantity, right-aligned at uomX, and other formats right-align the
                // quantity at quantityX and the unit at uomX.
                if(invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_VN")){
                    canvas.drawText(qty + " " + qtyUOM, quantityX, yPos, labelPaint);
                } else if (invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_MY")){
                    canvas.drawText(qty, uomX, yPos, valuePaint);
                } else {
                    canvas.drawText(qty, quantityX, yPos, valuePaint);
                }

                // Empty strings draw nothing, so only the default branch puts text in the unit
                // column.
                if(invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_VN")){
                    canvas.drawText("", uomX, yPos, valuePaint);
                } else if (invoice.get("pdfDocumentFormat").toString().equalsIgnoreCase("UL_MY")){
                    canvas.drawText("", quantityX, yPos, valuePaint);
                } else {
                    canvas.drawText(qtyUOM, uomX, yPos, valuePaint);
                }

                canvas.drawText(totalAmount, totalX, yPos, valuePaint);
                advanceLine();
                lineNumber++;
            }

        }catch(Exception e){
            System.out.println("Exception in java getItemHeaderLabels:"+e.getMessage());
        }
    }

    /**
     * Returns 0 for no rows. Otherwise it returns the full pages plus one, plus one more when the
     * last partial page holds too many rows to leave room for the totals. For example, 25 rows
     * give 0+1+1=2 since 25 > 21, 40 rows give 1+1=2 since 4 is not above 30, and 70 rows give
     * 1+1+1=3 since 34 > 30.
     */
    private int countPages(int rowCount){
        int pageCount = 0;
        try {
            pageCount = rowCount / itemsPerPage;
            int remainder = rowCount % itemsPerPage;
            if (rowCount > 0) { // a last page of rows, or the footer's own page after a full one
                pageCount ++;
                if (remainder > (rowCount > itemsPerPage ? 30 : 21)){ // the first page's taller header leaves room for fewer rows above the totals
                    pageCount ++;
                }
            }
        }
        catch(Exception e){
            System.out.println("Exception in java getPageCount:"+e.getMessage());
        }
        return pageCount;
    }

    /**
     * Both paints are black at size 9. valuePaint is right-aligned, so its x positions act as
     * right edges, while labelPaint keeps the default left alignment; regularTypeface must already
     * be loaded by generatePdf.
     */
    private void initPaints(){
        try{
            labelPaint = new Paint();
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextSize(9);
            labelPaint.setTypeface(regularTypeface);

            valuePaint = new Paint();
            valuePaint.setColor(Color.BLACK);
            valuePaint.setTextSize(9);
            valuePaint.setTextAlign(Paint.Align.RIGHT);
            valuePaint.setTypeface(regularTypeface);
        }catch(Exception e){
            System.out.println("Exception in java initPaint:"+e.getMessage());
        }
    }

    /**
     * lineSpacing is 15 points, so advanceLines(5) moves the baseline down 75 points.
     */
    private void advanceLine() {
        yPos += lineSpacing;
    }

    private void advanceLines(int no) {
        yPos += (lineSpacing * no);
    }

    /**
     * Advances five lines before drawing, so it has to be the first draw on each page; the text
     * reads like "Page :2/3", starting at totalsX.
     */
    private void drawPageNumber(int current, int total) {
        try {
            advanceLines(5);
            canvas.drawText(pageLabel + current + "/" + total, totalsX, yPos, labelPaint);  // Page Number
        }catch(Exception e){
            System.out.println("Exception in java printPageNo:"+e.getMessage());
        }
    }

    /**
     * Only page 1 gets the centred title; the customer block follows on whichever page calls this.
     */
    private void drawTopHeader(int pageNumber) {
        try{
            advanceLine();

            if (pageNumber == 1) {
                // A fresh Paint with the bold face and centre alignment draws the title at x=297,
                // about half of the 595-point page width.
                Paint paint = new Paint();
                paint.setTypeface(boldTypeface);
                paint.setTextAlign(Paint.Align.CENTER);
                title = invoice.get("lblOrder").toString();
                // The invoice label needs both a SAP number and displayInvoiceNumber equal to 1;
                // otherwise the order label stays.
                if(hasSapNumber && Integer.parseInt(invoice.get("displayInvoiceNumber").toString())==1){
                    title = invoice.get("lblInvoice").toString();
                }
                canvas.drawText(title, 297, yPos, paint);
                advanceLine();
                advanceLine();
            }

            if(hasSapNumber){
                if(Integer.parseInt(invoice.get("displayInvoiceNumber").toString())==1){
                // Labels use right-aligned valuePaint ending at labelX (110), and values use
                // labelPaint starting at valueX (120), leaving a 10-point gap.
                canvas.drawText(invoice.get("lblSapNo").toString(), labelX, yPos, valuePaint);
                canvas.drawText(invoice.get("sapNo").toString(), valueX, yPos, labelPaint);
                } else {
                    canvas.drawText(invoice.get("lblOrderNo").toString(), labelX, yPos, valuePaint);
                    canvas.drawText(invoice.get("orderNo").toString(), valueX, yPos, labelPaint);
                }
                advanceLine();
            }

            canvas.drawText(invoice.get("lblDate").toString(), labelX, yPos, valuePaint);
            canvas.drawText(invoice.get("trDate").toString(), valueX, yPos, labelPaint);
            advanceLine();

            canvas.drawText(invoice.get("lblCustomerCode").toString(), labelX, yPos, valuePaint);
            canvas.drawText(invoice.get("customerCode").toString(), valueX, yPos,  labelPaint);
            advanceLine();

            canvas.drawText(invoice.get("lblCustomerName").toString(), labelX, yPos,  valuePaint);
            canvas.drawText(invoice.get("customerName").toString(), valueX, yPos,   labelPaint);
            advanceLine();

            canvas.drawText(invoice.get("lblAddress").toString(), labelX, yPos,  valuePaint);
            canvas.drawText(invoice.get("address1").toString(), valueX, yPos,  labelPaint);
            advanceLine();

            // Optional address lines that are missing or empty are skipped and take no vertical
            // space.
            if(invoice.get("address2") != null && invoice.get("address2").toString().length()>0) {
            canvas.drawText(invoice.get("address2").toString(), valueX, yPos,  labelPaint);
            advanceLine();
            }

            if(invoice.get("address3") != null  && invoice.get("address3").toString().length()>0) {
            canvas.drawText(invoice.get("address3").toString(), valueX, yPos, labelPaint);
            advanceLine();
            }

            canvas.drawText(invoice.get("lblTelephone").toString(), labelX, yPos,  valuePaint);
            canvas.drawText(invoice.get("phone").toString(), valueX, yPos,  labelPaint);
            advanceLine();

            // The rule is drawn without advancing yPos; drawItemTableHeader advances one line
            // before its titles.
            canvas.drawText(repeatString("_",113 ), 15, yPos, labelPaint);

        }catch(Exception e){
            System.out.println("Exception in java printTopHeader:"+e.getMessage());
        }
    }

    /**
     * Appends str length times, so a zero or negative length returns an empty string;
     * repeatString("_", 3) gives "___".
     */
    public static String repeatString(String str, int length) {
        String out = "";
        try {
            for (int i = 0; i < length; i++) {
                out = out + str;
            }
        }catch(Exception e){
            System.out.println("Exception in java replicateString:"+e.getMessage());
        }
        return out;
    }

    /**
     * Splits on single spaces, uppercases each word's first character and lowercases the rest, and
     * adds a space after each part until the output is as long as the input, which keeps runs of
     * spaces and trailing spaces. For example, "hello  WORLD" gives "Hello  World", and null
     * returns null.
     */
    public static String capitalizeWords(String words){
        if (words == null)
            return null;

        StringBuilder result = new StringBuilder(words.length());
        String[] parts = words.split(" ");
        for (String word : parts) {
            if(!word.isEmpty()) {
                result.append(word.substring(0, 1).toUpperCase());
                result.append(word.substring(1).toLowerCase());
            }
            if (!(result.length() == words.length())) {
                result.append(" ");
            }
        }
        return result.toString();
    }

    /**
     * Returns the written file's path, or null on an IOException. Only IOException is caught, so
     * other exceptions, such as one from a missing pdfPath, reach the caller.
     */
    public String generatePdf() {
        try{
            // The last element is the header map; removing it leaves only item rows in invoices
            // before countPages reads its size.
            if(!invoices.isEmpty()) {
                invoice = invoices.get(invoices.size() - 1);
                invoices.remove(invoices.size() - 1);
            }

            String filePath = invoice.get("pdfPath").toString();

            pdfFile = new File(filePath);
            // An existing file is deleted first; the FileOutputStream below creates the file again
            // in either case.
            if(pdfFile.exists()) {
                pdfFile.delete();
            } else {
                pdfFile.createNewFile(); // Create the file if it doesn't exist
            }

            if(invoice.get("sapNo") != null && !invoice.get("sapNo").toString().isEmpty())
                hasSapNumber = true;

            FileOutputStream fos = new FileOutputStream(pdfFile);
            document = new PdfDocument();

            // 595 by 842 points is the A4 size, and every page is started from this one info
            // object.
            pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            // Both faces are loaded before drawBody because initPaints and the header code read
            // them.
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "Garuda.ttf");
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "Garuda-Bold.ttf");

            drawBody();

            // The finally block closes the document and the stream even when writeTo fails; the
            // IOException then reaches the outer catch.
            try {
                document.writeTo(fos);
            } finally {
                document.close();
                fos.close();
            }
        }catch (IOException e) {
            System.out.println("Exception in java generatePdf:"+e.getMessage());
            return null;
        }

        return pdfFile.getPath();
    }
}
