/*
 * Carries the five display strings for one purchasable item, all set once in the constructor with
 * no setters afterwards. Prices are kept as ready-made text, so no arithmetic is done here.
 */
package ru.wellalix.ceoboard.models.entity;

public class SkuDetailToShow {
    private String skuId;
    private String title;
    private String description;
    private String price;
    private String monthlyPrice;

    public SkuDetailToShow(String skuId, String title, String description, String price, String monthlyPrice) {
        this.skuId = skuId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.monthlyPrice = monthlyPrice;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getMonthlyPrice() {
        return monthlyPrice;
    }
}
