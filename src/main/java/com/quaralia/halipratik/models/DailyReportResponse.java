/*
 * Daily report that keeps its DailyReport rows in lst, alongside the report-wide counts, totals,
 * logo and raporTarihi.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class DailyReportResponse {
    public List<DailyReport> lst;
    public int adetAlinacak;
    public double toplamVeresiye;
    public int adetTamamlandi;
    public double toplamTamamlanandi;
    public String logo;
    public int adetTeslimat;
    public String raporTarihi;
    public int adetVeresiye;
    public int adetIslemde;
}
