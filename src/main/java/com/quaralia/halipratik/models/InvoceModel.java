/*
 * Collects one invoice record: its carpet lines in hali, amounts kept as Strings, and company,
 * customer, terminal and date fields. Only result, toplamadet and toplamm2 are numeric, so the
 * String amounts must be parsed before any arithmetic is done on them. toString writes out every
 * field in declaration order.
 */
package com.quaralia.halipratik.models;

import java.util.List;

public class InvoceModel {


    public int result;
    public String message;
    /**
     * CarpetModel defines no toString of its own, so toString prints each entry here as a class
     * name followed by a hash code.
     */
    public List<CarpetModel> hali;
    public String siparistoplami;
    public String indirimtutari;
    public String kalantutar;
    public String eskiBakiye;
    public String genelToplam;
    public String firmaadi;
    public String firmaadres;
    public String firmatel;
    public String musteriadi;
    public String musterino;
    public String musteriadres;
    public String terminalno;
    public String islemzamani;
    public String sipno;
    public String alinmatarihi;
    public String teslimtarihi;
    public String reklam;
    public int toplamadet;
    public String musteritel;
    public double toplamm2;
    public String alinanTutar;
    public String logo;
    public String musteriadres1;
    public String musteriadres2;
    public String customerid;
    public String OrderId;
    public String veresiyeVarmi;

    @Override
    public String toString() {
        return "InvoceModel{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", hali=" + hali +
                ", siparistoplami='" + siparistoplami + '\'' +
                ", indirimtutari='" + indirimtutari + '\'' +
                ", kalantutar='" + kalantutar + '\'' +
                ", eskiBakiye='" + eskiBakiye + '\'' +
                ", genelToplam='" + genelToplam + '\'' +
                ", firmaadi='" + firmaadi + '\'' +
                ", firmaadres='" + firmaadres + '\'' +
                ", firmatel='" + firmatel + '\'' +
                ", musteriadi='" + musteriadi + '\'' +
                ", musterino='" + musterino + '\'' +
                ", musteriadres='" + musteriadres + '\'' +
                ", terminalno='" + terminalno + '\'' +
                ", islemzamani='" + islemzamani + '\'' +
                ", sipno='" + sipno + '\'' +
                ", alinmatarihi='" + alinmatarihi + '\'' +
                ", teslimtarihi='" + teslimtarihi + '\'' +
                ", reklam='" + reklam + '\'' +
                ", toplamadet=" + toplamadet +
                ", musteritel='" + musteritel + '\'' +
                ", toplamm2=" + toplamm2 +
                ", alinanTutar='" + alinanTutar + '\'' +
                ", logo='" + logo + '\'' +
                ", musteriadres1='" + musteriadres1 + '\'' +
                ", musteriadres2='" + musteriadres2 + '\'' +
                ", customerid='" + customerid + '\'' +
                ", OrderId='" + OrderId + '\'' +
                ", veresiyeVarmi='" + veresiyeVarmi + '\'' +
                '}';
    }
}
