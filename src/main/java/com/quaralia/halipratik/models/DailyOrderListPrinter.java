/*
 * Daily summary shaped for printing. It repeats the count and total fields of DailyReportResponse
 * and adds patern, status and terminalNo. Its rows are OrderDetailPrinter entries in printerLines
 * rather than DailyReport entries.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class DailyOrderListPrinter {
    public int adetAlinacak;
    public int adetTamamlandi;
    public int patern;
    public int status;
    public double toplamVeresiye;
    public String terminalNo;
    public double toplamTamamlanandi;
    public int adetVeresiye;
    public String logo;
    public int adetTeslimat;
    public String raporTarihi;
    public int adetIslemde;
    public List<OrderDetailPrinter> printerLines;
}
