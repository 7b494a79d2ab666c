package com.selteza.mparivahan.shobhitwork.model;

/** A row of a paid receipt's fee table: the head, its amount, penalty and total. */
public class TaxFeeItem {
    private String description, taxAmount, penalty, totalTax;

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getTaxAmount() { return taxAmount; }
    public void setTaxAmount(String taxAmount) { this.taxAmount = taxAmount; }
    public String getPenalty() { return penalty; }
    public void setPenalty(String penalty) { this.penalty = penalty; }
    public String getTotalTax() { return totalTax; }
    public void setTotalTax(String totalTax) { this.totalTax = totalTax; }
}
