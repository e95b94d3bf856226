/*
 * Builds a sample invoice the way a calling app would: two item maps and a header map go into one
 * list, which InvoicePdfWriter turns into a PDF whose returned path the test prints. The header
 * and item helpers also serve as fixtures for InvoicePdfWriterTest, which overrides single header
 * keys to steer the layout.
 */
package pdf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's part: item maps, then the header map last. Run: mvn -B test -Dtest=InvoiceExample */
@RunWith(RobolectricTestRunner.class)
public class InvoiceExample {

    static Map<String, Object> header(String pdfPath) {
        // Keys and values alternate, so the array needs an even length, or pairs[i + 1] throws
        // ArrayIndexOutOfBoundsException. Every value is a String, flags such as
        // displayInvoiceNumber "1" included. The amounts agree with each other: 250.00 gross -
        // 10.00 discount + 16.80 tax = 256.80.
        String[] pairs = {
                "pdfPath", pdfPath, "pdfDocumentFormat", "", "countryCode", "TH",
                "lblOrder", "SALES ORDER", "lblInvoice", "TAX INVOICE", "displayInvoiceNumber", "1",
                "lblSapNo", "SAP No :", "sapNo", "9000123", "lblOrderNo", "Order No :", "orderNo", "SO-0042",
                "lblDate", "Date :", "trDate", "11/12/2026",
                "lblCustomerCode", "Customer :", "customerCode", "C-1001",
                "lblCustomerName", "Name :", "customerName", "Corner Mart",
                "lblAddress", "Address :", "address1", "12 Market Road", "address2", "Bangkok 10110", "address3", "",
                "lblTelephone", "Tel :", "phone", "02-555-0100",
                "lblNo", "No.", "lblItemCode", "Code", "lblItemDescription", "Description",
                "lblGross", "Gross", "lblDiscount", "Disc.", "lblTax", "Tax", "lblQuantity", "Qty",
                "lblUOM", "UOM", "lblCS_SU", "CS/SU", "lblCS_PC", "CS/PC", "lblFree", "FREE",
                "currencySymbol", "THB", "lblDescription", "Thank you for your order",
                "lblTotalGross", "Total Gross", "totalGrossAmt", "250.00",
                "lblTotalDiscount", "Total Discount", "discount", "10.00",
                "lblTotalTax", "Total Tax", "totalTax", "16.80",
                "lblLpApplied", "Loyalty Points", "lPPromoAmount", "0",
                "lblCouponApplied", "Coupon", "couponAmount", "0.00",
                "lblLoyaltyVoucherApplied", "Loyalty Voucher", "loyaltyVoucherAmt", "0.00",
                "lblBrandCouponApplied", "Brand Coupon", "promoCouponAmt", "0.00",
                "displayDeliveryDate", "1", "lblDeliveredBy", "Delivered by", "scheduledDeliveryDate", "14/12/2026",
                "lblTotalAmount", "Total", "balanceDueAmount", "256.80"};
        Map<String, Object> header = new HashMap<>();
        // Steps by two, so "pdfPath" maps to pairs[1], "pdfDocumentFormat" maps to "", and so on.
        // If a key were repeated, the later value would win.
        for (int i = 0; i < pairs.length; i += 2) {
            header.put(pairs[i], pairs[i + 1]);
        }
        return header;
    }

    /**
     * Unit is fixed at PC, and promotion and excise tax at "0.00". isFreeGood is stored as an
     * Integer rather than a String, and the tests expect a line marked 1 to print as **FREE**.
     */
    static Map<String, Object> item(String code, String description, String qty, String gross, String total, int isFreeGood) {
        Map<String, Object> item = new HashMap<>();
        item.put("itemCode", code);
        item.put("itemDescription", description);
        item.put("displayQty", qty);
        item.put("displayQtyUOM", "PC");
        item.put("totalLineGrossValue", gross);
        item.put("totalLinePromotion", "0.00");
        item.put("itemExciseTax", "0.00");
        item.put("totalLineValue", total);
        item.put("isFreeGood", isFreeGood);
        return item;
    }

    @Test
    public void writeExampleInvoice() {
        // Robolectric supplies the application Context, and the shadowed PdfDocument also reads
        // its fonts from that application's assets.
        Context context = RuntimeEnvironment.getApplication();
        List<Map> data = new ArrayList<>();
        data.add(item("RICE5", "JASMINE RICE 5KG", "2", "250.00", "250.00", 0));
        data.add(item("SOAP1", "herbal SOAP bar", "1", "0.00", "0.00", 1));
        // The header goes in after both items, and its relative pdfPath resolves against the
        // working directory, so the file lands under target/.
        data.add(header("target/invoice-example.pdf"));
        // Prints the path that generatePdf returns so the file can be opened by hand; this test
        // asserts nothing.
        System.out.println(new InvoicePdfWriter(context, data).generatePdf());
    }
}
