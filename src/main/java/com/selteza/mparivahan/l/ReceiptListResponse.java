package com.selteza.mparivahan.l;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The receipt search's reply: a vehicle's tax receipts, newest first (empty when it has none). */
public class ReceiptListResponse {
    @SerializedName("receipts") private List<Receipt> receipts;

    public List<Receipt> getReceipts() { return receipts; }

    /** One receipt: number, transaction, vehicle, "dd-MM-yyyy" date, amount and what it was paid for. */
    public static class Receipt {
        @SerializedName("receipt_no") private String receiptNo;
        @SerializedName("transaction_no") private String transactionNo;
        @SerializedName("regn_no") private String regnNo;
        @SerializedName("receipt_date") private String receiptDate;
        @SerializedName("amount") private String amount;
        @SerializedName("particular") private String particular;

        public String getReceiptNo() { return receiptNo; }
        public String getTransactionNo() { return transactionNo; }
        public String getRegnNo() { return regnNo; }
        public String getReceiptDate() { return receiptDate; }
        public String getAmount() { return amount; }
        public String getParticular() { return particular; }
    }
}
